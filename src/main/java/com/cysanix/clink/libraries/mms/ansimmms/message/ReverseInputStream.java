/*
 * Streams a file's bytes one line at a time, from the last line to the first, with each line's own
 * bytes in forward order. A RandomAccessFile is sought for every byte. lineStart and lineEnd bound
 * the current line, and position walks through it. Call close() to release the file.
 */
package com.cysanix.clink.libraries.mms.ansimmms.message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 파일을 마지막 줄부터 한 줄씩 역순으로 읽는다.
 */
public class ReverseInputStream extends InputStream{
    public RandomAccessFile randomAccessFile;
    public long lineStart = -1;
    public long lineEnd = -1;
    public long position = -1;
    public long lastIndex = -1;

    public ReverseInputStream(File file) throws FileNotFoundException {
        randomAccessFile = new RandomAccessFile(file, "r");
        lineStart = file.length();
        lineEnd = file.length();
        lastIndex = file.length() -1;
        position = lineEnd;
    }

    /**
     * Once a line is used up, scans back past the previous newline to find the start of the line
     * before it, then recurses once. For "ab\ncd\n" it yields "cd\n", then "ab\n", then -1. An
     * empty file returns -1 at once.
     */
    @Override
    public int read() throws IOException {
        if(position < lineEnd){
            randomAccessFile.seek(position++);
            return randomAccessFile.readByte() & 0xFF;
        }else if(position < 0){
            return -1;
        }else{
            lineEnd = lineStart;
            if(lineEnd != 0){
                // lineEnd - 1 은 이전 줄의 개행 문자이므로 그 앞부터 찾는다
                long filePointer = lineEnd - 1;
                while(--filePointer >= 0){
                    randomAccessFile.seek(filePointer);
                    if(randomAccessFile.readByte() == '\n' && filePointer != lastIndex){
                        break;
                    }
                }
                lineStart = filePointer + 1;
                position = lineStart;
            }else{
                lineEnd = -1;
                lineStart = -1;
                position = -1;
            }
        }
        return read();
    }

    @Override
    public void close() throws IOException {
        randomAccessFile.close();
    }
}
