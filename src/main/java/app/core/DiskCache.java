/*
 * Stores cache entries as files in one directory, each data file paired with a .info file that
 * holds the key, MIME type, timestamp, TTLs and headers. An in-memory map from key to Entry and a
 * running byte total mirror the directory. lock guards both; removeEntry and clear also hold the
 * instance monitor. initialize rebuilds the map from disk and drops any file whose info is
 * missing, unreadable, names another key, or disagrees with Content-Length. put evicts the oldest
 * entries by timestamp when the size limit would be passed, then writes the data and info files
 * before registering the entry.
 */
package app.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.galvidex.common.net.S2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@S2(a = "0i4yOG6HyXF6LyK10otm7HZG")
public class DiskCache implements Cache {

	private final File directory;
	private final Map<String, Entry> entries;
	private final int maxSize;
	private long cacheSize;
	private final int maxKeyLength;
	private Object lock;

	public DiskCache(File directory, int maxCacheSizeInBytes) {
		// This is an access-order LinkedHashMap, so each get moves the entry to the end; eviction,
		// however, sorts by timestamp.
		this.entries = new LinkedHashMap<String, Entry>(16, 0.75f, true);
		this.cacheSize = 0;
		this.lock = new Object();
		FixedTagLog.d("PingerDiskCache creating new instance in folder " + directory.getName() + " size = " + maxCacheSizeInBytes);
		this.directory = directory;
		maxSize = maxCacheSizeInBytes;
		// Base64 turns every 3 bytes into 4 characters, so keys are capped at three quarters of
		// the room left under 255 characters. Example: a 55-character directory path allows 150
		// key characters.
		maxKeyLength = (int) ((255 - directory.getAbsolutePath().length()) * 0.75);
	}

	public boolean contains(String key) {
		key = truncateKey(key);
		Entry entry;
		synchronized (lock) {
			entry = entries.get(key);
		}
		// A key counts as present only while its metadata is unexpired.
		return entry != null && entry.metadata != null && !entry.metadata.isExpired();
	}

	@Override
	public CacheData get(String key) {
		FixedTagLog.d("PingerDiskCache " + directory.getName() + " get for key = " + FixedTagLog.toSafeString(key));
		key = truncateKey(key);
		Entry entry;
		synchronized (lock) {
			entry = entries.get(key);
		}
		// On a miss this returns placeholder data, not null: it carries the path the key would
		// occupy and a ttl of 1.
		if (entry == null || entry.metadata == null) {
			CacheData data = new CacheData();
			data.filePath = getFilePathForKey(key);
			data.ttl = 1;
			return data;
		}

		// Only entries of 10240 bytes or less have their bytes loaded into memory; larger ones
		// come back with just the file path. A read failure returns null. The returned object is
		// the entry's own metadata, so the loaded bytes stay attached to it.
		if (entry.size <= 10240L) {
			try {
				entry.metadata.data = FileUtils.readFileBytes(entry.metadata.filePath);
			} catch (IOException e) {
				return null;
			}
		}

		return entry.metadata;
	}

	@Override
	public void put(String key, CacheData cache) {
		FixedTagLog.d("PingerDiskCache " + directory.getName() + " put in disk cache for key=" + FixedTagLog.toSafeString(key));
		key = truncateKey(key);
		Preconditions.checkArgument(BuildFlags.DEBUG && !TextUtils.isEmpty(key), "We should have a non empty key (actual url)");
		final File file;
		if (!TextUtils.isEmpty(cache.filePath)) {
			file = new File(cache.filePath);
		} else {
			file = fileForKey(key);
		}

		// For a caller-supplied file the size is its current length; otherwise it is the size of
		// the bytes about to be written.
		long entryLength = !TextUtils.isEmpty(cache.filePath) ? file.length() : cache.data.length;
		Entry entry = new Entry(cache, key, file.getAbsolutePath(), entryLength);
		// Space is freed before the new entry joins the map, so the new entry is never the one
		// evicted.
		trimTo(entryLength);
		try {
			if (cache.data != null) {
				FileUtils.writeFileBytes(file, cache.data);
			}
			writeInfoFile(entry);
			synchronized (lock) {
				Entry previous = entries.put(key, entry);
				// The previous entry's size is subtracted so that replacing a key does not count
				// it twice. The new size is taken from the file on disk.
				if (previous != null) {
					cacheSize -= previous.size;
				}
				cacheSize += file.length();
			}
		} catch (IOException e) {
			// A failed write removes the key's map entry and both of its files.
			removeEntry(key);
		}

	}

	@Override
	public void initialize() {
		if (!directory.exists()) {
			if (!directory.mkdirs()) {
				FixedTagLog.w("Unable to create cache dir %s", directory.getAbsolutePath());
			}
			return;
		}

		File[] files = directory.listFiles(new InfoFileFilter(this));
		if (files == null) {
			return;
		}

		for (File file : files) {
			String key = fileNameToKey(file.getName());
			File infoFile = new File(file.getAbsolutePath() + ".info");

			if (!infoFile.exists()) {
				removeEntry(key);
				continue;
			}

			Pair<String, CacheData> entryPair = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(infoFile);
				entryPair = Entry.readEntry(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(fis);
			}
			if (entryPair == null || entryPair.second == null) {
				removeEntry(key);
				continue;
			}

			// The key decoded from the file name must equal the key recorded in its info file.
			if (!key.equals(entryPair.first)) {
				removeEntry(key);
				continue;
			}

			CacheData metadata = entryPair.second;
			// When a Content-Length header is present, a data file of any other length is removed.
			String contentLength = metadata.headers.get("Content-Length");
			if (!TextUtils.isEmpty(contentLength)) {
				if (file.length() != Long.valueOf(contentLength)) {
					removeEntry(key);
					continue;
				}
			}

			synchronized (lock) {
				entries.put(key, new Entry(metadata, key, file.getAbsolutePath(), file.length()));
				cacheSize += file.length();
			}
		}
	}

	public long getSize() {
		return cacheSize;
	}

	public int getEntryCount() {
		return entries != null ? entries.size() : 0;
	}

	public void removeEntry(String key) {
		// The instance monitor orders removals against clear, while lock covers only the map and
		// size update.
		synchronized (this) {
			key = truncateKey(key);
			Entry entry = null;
			synchronized (lock) {

				entry = entries.get(key);
				if (entry != null) {
					entries.remove(key);
					cacheSize -= entry.size;
				}
			}

			File file = fileForKey(key);
			File infoFile = new File(file.getAbsolutePath() + ".info");
			if (file.exists()) {
				file.delete();
			}
			if (infoFile.exists()) {
				infoFile.delete();
			}
		}
	}

	public String getFilePathForKey(String key) {
		FixedTagLog.d("PingerDiskCache " + directory.getName() + " getFilePathForKey for key=" + FixedTagLog.toSafeString(key));
		return fileForKey(key).getAbsolutePath();
	}

	public File fileForKey(String key) {
		return new File(directory, toFileName(key));
	}

	private static String toFileName(String key) {
		String path = Uri.parse(key).getPath();
		int extensionIndex = path.lastIndexOf(".");
		if (extensionIndex < path.lastIndexOf('/')) {
			extensionIndex = -1;
		}
		String extension = extensionIndex != -1 ? path.substring(extensionIndex) : "";
		return Base64.encodeToString(key.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE) + extension;
	}

	private static String fileNameToKey(String fileName) {
		int lastIndexOf = fileName.lastIndexOf(".");
		// Drops the extension before decoding; a leading dot or no dot means the whole name is
		// Base64.
		lastIndexOf = lastIndexOf != -1 && lastIndexOf != 0 ? lastIndexOf : fileName.length();
		return new String(Base64.decode(fileName.substring(0, lastIndexOf), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
	}

	public static String keyFromFilePath(String path) {
		File file = new File(path);
		String fileName = file.getName();
		String key = fileNameToKey(fileName);
		if (!TextUtils.isEmpty(key)) {
			// Returns only the part of the decoded key after its last slash, or null when the key
			// is empty.
			int lastPosition = key.lastIndexOf('/');
			return key.substring(lastPosition + 1);
		}
		return null;
	}

	private void trimTo(long additionalSize) {
		// Example: with maxSize 1000, cacheSize 950 and 100 new bytes, the total reaches 1050, so
		// the oldest entries are removed until the total plus 100 falls below 900.
		if ((cacheSize + additionalSize) < maxSize) {
			return;
		}

		List<Entry> entryValue = new ArrayList<Entry>(entries.values());
		Collections.sort(entryValue);
		for (Entry entry : entryValue) {

			if (fileForKey(entry.key).delete()) {
				FixedTagLog.v("Delete cache entry for key=%s, filename=%s", entry.key, toFileName(entry.key));
			} else {
				FixedTagLog.v("Could not delete cache entry for key=%s, filename=%s", entry.key, toFileName(entry.key));
			}
			removeEntry(entry.key);
			if ((cacheSize + additionalSize) < maxSize * 0.90f) {
				break;
			}
		}
	}

	private String truncateKey(String key) {
		if (key.length() > maxKeyLength) {
			return key.substring(key.length() - maxKeyLength, key.length());
		}
		return key;
	}

	private void writeInfoFile(Entry entry) throws IOException {
		File file = new File(entry.metadata.filePath + ".info");
		FileOutputStream fos = new FileOutputStream(file, false);
		try {
			entry.writeTo(fos);
		} finally {
			fos.close();
		}
	}

	public void clear() {
		synchronized (this) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
			synchronized (lock) {
				entries.clear();
				cacheSize = 0;

			}
			FixedTagLog.v("Cache cleared.");
		}
	}

	/**
	 * Entries are ordered by metadata timestamp, oldest first, and trimTo evicts in that order.
	 */
	public static class Entry implements Comparable {

		public CacheData metadata;
		public long size;
		public String key;

		public Entry(CacheData metadata, String key, String fileName, long size) {
			this.key = key;
			this.size = size;

			// Copies every metadata field except data into a new object whose filePath is the
			// resolved file name.
			this.metadata = new CacheData();
			this.metadata.filePath = fileName;
			this.metadata.mimeType = metadata.mimeType;
			this.metadata.headers = metadata.headers;
			this.metadata.timestamp = metadata.timestamp;
			this.metadata.softTtl = metadata.softTtl;
			this.metadata.ttl = metadata.ttl;
		}

		/**
		 * Fields must be read in the same order writeTo writes them: key, MIME type, timestamp,
		 * ttl, softTtl, headers. An empty MIME type reads back as null, matching the empty string
		 * writeTo stores for null.
		 */
		public static Pair<String, CacheData> readEntry(InputStream input) throws IOException {
			String key = FileUtils.readString(input);
			CacheData data = new CacheData();
			data.mimeType = FileUtils.readString(input);
			data.mimeType = TextUtils.isEmpty(data.mimeType) ? null : data.mimeType;
			data.timestamp = FileUtils.readLong(input);
			data.ttl = FileUtils.readLong(input);
			data.softTtl = FileUtils.readLong(input);
			data.headers = FileUtils.readMap(input);
			return new Pair<String, CacheData>(key, data);
		}

		public boolean writeTo(OutputStream output) throws IOException {
			FileUtils.writeString(output, key);
			FileUtils.writeString(output, metadata.mimeType != null ? metadata.mimeType : "");
			FileUtils.writeLong(output, metadata.timestamp);
			FileUtils.writeLong(output, metadata.ttl);
			FileUtils.writeLong(output, metadata.softTtl);
			FileUtils.writeMap(metadata.headers, output);
			output.flush();
			return true;
		}

		@Override
		public int compareTo(Object another) {
			return compareByTimestamp((Entry) another);
		}

		public int compareByTimestamp(Entry another) {
			return Long.valueOf(this.metadata.timestamp).compareTo(Long.valueOf(another.metadata.timestamp));
		}
	}

}
