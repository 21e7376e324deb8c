/*
 * Callback that receives the single file the user chose.
 */
package app.picker;

import com.skt.prod.cloud.model.FileData;

public interface FileCallback
{
    void onFileChosen( FileData fileData );
}
