/*
 * Receives a whole list of files to process in one call.
 */
package app.cloud.selection;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;

public interface FileConsumer
{
    void process(ArrayList<FileData> files);
}
