/*
 * Accepts any file whose name contains "appLog", case-sensitive; the directory is ignored.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class AppLogFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return name.contains("appLog");
	}
}
