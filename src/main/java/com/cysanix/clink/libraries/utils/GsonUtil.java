/*
 * Moves MmsItem lists and other Gson-mapped objects between JSON files and memory. appendMmsJson
 * appends items as comma-separated objects, and jsonWriter serializes one whole object and forces
 * a disk sync. mmsJsonReader streams a JSON array item by item from a byte offset. jsonReader maps
 * a single value with Gson, optionally from a bounded and decrypted byte range. Failures are
 * logged through MLog and returned as empty lists, null or a result code instead of being thrown,
 * and streams are closed in finally blocks through FileUtil.closeQuietly.
 */
package com.cysanix.clink.libraries.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.mms.MmsItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    /**
     * Batch size added to nextPosition to cap how many array elements mmsJsonReader walks in one
     * call.
     */
    public final static int PARTIAL_WRITE_COUNT = 1000;

    /**
     * Every item is followed by a comma except the last one when isFirstRaw is set; no array
     * brackets are written. With three items, a true flag writes "{..},{..},{..}" and a false flag
     * adds a trailing comma. Errors are swallowed silently.
     */
    public static void appendMmsJson(String filename, List<MmsItem> itemList, boolean isFirstRaw) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(filename, true));


            Gson gson = new GsonBuilder().create();
            int i;
            for (i = 0; i < itemList.size(); i++) {
                gson.toJson(itemList.get(i), MmsItem.class, writer);
                if (isFirstRaw && i == itemList.size() - 1) {
                    // do not write ","
                } else {
                    writer.write(",");
                }
            }
            writer.flush();
            writer.close();
        }catch (Exception e) {

        } finally {
            FileUtil.closeQuietly(writer);
        }
    }


    public static Object jsonReader(String preCode, Type type, String filename) {
        return jsonReader(preCode, type, filename, 0);
    }

    public static UDM.RESULT_CODE jsonWriter(String preCode, final Object items, Type type, String filename, final boolean append) {
        // The result starts as ERROR_SYSTEM and becomes SUCCESS only after the sync, so any
        // exception leaves the error code. Null items give ERROR_NO_DATA without touching the
        // file.
        UDM.RESULT_CODE result = UDM.RESULT_CODE.ERROR_SYSTEM;
        JsonWriter writer = null;
        if (items != null) {
            try {
                Gson gson = new Gson();
                FileOutputStream fos = new FileOutputStream(filename, append);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 65536);
                writer = new JsonWriter(new OutputStreamWriter(bos, "utf-8"));

                gson.toJson(items, type, writer);

                // Flushing goes from the writer to the buffer to the file stream before the sync,
                // so every serialized byte has reached the descriptor that is synced.
                writer.flush();
                bos.flush();
                fos.flush();
                fos.getFD().sync();	// file sync
                result = UDM.RESULT_CODE.SUCCESS;
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                FileUtil.closeQuietly(writer);
            }
        } else { // no items
            MLog.e(preCode + " json writer items param is null");
            result = UDM.RESULT_CODE.ERROR_NO_DATA;
        }

        return result;
    }

    public static List<MmsItem> mmsJsonReader(String filename, int currentPosition, int nextPosition) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        JsonReader reader = null;
        List<MmsItem> items = new ArrayList<MmsItem>();

        boolean isExist = FileUtil.checkFile(filename);
        if (!isExist) {
            MLog.e(" Not found file : " + filename);
            return items;
        }

        try {
            fis = new FileInputStream(filename);
            bis = new BufferedInputStream(fis, 65536);

            // currentPosition is a byte offset where a JSON array must begin. A short skip is only
            // logged, and parsing continues from wherever the stream stands.
            long endIndex = (long) currentPosition;
            if (endIndex != bis.skip(endIndex)) {
                MLog.e(" byte skip error :" + filename);
            }

            reader = new JsonReader(new InputStreamReader(bis, "utf-8"));
            int i = 0;
            reader.beginArray();
            // i counts elements from that start. Elements before nextPosition are parsed and then
            // dropped, so nextPosition 2000 keeps elements 2000 to 2999 and stops at 3000.
            int maxReadPosition = nextPosition + PARTIAL_WRITE_COUNT;
            while (i < maxReadPosition && reader.hasNext()) {
                MmsItem item;
                reader.beginObject();


                MLog.d(" current:" + i + ", maxReadPosition:" + maxReadPosition + ", nextPosition:" + nextPosition);
                item = new MmsItem();

                while (reader.hasNext()) {
                    String key = reader.nextName();

                    // Only jsonString is copied into the item. Every other key is skipped,
                    // whatever the type of its value.
                    if (key.equals("jsonString")) {
                        item.jsonString = (reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }

                if (nextPosition <= i) {
                    items.add(item);
                }

                reader.endObject();
                i++;
            }

            // endArray runs only when every element has been read. A call that stops at the cap
            // leaves the array open and just closes the reader.
            if (!reader.hasNext()) {
                reader.endArray();
            }

        } catch (IOException e) {
            MLog.e(e);
        } catch (JsonIOException jioe) {
            MLog.e(" JsonIOException");
        } catch (JsonSyntaxException jse) {
            MLog.e(" JsonSyntaxException");
        } finally {
            FileUtil.closeQuietly(reader);
            FileUtil.closeQuietly(fis);
            FileUtil.closeQuietly(bis);
        }

        return items;
    }

    /**
     * skipSize is a byte offset. No end bound is set and no decryption is done.
     */
    public static Object jsonReader(String preCode, Type type, String filename, int skipSize) {
        return jsonReader(preCode, type, filename, skipSize, 0, false);
    }

    public static Object jsonReader(String preCode, Type type, String filename, int position, int targetPosition, boolean isEnc) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        JsonReader reader = null;
        Object o = null;
        boolean isExist = FileUtil.checkFile(filename);

        if (!isExist) {
            MLog.e(preCode + " Not found file : " + filename);
            return o;
        }

        try {
            fis = new FileInputStream(filename);
            bis = new BufferedInputStream(fis, 65536);
            long skipByte = (long) position;

            if (skipByte != bis.skip(skipByte)) {
                MLog.e(preCode + " byte skip error :" + filename);
            }

            // A targetPosition beyond position limits the input to bytes from position up to
            // targetPosition. With position 0 and target 2500, reads of 1024 and 1024 are kept
            // whole; the third read brings the total to 3072, so only 2500 - 2048 = 452 of its
            // bytes are written.
            if (targetPosition > position) {
                byte[] buffer = new byte[1024];
                int readByte;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int totalReadByte = 0;
                while ((readByte = bis.read(buffer)) != -1) {
                    totalReadByte += readByte;
                    int wantReadByte = targetPosition - position;
                    if (totalReadByte >= wantReadByte) {
                        baos.write(buffer, 0, wantReadByte - (totalReadByte - readByte));
                        break;
                    }
                    baos.write(buffer, 0, readByte);
                }
                String jsString = baos.toString("utf-8");

                // The bytes are decoded as UTF-8 first. A null result from simpleDecryption makes
                // the method return null.
                if(isEnc) {
                    jsString = CipherUtil.simpleDecryption(jsString);
                }

                if (jsString != null) {
                    reader = new JsonReader(new StringReader(jsString));
                } else  {
                    return null;
                }
            } else {
                // Without an end bound, Gson reads from the offset to the end of the file.
                reader = new JsonReader(new InputStreamReader(bis, "utf-8"));
            }

            Gson gson = new Gson();
            // Read and parse failures are logged and leave o null, so null covers a missing file,
            // a failed read and bad JSON alike.
            o = gson.<Object>fromJson(reader, type);
        } catch (IOException e) {
            MLog.e(e);
        } catch (JsonIOException jioe) {
            MLog.e(preCode + " JsonIOException");
        } catch (JsonSyntaxException jse) {
            MLog.e(preCode + " JsonSyntaxException");
        } finally {
            FileUtil.closeQuietly(reader);
            FileUtil.closeQuietly(fis);
            FileUtil.closeQuietly(bis);
        }
        return o;
    }
}
