/*
 * Accepts every file whose absolute path does not end with ".info", excluding such files from
 * listings.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

class InfoFileFilter
		implements FileFilter
{

	final DiskCache cache;

	InfoFileFilter(DiskCache ddiskcache)
	{
		cache = ddiskcache;
	}

	@Override
	public boolean accept(File file)
	{
		return !file.getAbsolutePath().endsWith(".info");
	}
}
