package com.cysanix.clink.libraries.mms.ansimmms;

import com.cysanix.clink.libraries.utils.MLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DebugBackup {

	public BufferedWriter writer = null;
	
	
	/**
	 * <pre>
	 * Add json data to file
	 * </pre>
	 * @param json
	 * @return
	 */
	public boolean add(String json) {
		// No separator is written, so each string must carry its own line break if DebugRestore
		// reads it back by line. Returns false before a successful open.
		try {
			MLog.d("add", json);
			if(writer != null) {
				writer.append(json);
				return true;
			}
			
		} catch(IOException e) {
			MLog.e(e);
		}

		return false;
	}

	/**
	 * <pre>
	 * Close Writing
	 * </pre>
	 */
	public void close() {
		try {
			MLog.d("close", "close");
			if(writer != null) {
				writer.flush();
				writer.close();
			}
		} catch(IOException e) {
			MLog.e(e);
		}
	}
	
	/**
	 * <pre>
	 * Open File as Json File
	 * </pre>
	 * @param filepath
	 */
	public void open(String filepath) {

		try {
			File file = new File(filepath);
			// Deleting first makes the append-mode writer start from an empty file on every open.
			if(file.exists()) {
				file.delete();
			}
			
			writer = new BufferedWriter( new FileWriter( filepath, true ));
			MLog.d("open", filepath);
			
		} catch(IOException e) {
			MLog.e(e);
		}
	}
	
	
	
}
