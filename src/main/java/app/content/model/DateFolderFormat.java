/*
 * Three date granularities, each holding a %-style pattern: year, year-month, year-month-day.
 */
package app.content.model;

public enum DateFolderFormat {
	YEAR("%Y"), MONTH("%Y%m"), DATE("%Y%m%d");

	public String pattern;

	DateFolderFormat(String pattern) {
		this.pattern = pattern;
	}

}
