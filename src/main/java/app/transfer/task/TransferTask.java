package app.transfer.task;

import android.content.ContentValues;
import android.database.Cursor;

import app.image.source.ThumbnailSource;
import app.story.download.TransferStatus;
import app.transfer.result.TaskResult;
import app.transfer.result.UploadResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for a queued download or upload: its kind, file metadata, status, retry count and result.
 * The cursor constructor rebuilds a task from a database row: it maps the state column to a
 * TransferStatus, picks the result class from the type column and reads the file columns.
 * toContentValues writes a task back as one row, merging in the result's columns and this task's
 * extra_fields JSON. Subclasses supply copy, the location, the item type, and may override
 * createResult and buildExtraFields.
 */
public abstract class TransferTask {

	public enum Kind {
		INVALID(-1),
		DOWNLOAD(0),
		UPLOAD(1),
		AUTO_UPLOAD(2);

		public final int code;

		Kind(int code) {
			this.code = code;
		}

		/**
		 * Codes other than 0, 1 and 2 map to INVALID; both 7 and -1 give INVALID.
		 */
		public static Kind fromCode(int code) {
			switch (code) {
				case 0:
					return DOWNLOAD;

				case 1:
					return UPLOAD;

				case 2:
					return AUTO_UPLOAD;

				default:
					return INVALID;
			}
		}
	}

	/**
	 * Each code is written to the content_type column by toContentValues.
	 */
	public static enum ItemType {
		INVALID(-1),
		FOLDER(0),
		HIDDEN_FOLDER(1),
		SHARE_FOLDER(2),
		CLUB(3);

		public int code;

		ItemType(int code) {
			this.code = code;
		}
	}

	public final Kind kind;

	public final long lastModified;

	public final long fileSize;

	public String fileName;

	public TransferStatus state = TransferStatus.NONE;

	public TaskResult result;

	/**
	 * None of the shown constructors sets this, so it stays 0 unless set elsewhere.
	 */
	public long updateTime;

	public int retryCount;

	/**
	 * Expects task.result to be non-null. Copying the result keeps the two tasks from sharing one
	 * mutable result object.
	 */
	public TransferTask(TransferTask task) {
		this.state = task.state;
		this.retryCount = task.retryCount;
		this.kind = task.kind;
		this.result = task.result.copy();
		this.lastModified = task.lastModified;
		this.fileSize = task.fileSize;
		this.fileName = task.fileName;
	}

	public TransferTask(Kind kind, long lastModified, String fileName, long fileSize) {
		this.kind = kind;
		this.lastModified = lastModified;
		this.fileName = fileName;
		this.fileSize = fileSize;
		// createResult is overridable, so a subclass can supply an UploadResult; it runs before
		// the subclass's own fields are initialized.
		this.result = createResult();
	}

	/**
	 * Unlike the other copy constructor, this one leaves state as NONE and retryCount as 0.
	 */
	public TransferTask(TransferTask task, String fileName) {
		this.kind = task.kind;
		this.lastModified = task.lastModified;
		this.fileSize = task.fileSize;
		this.result = task.result.copy();
		this.fileName = fileName;
	}

	public TransferTask(Kind kind, Cursor cursor) throws JSONException {
		this.kind = kind;
		// Stored codes -1 to 5 map to NONE, QUEUED, PROGRESS, CANCELED, FAILURE, SUCCESS and
		// PAUSED. Any other value throws IllegalArgumentException.
		switch (cursor.getInt(cursor.getColumnIndex("state"))) {

			case -1:
				this.state = TransferStatus.NONE;
				break;

			case 0:
				this.state = TransferStatus.QUEUED;
				break;

			case 1:
				this.state = TransferStatus.PROGRESS;
				break;

			case 2:
				this.state = TransferStatus.CANCELED;
				break;

			case 3:
				this.state = TransferStatus.FAILURE;
				break;

			case 4:
				this.state = TransferStatus.SUCCESS;
				break;

			case 5:
				this.state = TransferStatus.PAUSED;
				break;

			default:
				throw new IllegalArgumentException();
		}
		// The result class comes from the row's type column, not from the kind argument. Type 2
		// gives AUTO_UPLOAD and an UploadResult, and an unknown type leaves result null.
		switch (Kind.fromCode(cursor.getInt(cursor.getColumnIndex("type")))) {
			default:
				this.result = null;
				break;

			case DOWNLOAD:
				this.result = new TaskResult(cursor);
				break;

			case UPLOAD:
			case AUTO_UPLOAD:
				this.result = new UploadResult(cursor);
				break;
		}
		this.lastModified = cursor.getLong(cursor.getColumnIndex("file_last_modified_date"));
		this.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
		this.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
	}

	/**
	 * Parses the row's extra_fields column into a JSON object.
	 */
	public JSONObject parseExtraFields(Cursor cursor) throws JSONException {
		String fields = cursor.getString(cursor.getColumnIndex("extra_fields"));
		return new JSONObject(fields);
	}

	public abstract TransferTask copy();

	public abstract ThumbnailSource getLocation();

	public abstract ItemType getItemType();

	/**
	 * Needs a non-null result, since its columns are merged in. The timestamp is the time of this
	 * call, not updateTime.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("type", kind.code);
		values.put("content_type", getItemType().code);
		values.put("state", state.code);
		values.putAll(result.toContentValues());
		values.put("file_last_modified_date", lastModified);
		values.put("file_size", fileSize);
		values.put("file_name", fileName);
		values.put("timestamp", System.currentTimeMillis());
		values.put("extra_fields", buildExtraFields().toString());
		return values;
	}

	public JSONObject buildExtraFields() {
		// With no override, extra_fields is stored as "{}".
		return new JSONObject();
	}

	public long getLastModified() {
		return this.lastModified;
	}

	public TaskResult createResult() {
		return new TaskResult();
	}

	public TaskResult getResult() {
		return this.result;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
