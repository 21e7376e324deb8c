package com.cysanix.clink.libraries.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the files under a directory, subdirectories included, whose extension is one of the
 * given ones (compared without case).
 */
public class FileList {

	public List<String> listFiles(String directory, String[] extensions) {
		List<String> result = new ArrayList<String>();
		collect(new File(directory), extensions, result);
		return result;
	}

	private void collect(File directory, String[] extensions, List<String> result) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, extensions, result);
			} else if (hasExtension(file.getName(), extensions)) {
				result.add(file.getAbsolutePath());
			}
		}
	}

	private boolean hasExtension(String name, String[] extensions) {
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		String extension = name.substring(dot + 1).toLowerCase(Locale.US);
		for (String candidate : extensions) {
			if (extension.equals(candidate.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}
}
