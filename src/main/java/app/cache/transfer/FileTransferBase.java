/*
 * SparseArrayHolder subclass that nests a member-less Callback interface extending Marker.
 */
package app.cache.transfer;

import app.net.task.SparseArrayHolder;

public class FileTransferBase extends SparseArrayHolder
{
	public static interface Callback extends Marker
	{
		
	}
}
