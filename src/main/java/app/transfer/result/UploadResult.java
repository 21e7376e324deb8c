package app.transfer.result;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds upload details to TaskResult. The folder id, file name, upload URI, offset, file size and
 * file id are written into the extra-fields JSON and read back from it. uploadKey and uploadedTime
 * are only kept in memory and carried by the copy constructor, so a result loaded from a cursor
 * has both set to null.
 */
public class UploadResult extends TaskResult {

	public String fileName;

	public long parentFolderId;

	public String uploadUri;

	public long offset;

	public long fileSize;

	public long fileId;

	public String uploadKey;

	public UploadResult() {
	}

	public UploadResult(int code) {
		super(code);
	}

	/**
	 * Copies every field, including the two that are not saved to JSON.
	 */
	public UploadResult(UploadResult result) {
		super(result);
		this.parentFolderId = result.parentFolderId;
		this.fileName = result.fileName;
		this.uploadUri = result.uploadUri;
		this.offset = result.offset;
		this.fileSize = result.fileSize;
		this.fileId = result.fileId;
		this.uploadKey = result.uploadKey;
		this.uploadedTime = result.uploadedTime;
	}

	public UploadResult(Cursor cursor) throws JSONException {
		super(cursor);
	}

	@Override
	public void parseExtraFields(JSONObject fields) {
		super.parseExtraFields(fields);
		// A missing parent folder id or file id becomes -1. Missing offset and size become 0, and
		// missing strings become "". Because JSONObject.put with a null value removes the key, a
		// null fileName reads back as "".
		this.parentFolderId = fields.optLong("result_parent_folder_id", -1L);
		this.fileName = fields.optString("result_file_name");
		this.uploadUri = fields.optString("result_upload_uri");
		this.offset = fields.optLong("result_offset");
		this.fileSize = fields.optLong("result_file_size");
		this.fileId = fields.optLong("result_file_id", -1L);
	}

	@Override
	public TaskResult copy() {
		// Returning an UploadResult keeps the subtype when TransferTask copies its result.
		return new UploadResult(this);
	}

	@Override
	public JSONObject buildExtraFields() {
		JSONObject fields = super.buildExtraFields();
		try {
			fields.put("result_parent_folder_id", this.parentFolderId);
			fields.put("result_file_name", this.fileName);
			fields.put("result_upload_uri", this.uploadUri);
			fields.put("result_offset", this.offset);
			fields.put("result_file_size", this.fileSize);
			fields.put("result_file_id", this.fileId);
		} catch (JSONException ignored) {
		}
		return fields;
	}

	/**
	 * Also stamps completeTime with the current time. fileSize and uploadUri are left unchanged.
	 * The last argument is the reply's SERVER_TIME (NamedTimedResult.uploadKey carries it).
	 */
	public void setUploadInfo(long parentFolderId, String fileName, long fileId, long offset, String uploadKey) {
		this.parentFolderId = parentFolderId;
		this.fileName = fileName;
		this.fileId = fileId;
		this.offset = offset;
		this.uploadKey = uploadKey;
		// After this call, uploadKey and uploadedTime always hold the same string.
		this.uploadedTime = uploadKey;
		this.completeTime = System.currentTimeMillis();
	}

	/** Server time of a finished upload, kept as the last auto-upload time. */
	public String uploadedTime;
}
