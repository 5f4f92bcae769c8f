/*
 * Accepts names whose text from the last dot is ".zip" in any case; e.g. "a.ZIP" passes, while
 * dotless names fail.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class ZipFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File directory, String filename) {
		int dotIndex = filename.lastIndexOf(".");
		return dotIndex >= 0 && ".zip".equalsIgnoreCase(filename.substring(dotIndex, filename.length()));
	}
}
