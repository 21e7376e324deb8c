package app.db.columns;

import android.provider.BaseColumns;

public interface FileContract extends BaseColumns {
  String fileTable = "file";

  String filePickerTable = "file_picker";
}
