package app.transfer.result;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a transfer's result code and completion time. The result is stored as a row with a
 * result_code column and a result_extra_fields JSON string. Subclasses add fields by overriding
 * both parseExtraFields and buildExtraFields, and the two must use the same keys. The cursor
 * constructor calls the overridable parseExtraFields before any subclass field initializers run,
 * so a subclass field given an initializer would overwrite the parsed value.
 */
public class TaskResult {

	public int code;

	public long completeTime;

	public TaskResult() {
	}

	public TaskResult(int code) {
		this.code = code;
	}

	public TaskResult(int code, long completeTime) {
		this.code = code;
		this.completeTime = completeTime;
	}

	public TaskResult(TaskResult result) {
		this.code = result.code;
		this.completeTime = result.completeTime;
	}

	public TaskResult(Cursor cursor) throws JSONException {
		this.code = cursor.getInt(cursor.getColumnIndex("result_code"));
		JSONObject fields = new JSONObject(cursor.getString(cursor.getColumnIndex("result_extra_fields")));
		parseExtraFields(fields);
	}

	public void parseExtraFields(JSONObject fields) {
		// A missing key gives 0.
		this.completeTime = fields.optLong("result_complete_time");
	}

	public JSONObject buildExtraFields() {
		JSONObject fields = new JSONObject();
		// If put throws, the object is returned with whatever fields it already had.
		try {
			fields.put("result_complete_time", completeTime);

		} catch (JSONException ignored) {
		}
		return fields;
	}

	public TaskResult copy() {
		return new TaskResult(this);
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("result_code", code);
		values.put("result_extra_fields", buildExtraFields().toString());
		return values;
	}

	@Override
	public String toString() {
		// For example, code 0 and completeTime 1000 print as 0/{"result_complete_time":1000}.
		return code + "/" + buildExtraFields();
	}
}
