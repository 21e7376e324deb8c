/*
 * Static helpers for file-system work on paths and File objects: existence and size checks, folder
 * creation and removal, byte copies, whole-file reads and writes, renames and zip extraction. The
 * methods keep no shared state. Each one opens its own streams, and the copy and read methods also
 * close them through closeQuietly in finally blocks, so a thrown IOException still releases the
 * handles. copyFileNio passes -1 markers to copyFileNioRange to copy a whole file, and the
 * two-argument writeFile calls the three-argument form with append off.
 */
package com.cysanix.clink.libraries.utils;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
	
	public static boolean checkFile(String path) {
		// A null or empty path is rejected before a File is built. Only a regular file counts, so
		// a directory or a missing path returns false.
		if (path == null || path. length() == 0) return false;
		File file = new File(path);
		if (!file.isFile())
			return false;
		return true;
	}
	
	public static boolean checkFolder(String path) {
		File file = new File(path);
		if (!file.isDirectory())
			return false;
		return true;
	}
	
	public static String getExtension(String path) {
		if (path == null || path. length() == 0) return null;
		String ext = "";
		
		// The extension runs from the last dot to the end and keeps the dot, so "a/b.tar.gz" gives
		// ".gz". A path with no dot gives an empty string, while a null or empty path gives null.
		int e = path.lastIndexOf(".");
		if (e >= 0) ext = path.substring(e);
		return ext;
	}
	
	public static File getFile(Uri uri) {
		File file = null;

		if (uri != null && uri.getPath() != null) {
			file = new File(uri.getPath());
		}

		return file;
	}

	
	public static long getFileSize(String path) {
		// Missing paths and directories both report size 0, so a zero result does not tell an
		// empty file from an absent one.
		if(!checkFile(path)) return 0;
		File file = new File(path);
		return file.length();
	}
	
	
	public static boolean mkFolder(String path) {
		File dir = new File(path);
		try {
			// mkdir creates only the last path element and returns false if it already exists or
			// its parent is missing. Any exception also maps to false.
			return dir.mkdir();
		}catch(Exception e) {
			return false;
		}
	} // End of mkFolder()
	
	public static boolean mkFolders(String path) {
		File dir = new File(path);
		try {
			// Unlike mkFolder, this creates every missing parent as well.
			return dir.mkdirs();
		}catch(Exception e) {
			return false;
		}
	} // End of mkFolders()
	
	
	public static void copyFile(File src, File dst) throws IOException {		
		FileInputStream in = new FileInputStream(src);
		FileOutputStream out = null;
		try {
		// When the destination is not an existing file, one missing parent level is made and an
		// empty file is created before the stream opens. An existing destination is truncated by
		// FileOutputStream.
		if(!dst.isFile()) {
			File dir = new File(dst.getParent());
			if(!dir.exists())	dir.mkdir();
			dst.createNewFile();
		}
		out = new FileOutputStream(dst);
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		// These explicit closes let close errors propagate. The finally block closes both again
		// quietly, which covers the path where an exception is thrown.
		in.close();
		out.close();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	} // End of copyFile()
	

	public static void copyFileNio(String src, String dst) throws IOException {
		copyFileNioRange(src, -1, -1, dst);
	}

	public static void copyFileNioRange(String src, int offset, int length, String dst) throws IOException {
		FileInputStream in = null;
		FileOutputStream out = null;
		FileChannel channel_in = null;
		FileChannel channel_out = null;


		try {
			File fin = new File(src);
			File fout = new File(dst);

			in = new FileInputStream(fin);
			// The output opens in append mode, so an existing destination keeps its earlier bytes.
			out = new FileOutputStream(fout, true);
			channel_in = in.getChannel();
			channel_out = out.getChannel();


			int maxCount = 8192;

			long size = channel_in.size();
			long copySize = 0;

			// A range is used only when both markers are set. The input channel is moved to offset
			// and the byte count becomes length minus offset: offset 100 with length 500 copies
			// 400 bytes starting at byte 100.
			if (offset != -1 && length != -1) {
				size = length - offset;
				channel_in.position(offset);
			}


			long in_process_size;

			// Each pass asks for at most maxCount bytes. A 20000-byte copy asks for 8192, then
			// 8192, then 3616.
			while (copySize < size) {
				long leave_size = size - copySize;

				if (leave_size > maxCount) {
					in_process_size = maxCount;
				} else {
					in_process_size = leave_size;
				}

				// transferFrom may move fewer bytes than asked, so progress is added up from its
				// return value. Nothing moved means the source has no more bytes.
				long transferred = channel_out.transferFrom(channel_in, copySize, in_process_size);
				if (transferred <= 0) break;
				copySize += transferred;
			}
		} finally {
			FileUtil.closeQuietly(channel_out);
			FileUtil.closeQuietly(out);
			FileUtil.closeQuietly(channel_in);
			FileUtil.closeQuietly(in);
		}
	}
	

	public static byte[] readFile(String path)  throws IOException {
		File file = new File(path);
		int len = 0;
		
		// Precondition failures are thrown as unchecked RuntimeException, not IOException, so a
		// caller that catches only IOException will not see them.
		if(!file.exists()) {
			throw new RuntimeException(path + " : file not found");
		}
		if(!file.isFile()) {
			throw new RuntimeException(path + " : not a file");
		}
		if(!file.canRead()) {
			throw new RuntimeException(path + " : file not readable");
		}
		
		// The int cast is compared with the long length, so a file of 2 GB or more is refused
		// before any buffer is allocated.
		len = (int) file.length();
		if(len != file.length()) {
			throw new RuntimeException(path+ " : too big files");
		}
		
		FileInputStream fis = new FileInputStream(file);
		try {
		byte[] readInFiles = new byte[len];
		int offset = 0;
		int readFiles = 0;
		int count = len;
		
		// read may return fewer bytes than asked for, so offset and count advance until the whole
		// length is filled. An early -1 ends the method with an error.
		while (count > 0) {
			readFiles = fis.read(readInFiles, offset, count);
			if (readFiles == -1)
			{
				fis.close();
	            		throw new RuntimeException("unexpected EOF");
	        }
			offset += readFiles;
			count -= readFiles;	
		}
		fis.close();
		return readInFiles;
		} finally {
			closeQuietly(fis);
		}
	} // End of readFile()
	
	
	public static boolean writeFile(String fileName, byte[] content) {
		return writeFile(fileName, content, false);
	}
	
	public static boolean writeFile(String fileName, byte[] content, boolean append) {
		FileOutputStream out = null;
		try {
			File file = new File(fileName);
			// As in copyFile, a missing single parent level and an empty file are created first.
			if(!file.isFile()) {
				File dir = new File(file.getParent());
				if(!dir.exists())	dir.mkdir();
				file.createNewFile();
			}
			out = new FileOutputStream(fileName, append);
			out.write(content);
			out.flush();
			// sync asks the OS to push the bytes to the storage device before close. Any
			// IOException turns into false, and close errors are ignored.
			out.getFD().sync();
		}catch(IOException e) {
			return false;
		}finally {
			if(out != null)
				try {
					out.close();
				}catch(IOException ioe) {}
		}
		return true;
	} // End of writeFile()
	
	public static boolean removeFile(String fileName) {
		File file = new File(fileName);
		// Only regular files are deleted. A directory or a missing path returns false.
		if(!file.isFile()) {
			return false;
		}
		try {
			return file.delete();
		}catch(SecurityException se) {
			return false;
		}
	} // End of removeFile()
	
	public static boolean removeFolder(String path) {
		File f = new File(path);
		// listFiles returns null for a plain file or an unreadable path. In that case the loop is
		// skipped and only the final delete runs.
		File[] childs = f.listFiles();
		try {
			if (childs != null && childs.length > 0) {
				for(File child : childs) {
					if (child.isDirectory()) {
						// Subfolders are emptied recursively first because delete removes only an
						// empty directory. The per-child results are ignored, and only the top
						// folder's delete decides the return value.
						removeFolder(child.getAbsolutePath());
					}
					child.delete();
				}
			}
			return f.delete();

		} catch (SecurityException se){
			return false;
		}
	}
	

	public static boolean renameFile(String oldFile, String newFile) {	
		File ofile = new File(oldFile);
		if(!ofile.exists())		return false;
		File nfile = new File(newFile);
		// An existing target is deleted first, so the rename replaces it. If that deletion fails,
		// nothing is renamed.
		if(nfile.exists()) {
			if(!nfile.delete())	return false;
		}
		return ofile.renameTo(nfile);
	} // End of renameFile()


	public static String unzipFile(String fullFilePath, String destPath, boolean ignoreError) throws IOException {

		final int BUFFER = 2048;
		String outPath = null;

		BufferedOutputStream dest;
		String folder;
		String name;
		int lastIndex;

		// Output goes under destPath into a folder named after the archive without its last
		// extension, so "/data/x.zip" with "/out" yields "/out/x/". That path is returned.
		if (!destPath.endsWith("/")) {
			folder = destPath + "/";
		} else {
			folder = destPath;
		}

		name = new File(fullFilePath).getName();
		lastIndex = name.lastIndexOf(".");
		name = name.substring(0, lastIndex);

		outPath = folder + name + "/";

		File destDirs = new File(outPath);
		if (!destDirs.isDirectory()){
			destDirs.mkdirs();
		}

		try {
			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(new FileInputStream(fullFilePath), 2048));

			try {

				ZipEntry entry;
				// The canonical base path ends with a separator, so a sibling folder such as
				// "/out/x2" cannot pass the prefix test meant for "/out/x".
				String basePath = destDirs.getCanonicalPath() + File.separator;

				while ((entry = zis.getNextEntry()) != null) {

					String location = outPath + entry.getName();

					File entryFile = new File(location);

					// skip entries that would be written outside the target folder
					if (!entryFile.getCanonicalPath().startsWith(basePath)) {
						continue;
					}

					if (entry.isDirectory()) {
						if (!entryFile.isDirectory()) {
							entryFile.mkdirs();
						}
					} else {

						File parent = entryFile.getParentFile();
						if (parent != null) {
							if (!parent.isDirectory()) {
								parent.mkdirs();
							}
						}

						int size;
						byte[] buffer = new byte[BUFFER];

						// Each file entry overwrites any existing file. The loop reads until the
						// current entry ends, and closeEntry then moves the stream to the next
						// one.
						FileOutputStream fos = new FileOutputStream(entryFile, false);
						dest = new BufferedOutputStream(fos, BUFFER);
						try {
							while ((size = zis.read(buffer, 0, BUFFER)) != -1) {
								dest.write(buffer, 0, size);
							}
							zis.closeEntry();
						} finally {
							dest.flush();
							dest.close();
						}
					}
				}
			} finally {
				zis.close();
			}

		} catch (Exception e) {
			// The folder is deleted only when ignoreError is set. In every case the exception is
			// rethrown to the caller.
			if (ignoreError) {
				File clearFolder = new File(outPath);
				if (clearFolder.exists()) {
					clearFolder.delete();
				}
			}

			throw e;
		}

		return outPath;
	}
	
	/**
	 * Null is allowed and close failures are dropped, so this can sit in finally blocks for
	 * streams that may never have been opened.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) closeable.close();
		} catch (IOException e) {
			// ignore.
		}
	}

	/**
	 * The typed overloads only forward to the Closeable version.
	 */
	public static void closeQuietly(OutputStream stream) {
		closeQuietly((Closeable) stream);
	}

	public static void closeQuietly(InputStream stream) {
		closeQuietly((Closeable) stream);
	}

} // End of class FileUtil
