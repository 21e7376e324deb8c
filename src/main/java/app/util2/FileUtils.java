/*
 * File helpers for deleting, checking, creating and copying paths. The two recursive deleters
 * differ: deleteContents removes only files and keeps every directory, while deleteRecursive
 * removes the whole tree including its root. Failures are reported as false or logged rather than
 * thrown.
 */
package app.util2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

	/**
	 * 디렉토리 하위의 모든 파일 삭제
	 */
	public static void clearDirectory(String dirName) {
		// Does nothing unless external storage is mounted. Files under the directory are deleted,
		// but it and all its subdirectories remain.
		if(!ValidatorUtil.isExternalStorageMounted()) {
			return;
		}
		final File directory = new File(dirName);
		if (directory.exists() && directory.isDirectory()) {
			FileUtils.deleteContents(directory, true);
		}

	}
	
	/**
	 * 파일삭제
	 */
	public static boolean deleteFile(String filePath) {
		if(ValidatorUtil.isEmpty(filePath)) {
			return false;
		}
		final File file = new File(filePath);
		if(file.exists()) {
			// Returns false when the path is empty, the file does not exist or deletion fails.
			return file.delete();
		}
		return false;
	}

	/**
	 * 파일이 존재하는지 확인
	 */
	public static boolean fileExists(String filePath) {
		
		if(ValidatorUtil.isBlank(filePath))
			return false;
		
		File imageFile = new File(filePath);
		if ( imageFile.exists() )
			return true;
		
		return false;
		
	}

	/**
	 * 디렉토리가 있는지 확인, 없으면 생성
	 */
	public static boolean ensureDirectory(String path) {
		final File dir = new File(path);
		if (dir.isDirectory()) {
			return true;
		} else {
			// Returns false if a plain file already occupies the path, since mkdirs cannot create
			// over it.
			return dir.mkdirs();
		}
	}
	
	/**
	 * 하위 파일을 재귀적으로 삭제 (디렉토리는 남김)
	 */
	public static void deleteContents(File path, boolean isRootDir) {

		if (path == null || !path.exists()) {
			return;
		}

		// Directories are only descended into and never deleted; isRootDir matters only when the
		// starting path is itself a file, which is then kept.
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					FileUtils.deleteContents(file, false);
				}
			}
		} else if (!isRootDir) {
			path.delete();
		}
	}
	
	/**
	 * 파일 재귀적 삭제
	 */
	public static void deleteRecursive(File fileOrDir) {
		if (!fileOrDir.exists()) {
			return;
		}
		
	    if (fileOrDir.isDirectory()) {
	        File[] children = fileOrDir.listFiles();
	        if (children != null) {
	            for (File child : children)
	                deleteRecursive(child);
	        }
	    }

	    // Children are deleted first because File.delete fails on a directory that is not empty.
	    fileOrDir.delete();
	}

	/**
	 * 파일을 복사
	 */
	public static boolean copyFile(String from, String to) {
		if(ValidatorUtil.isEmpty(from) || ValidatorUtil.isEmpty(to)) {
			return false;
		}
		
		// The destination is overwritten, and on failure a partly written copy may remain. Any
		// Exception or Error returns false.
		try {
			File src = new File(from);
			File dest = new File(to);
			FileInputStream instream = new FileInputStream(src);
			try {
				FileOutputStream outstream = new FileOutputStream(dest);
				try {
					byte[] buf = new byte[8192];
					int i;
					while ((i = instream.read(buf)) != -1) {
						outstream.write(buf, 0, i);
					}
				} finally {
					outstream.close();
				}
			} finally {
				instream.close();
			}
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("e.a.a.b.a.g.d", "fileCopy exception", e);
			}
			return false;
		} catch (Error e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("e.a.a.b.a.g.d", "fileCopy error", e);
			}
			return false;
		}
		return true;
	}

}
