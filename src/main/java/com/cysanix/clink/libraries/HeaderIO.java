/*
 * Reads and writes a header block: a four-byte ASCII marker, a four-byte length handled by
 * EndianUtils' swapped-integer helpers, then that many bytes of Gson-serialized HeaderData.
 * readHeader looks for the block at the start of the file, but writeHeader appends. The header
 * must therefore be written before any other content for a later read to find it.
 */
package com.cysanix.clink.libraries;

import com.google.gson.Gson;
import com.cysanix.clink.libraries.utils.EndianUtils;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class HeaderIO {
    public static HeaderInfo readHeader(String fullPathToReadHeader) {
        HeaderInfo headerInfo = null;

        if(FileUtil.checkFile(fullPathToReadHeader)) {
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(fullPathToReadHeader);

                byte[] headerMark = new byte[4];
                int readCnt = fis.read(headerMark);
                if(readCnt < 0)
                    MLog.i("Header mark reading result is negative");

                // A missing or different marker just leaves headerInfo null, with no error logged.
                if("SCDH".equals(new String(headerMark))) {
                    int headerLength = EndianUtils.readSwappedInteger(fis);
                    long remaining = fis.getChannel().size() - fis.getChannel().position();
                    // Compares against the bytes left after the eight already read, so a corrupt
                    // length cannot allocate a huge array. In a 100-byte file 92 bytes remain, so
                    // a length of 200 is rejected.
                    if(headerLength < 0 || headerLength > remaining) {
                        MLog.e("Invalid header length:" + headerLength);
                    } else {
                        byte[] header = new byte[headerLength];
                        readCnt = fis.read(header);
                        if(readCnt < 0)
                            MLog.i("Header info reading result is negative");

                        Gson gson = new Gson();
                        HeaderData headerData = gson.fromJson(new String(header), HeaderData.class);
                        headerInfo = new HeaderInfo();
                        // Counts only the JSON bytes, not the eight marker and length bytes before
                        // them.
                        headerInfo.dataSize = headerLength;
                        headerInfo.data = headerData;
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }finally {
                FileUtil.closeQuietly(fis);
            }
        }

        return headerInfo;
    }

    public static boolean writeHeader(HeaderData headerData, String fullPathToWriteHeader) {
        boolean result = true;

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(fullPathToWriteHeader, true);

            Gson gson = new Gson();
            String headerJson = gson.toJson(headerData, HeaderData.class);

            fos.write("SCDH".getBytes());
            // The length is the byte count from getBytes, the same encoding used for the write
            // that follows, so it matches what readHeader reads back.
            EndianUtils.writeSwappedInteger(fos, headerJson.getBytes().length);
            fos.write(headerJson.getBytes());
            fos.flush();
            // Forces the bytes to the storage device before closing. A failure here still makes
            // the method return false.
            fos.getFD().sync();
        }catch (Exception e){
            result = false;
            MLog.e(e);
        }finally {
            FileUtil.closeQuietly(fos);
        }

        return result;
    }
}
