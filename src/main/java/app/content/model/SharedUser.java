/*
 * Gson-mapped sharing entry; each field binds to the upper-case JSON key in its annotation.
 */
package app.content.model;

import com.google.gson.annotations.SerializedName;

public class SharedUser {
	@SerializedName("SHARED")
	public boolean shared;

	@SerializedName("ID")
	public long id;

	@SerializedName("NAME")
	public String name;

	@SerializedName("SHARED_ID")
	public long sharedId;

	@SerializedName("PERM")
	public int permission;



}
