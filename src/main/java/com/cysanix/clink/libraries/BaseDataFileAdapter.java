package com.cysanix.clink.libraries;

import com.google.gson.Gson;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps shortcut entries as JSON text keyed by string and hands loading and saving to
 * baseDataFileController. readDataFromFile must run first, because it is what creates itemList.
 */
public class BaseDataFileAdapter
{
    /** 데이터 파일 컨트롤러 */
    public BaseDataFileController baseDataFileController;

    /** 단축 목록 */
    public HashMap<String, String> itemList = null;

    /**
     * 단축 정보 추출.
     *
     * @param key  the key
     * @param clss the clss
     * @return the item
     */
    @SuppressWarnings ("unchecked")
    public Object getItem(final String key, final Class clss)
    {
        if (itemList != null) {
            try {
                String strJson = itemList.get(key);
                // A missing key gives a null string, which Gson turns into null. Parse failures
                // also return null, so null can mean absent, unparseable or not yet read.
                return new Gson().fromJson(strJson, clss);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the item list.
     *
     * @return the item list
     */
    public HashMap<String, String> getItemList()
    {
        return itemList;
    }

    /**
     * 단축 데이터 셋팅.
     *
     * @param key    the key
     * @param object the object
     */
    public void putItem(final String key, final Object object)
    {
        try {
            // The Gson output must parse as a JSON object. A value that serializes to a bare
            // string, number or array is rejected and only logged.
            JSONObject jobj = new JSONObject(new Gson().toJson(object));
            // Fails and is only logged while itemList is still null.
            itemList.put(key, jobj.toString());
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }

    /**
     * 단축 read 정보 읽어 오기.
     */
    public void readDataFromFile()
    {
        itemList = baseDataFileController.getShortcutFileData();
        if (itemList == null) {
           // A missing or unreadable file starts an empty map, so later puts have somewhere to go.
           itemList = new HashMap<String, String>();
        }  else {
            baseDataFileController.showShortcutFileData();
        }
    }

    /**
     * 단축정보 삭제.
     * @param key the key
     */
    public void removeShortcutItem(final String key)
    {
        if (itemList != null) {
            itemList.remove(key);
        }
    }

    /**
     * 단축 정보 저장.
     */
    public void saveFileData()
    {
        baseDataFileController.saveShortcutFileData(itemList);
    }

    /**
     * Show shortcut file data.
     */
    public void showShortcutFileData()
    {
        baseDataFileController.showShortcutFileData();
    }

    /**
     * Save file data.
     *
     * @param key    the key
     * @param object the object
     */
    public void saveFileData(String key, Object object)
    {
        putItem(key, object);
        // Writes the whole map even if putItem above failed.
        baseDataFileController.saveShortcutFileData(itemList);
    }

}
