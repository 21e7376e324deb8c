/*
 * Reads a text file line by line: open stores the path and a reader that stays open between calls,
 * readLine returns successive lines, and close releases that reader.
 */
package com.cysanix.clink.libraries.mms.ansimmms;

import com.cysanix.clink.libraries.utils.MLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DebugRestore {

	public BufferedReader reader = null;
	public String filePath = null;

	public void close() {
		try {
			if(reader != null) {
				MLog.d("close", "close...");
				reader.close();
			}
		} catch(IOException e) {
			MLog.e(e);
		}
	}

	public int lineCount() {
		int count = 0;
		try {
			// A separate local reader is used, so counting does not move the position of the open
			// reader used by readLine.
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			
			while(reader.readLine() != null) {
				count++;
			}
			
			reader.close();
		} catch(IOException e) {
			MLog.e(e);
		}
		
		return count;
	}
	
	public int open(String filepath) {
		try {
			filePath = filepath;
			reader = new BufferedReader(new FileReader(filepath));
			
			if(reader == null) {
				MLog.d("open", filepath);
				return -1;
			}
			
			return 0;

		} catch (IOException e) {
			MLog.e(e);
			return -1;
		}
	}

	public String readLine() {
		try {
			if(reader != null) {
				MLog.d("readLine", "reading...");
				// Returns null at end of file, the same value returned when open was not called or
				// reading fails.
				return reader.readLine();
			}
		} catch (IOException e) {
			MLog.e(e);
		}
		
		return null;
	}
}
