package com.fentenix.device;

import java.io.File;

public final class FileUtils {
	/**
	 * Deletes a file, or a directory with everything under it.
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles gives null for a plain file. A child that fails to delete keeps its directory,
		// so the result is false.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
