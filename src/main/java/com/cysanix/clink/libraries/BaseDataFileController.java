/*
 * Saves and loads a String-to-String HashMap at filePath using Java object serialization. Errors
 * are logged, not thrown. All three methods synchronize on the controller, so a read and a save on
 * one instance never overlap. filePath must be set before any call.
 */
package com.cysanix.clink.libraries;

import com.cysanix.clink.libraries.utils.MLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class BaseDataFileController
{
    /** 파일 경로 */
    public String filePath;

    /**
     * 싱크 저장소 데이터 가져오기.
     *
     * @return the shortcut file data
     */
    @SuppressWarnings ("unchecked")
    synchronized public HashMap<String, String> getShortcutFileData()
    {
        // Stays null when the file is missing or unreadable. BaseDataFileAdapter.readDataFromFile
        // then starts with an empty map.
        HashMap<String, String> hashmap = null;
        try (FileInputStream fileInput = new FileInputStream(filePath);
             ObjectInputStream objInput = new ObjectInputStream(fileInput)) {
            hashmap = (HashMap<String, String>)objInput.readObject();
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return hashmap;
    }

    /**
     * 싱크 저장소 데이터 저장하기.
     *
     * @param data_ the data
     */
    synchronized public void saveShortcutFileData(HashMap<String, String> data_)
    {
        try {
            // The map is serialized in memory first, so if writeObject fails, the existing file is
            // never opened or truncated.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream objOutput = new ObjectOutputStream(bytes)) {
                objOutput.writeObject(data_);
            }
            try (FileOutputStream fileOutput = new FileOutputStream(filePath)) {
                bytes.writeTo(fileOutput);
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        // Runs even when the save failed.
        showShortcutFileData();
    }

    /**
     * Show shortcut file data.
     */
    synchronized public void showShortcutFileData()
    {
        MLog.d("========= Data File Info =========");
    }

}
