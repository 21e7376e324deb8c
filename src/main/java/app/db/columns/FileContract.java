package app.db.columns;

import android.provider.BaseColumns;

import support.db.CollectionUtil;

public interface FileContract extends BaseColumns {
  /**
   * Both names pass through CollectionUtil.asTableName rather than being used raw.
   */
  String fileTable = CollectionUtil.asTableName("file");

  String filePickerTable = CollectionUtil.asTableName("file_picker");
}
