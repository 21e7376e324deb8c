/*
 * Holds a document folder path, fixed at creation, and a mutable flag for whether it is selected.
 */
package app.content.model;

public class DocumentDirectoryData {
	public final String path;
	public boolean selected;

	public DocumentDirectoryData(String path, boolean selected) {
		this.path = path;
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "DocumentDirectoryData{" +
			", Path='" + this.path + '\'' +
			'}';
	}
}
