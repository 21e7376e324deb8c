/*
 * Static helpers for file names and directories, built on app.util2.FileUtils. The name helpers
 * only slice strings around the last dot or slash, while the others read sizes from disk or create
 * a directory together with a .nomedia marker file.
 */
package app.util3;

import android.util.Log;

import app.util2.CharSequenceUtil;
import app.util2.Logger;

import java.io.File;
import java.io.IOException;

public class FileUtils extends app.util2.FileUtils {

	/**
	 * 파일 이름에 확장자 붙이기
	 */
	public static String appendExtension(String filename, String extension) {
		// An empty extension leaves the name unchanged; otherwise a dot is inserted, so "a" and
		// "txt" give "a.txt".
		if (!CharSequenceUtil.isEmpty(extension))
			return filename + "." + extension;
		return filename;
	}

	public static void ensureDirectory(File dir) {
		if (!dir.exists()) {
			// A failure to create the directory is only logged, and creating the .nomedia file is
			// still attempted.
			boolean ret = dir.mkdirs();
			if (!ret && Logger.isLoggable(Log.ERROR))
				Logger.error("FileUtils", "Failed to make dir. - " + dir);

			//nomedia 파일을 생성
			File nomedia = new File(dir, ".nomedia");
			// The .nomedia marker tells the Android media scanner to skip this directory; it is
			// only created when the directory was new, and errors are ignored.
			try {
				nomedia.createNewFile();
			} catch (IOException ignored) {
				//mute
			}

		}
	}

	/**
	 * 파일 이름에서 확장자 추출
	 */
	public static String getFileExtension(String path) {
		int index = path.lastIndexOf(".");
		// No dot or a trailing dot gives an empty string, so "a.tar.gz" gives "gz" and "a." gives
		// "".
		if (index != -1 && index != (path.length() - 1))
			return path.substring(index + 1);
		return "";
	}

	/**
	 * get filename only from full path
	 */
	public static String getFileName(String full_path) {
		// With no slash, lastIndexOf returns -1 and the whole string is returned.
		return full_path.substring(full_path.lastIndexOf("/") + 1);
	}

	/**
	 * 확장자 제거
	 */
	public static String removeExtension(String fileName) {
		int index = fileName.lastIndexOf(".");
		// index > 0 leaves names whose only dot comes first unchanged, so ".nomedia" stays as is
		// while "a.b.c" becomes "a.b".
		if (index > 0)
			return fileName.substring(0, index);
		return fileName;
	}

	public static long getFileLength(String path) {
		File f = new File(path);
		if (f.exists())
			return f.length();
		// -1 marks a missing path, so it can be told apart from an empty file's 0.
		return -1;
	}

	public static long getDirectorySize(File dir) {
		long size = 0;
		if (dir.exists()) {
			// listFiles returns null when dir is not a directory or cannot be read, and then the
			// size stays 0.
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// Subdirectories are added recursively, so the result is the total bytes
						// of all files below dir.
						size = size + getDirectorySize(files[i]);
					} else { // 디렉토리가 아니면 파일의 크기를 더한다.
						size = size + files[i].length();
					}
				}
			}
		}
		return size;
	}

}
