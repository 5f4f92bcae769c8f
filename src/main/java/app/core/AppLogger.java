/*
 * Logs through java.util.logging and also forwards each line to ServerLogger, and can keep a
 * size-capped log file on the device. init creates the single instance once. When given a file
 * name, it builds a RotatingFileHandler. That handler's background thread takes published records
 * from a queue, formats them into a memory buffer, and writes the buffer into the file as a ring.
 * The ring's write offset is kept in SharedPreferences. exportTo and the writer thread share the
 * handler's lock, so an export copies the ring from oldest to newest with no write in between.
 * With catchExceptions, the instance also handles uncaught exceptions: it logs them, saves the
 * crash, flushes the buffer and exits.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.logger.ServerLogger;
import com.galvidex.common.net.Platform;
import com.galvidex.common.store.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@Platform("android")
public class AppLogger extends Logger implements Thread.UncaughtExceptionHandler {

	protected AppLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
		LogManager.getLogManager().addLogger(this);
	}

	/**
	 * publish only queues records. The writer thread started by startFlushThread does all
	 * formatting and file work, so records wait in the queue until that thread runs.
	 */
	public static class RotatingFileHandler extends Handler implements Runnable {
		/**
		 * The buffer starts with room for maxSize + 1024 bytes, and the writer flushes once it
		 * holds maxSize - 1024 bytes. With the default 9 * 1024 that threshold is 8192 bytes.
		 */
		private static final int BUFFER_FLUSH_MARGIN = 1024;
		private ByteArrayOutputStream buffer;
		private String filePath;
		private int maxFileSize;
		private int maxSize;
		private Thread flushThread;
		private boolean closed;
		private List<LogRecord> pendingRecords;
		/**
		 * Next write offset in the ring file. flushBuffer reloads it from prefs, so it carries
		 * across restarts and across clearLogFile's reset.
		 */
		private int position;
		private SharedPreferences prefs;
		private DateFormat dateFormat;
		private static final String POSITION_PREFERENCE = "position";
		private static final String PREFERENCE_NAME = "file_logger";

		RotatingFileHandler(String filePath, int maxFileSize) {
			// Default memory buffer size: 9 * 1024 = 9216 bytes.
			this(filePath, maxFileSize, 9 * 1024);
			// The record queue that publish and run share; both lock it and wait or notify on it.
			pendingRecords = new ArrayList<LogRecord>();
		}

		public RotatingFileHandler(String filePath, int maxFileSize, int maxSize) {
			this.maxSize = maxSize;
			this.buffer = new ByteArrayOutputStream(maxSize + BUFFER_FLUSH_MARGIN);
			this.filePath = filePath;
			this.maxFileSize = maxFileSize;

			// Same preferences file and key that clearLogFile resets to 0.
			prefs = PingerApplication.getInstance().getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			// Used only by the writer thread in run.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		}

		/**
		 * Starts the writer at most once; later calls do nothing while the thread field is set.
		 */
		public void startFlushThread() {
			if (flushThread == null) {
				flushThread = new Thread(this, "log flusher");
				flushThread.start();
			}
		}

		@Override
		public void publish(LogRecord record) {
			// Once closed, records are dropped. notify wakes the writer blocked in wait.
			if (!closed) {
				synchronized (pendingRecords) {
					pendingRecords.add(record);
					pendingRecords.notify();
				}
			}
		}

		/**
		 * The shown callers (run, exportTo and uncaughtException) all hold the handler's lock
		 * around this, which keeps the buffer and offset consistent.
		 */
		void flushBuffer() throws IOException {
			if (buffer.size() > 0) {
				File file = new File(filePath);
				byte[] bytes = buffer.toByteArray();
				int extraBytes = 0;

				// Only the newest maxFileSize bytes fit in the ring, so older leading bytes are
				// dropped.
				if (bytes.length > maxFileSize) {
					byte[] extraBytesArr = new byte[maxFileSize];

					System.arraycopy(bytes, bytes.length - maxFileSize, extraBytesArr, 0, maxFileSize);

					bytes = extraBytesArr;
				}

				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				// The stored offset is read, not the field, so a reset by clearLogFile takes
				// effect on the next flush.
				position = prefs.getInt(POSITION_PREFERENCE, 0);

				// Wrap case, with a 1 MiB file (1048576 bytes): at offset 1048000 with 1000 bytes
				// to write, 576 bytes fill the end and the offset becomes 0. An exact fit writes
				// everything here and leaves the offset at 0.
				if (position + bytes.length >= maxFileSize) {
					extraBytes = maxFileSize - position;

					raf.seek(position);
					raf.write(bytes, 0, extraBytes);

					position = 0;
				}

				raf.seek(position);
				// After a wrap, this writes the remainder at the file start; e.g. 424 bytes at
				// offset 0.
				raf.write(bytes, extraBytes, bytes.length - extraBytes);

				position += bytes.length - extraBytes;

				raf.close();
				buffer.reset();

				// apply saves asynchronously, but the next getInt already sees the new value.
				prefs.edit().putInt(POSITION_PREFERENCE, position).apply();
			}
		}

		/**
		 * Flushes first so buffered lines are included. Bytes from the offset to the end of file
		 * are the oldest and go first; bytes before the offset are the newest and follow. Example:
		 * offset 424 in a full 1 MiB file copies 424..end, then 0..423. Returns false if the log
		 * file does not exist.
		 */
		public synchronized boolean exportTo(String fileName) throws IOException {
			flushBuffer();

			File file = new File(filePath);
			File exportFile = new File(fileName);

			if (!file.exists()) {
				return false;
			}

			// An existing export file is replaced.
			if (exportFile.exists()) {
				exportFile.delete();
			}

			exportFile.createNewFile();

			RandomAccessFile raf = new RandomAccessFile(file, "r");
			OutputStream outputStream = new FileOutputStream(exportFile);
			byte[] data = new byte[8192];

			raf.seek(position);

			int dataRead;

			while ((dataRead = raf.read(data, 0, data.length)) != -1) {
				outputStream.write(data, 0, dataRead);
			}

			raf.seek(0);

			// Each read is capped at position - i, so no byte past the offset is copied.
			for (int i = 0; i < position; i += dataRead) {
				dataRead = raf.read(data, 0, Math.min(data.length, position - i));
				outputStream.write(data, 0, dataRead);
			}

			raf.close();
			outputStream.close();

			return true;
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() throws SecurityException {
		}

		@Override
		public void run() {
			while (!closed) {
				LogRecord record = null;
				InterruptedException ex = null;

				synchronized (pendingRecords) {
					if (pendingRecords.size() > 0) {
						// Records are taken in arrival order from the head of the list.
						record = pendingRecords.remove(0);
					} else {
						try {
							// Blocks until publish notifies. The next loop pass retakes the lock
							// and removes the record.
							pendingRecords.wait();
						} catch (InterruptedException e) {
							// An interrupt ends the loop; the error is logged after the lock is
							// released.
							closed = true;
							ex = e;
						}
					}
				}

				if (record != null) {

					// Line format: timestamp, level, message, then CRLF.
					String str = dateFormat.format(new Date(record.getMillis())) + ": " + record.getLevel() + ": " + record.getMessage() + "\r\n";

					try {
						// Under the same lock as exportTo, so an export never runs amid a write or flush.
						synchronized (this) {
							buffer.write(str.getBytes());

							if (buffer.size() >= maxSize - BUFFER_FLUSH_MARGIN) {
								flushBuffer();
							}
						}
					} catch (IOException e) {
						// A failed write stops the writer. Since closed is set first, publish
						// drops the stack trace logged here instead of queuing it.
						closed = true;
						AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
					}
				} else if (ex != null) {
					AppLogger.getInstance().logStackTrace(Level.SEVERE, ex);
				}
			}
		}
	}

	/**
	 * Deletes application specific log file
	 */
	public void clearLogFile() {
		// Resetting the offset makes the recreated file start at 0. Without a log file (no file
		// name, or its setup failed) there is nothing to delete.
		if (logFilePath != null) {
			new File(logFilePath).delete();
		}
		PingerApplication.getInstance().getApplicationContext()
				.getSharedPreferences(RotatingFileHandler.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit().putInt(RotatingFileHandler.POSITION_PREFERENCE, 0).apply();
	}

	/**
	 * Exports application specific log file to received file pathname
	 * @param filepathname String representation of path for log file to be exported
	 * @return true if export to destination file succeeded, false otherwise
	 */
	public boolean exportLogTo(String filepathname) {
		// Without a file handler (no file name given to init, or its setup failed) there is
		// nothing to export.
		if(fileHandler != null) {
			try {
				return fileHandler.exportTo(filepathname);
			} catch (IOException ex) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Each step logs at INFO the milliseconds since construction and a 1-based step number; e.g.
	 * the first step 250 ms in gives tag[250\t]: 1\tmessage.
	 */
	public static class StepTimer {
		private String tag;
		private long startTime;
		private int count;

		public StepTimer(String name) {
			tag = name;
			startTime = System.currentTimeMillis();
		}

		public void logStepWithMessage(String message) {
			long time = System.currentTimeMillis();
			getInstance().info(tag + "[" + (time - startTime) + "\t]: " + ++count + "\t" + message);
		}

		public void logStep() {
			logStepWithMessage("");
		}
	}

	/**
	 * Set once by init. Until then, getInstance hands out throwaway loggers.
	 */
	private static AppLogger instance;
	private RotatingFileHandler fileHandler;
	private String logFilePath;

	/**
	 * Only the first call has an effect; later calls return at once, whatever their arguments. The
	 * file sits under external storage, then the data directory path, then the API host, and is
	 * capped at 1024 * 1024 bytes.
	 */
	public static void init(String name, String fileName, boolean catchExceptions) {
		if (instance == null) {
			instance = new AppLogger(name, null);

			if(fileName != null) {
				try {
					String dirPath = Environment.getExternalStorageDirectory() + "/" + Environment.getDataDirectory() + "/" + PingerApplication.getInstance().getApiHost();
					File file = new File(dirPath);

					// The handler is attached only if the directory and the file each exist or can
					// be created; otherwise the logger works without a file.
					if (file.exists() || file.mkdirs()) {
						String filePath = dirPath + "/" + fileName;

						file = new File(filePath);

						if (file.exists() || file.createNewFile()) {
							RotatingFileHandler newFileHandler = new RotatingFileHandler(filePath, 1024 * 1024);
							newFileHandler.startFlushThread();

							instance.addHandler(newFileHandler);
							instance.fileHandler = newFileHandler;
							instance.logFilePath = filePath;
						}
					}
				} catch (Exception ex) {
					// instance is already assigned here, so this goes to the new logger, which has
					// no file handler at this point.
					AppLogger.getInstance().logStackTrace(Level.SEVERE, ex);
				}
			}

			if (catchExceptions) {
				Thread.setDefaultUncaughtExceptionHandler(instance);
			}
		}
	}

	/**
	 * Before init, each call builds a new, unstored logger named "Log N/A", so settings made on
	 * one do not carry to the next.
	 */
	public static AppLogger getInstance() {
		if(instance == null) {
			return new AppLogger("Log N/A", null);
		}
		
		return instance;
	}

	/**
	 * The same logger as getInstance, under the name older callers use.
	 */
	public static AppLogger getLogger() {
		return getInstance();
	}

	@Override
	public void log(Level level, String log) {

		// Multi-line text is split so each non-blank line becomes its own record; "a\n\n b" gives
		// "a" and " b", because trim is used only for the blank check. super.log applies the level
		// filter, but ServerLogger.log gets every non-blank line whatever the level.
		String[] allLogs = log.split("\n");

		for (String singleLog : allLogs) {
			if (TextUtils.isEmpty(singleLog.trim())) {
				continue;
			}
			
			super.log(level, singleLog);
			ServerLogger.log(new StringBuilder(level.getName()).append(" : ").append(TimeUtils.formatFileStamp(System.currentTimeMillis())).append(" ").append(singleLog).append("\n").toString());
		}
	}

	public void logThrowable(Level level, Throwable e, boolean fullStackTrace) {
		logThrowableWithPrefix(level, e, fullStackTrace, "");
	}

	public void logThrowableWithPrefix(Level level, Throwable throwable, boolean logFullTrace, String prefix) {

		// Checked first so no stack trace is rendered for a level that would be filtered out.
		if (isLoggable(level)) {
			if (logFullTrace) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream prs = new PrintStream(baos);
				throwable.printStackTrace(prs);
				prs.flush();

				// log splits the trace by line, so each frame becomes its own record. A null or
				// empty prefix adds nothing.
				log(level, (TextUtils.isEmpty(prefix) ? "" : prefix) + new String(baos.toByteArray()));
			} else {
				log(level, (TextUtils.isEmpty(prefix) ? "" : prefix) + throwable.toString());
			}
		}
	}

	public void logWithSource(Object owner, Level level, String message) {
		log(level, owner.getClass().getSimpleName() + ": " + message);
	}

	public void logStackTrace(Level level, Throwable throwable) {
		logThrowable(level, throwable, true);
	}

	public void logException(Level level, Throwable throwable) {
		logStackTrace(level, throwable);
	}

	public void logTagged(String tag, Level level, String message) {
		log(level, tag + ": " + message);
	}

	public void logMessage(Message msg) {
		// Any negative arg1 logs at SEVERE; zero and positive values log at INFO.
		Level level = (MessageDescriptions.isError(msg) ? Level.SEVERE : Level.INFO);

		logMessageAt(level, msg);
	}

	public void logMessageAt(Level level, Message msg) {
		// Both lookups run before the level check and need initDescriptions to have run.
		String what = MessageDescriptions.getWhatDescription(msg.what);
		String arg1 = MessageDescriptions.getArg1Description(msg.arg1);

		if (isLoggable(level)) {
			// arg1 codes not listed here reach default and log two lines. These include
			// ARG1_AUTHORIZATION_ERROR, ARG1_REQUEST_IGNORED and any positive value.
			switch (msg.arg1) {
			case MessageDescriptions.ARG1_REQUEST_CANCELLED:
				log(level, "Canceled (what / errNo / errMsg): " + what + " / " + msg.arg2 + " / " + msg.obj);
				break;

			case MessageDescriptions.ARG1_GENERIC_IO_ERROR:
			case MessageDescriptions.ARG1_INVALID_RESPONSE_ERROR:
			case MessageDescriptions.ARG1_SERVER_UNREACHABLE:
			case MessageDescriptions.ARG1_SYSTEM_ERROR:
			case MessageDescriptions.ARG1_HANDLE_ERROR:
			case MessageDescriptions.ARG1_GENERAL_ERROR:
				log(level, "Message Error (what / arg1): " + what + " / " + arg1);

				// Only an Exception in obj adds its trace; other Throwables, such as Errors, are
				// left out.
				if (msg.obj instanceof Exception) {
					logStackTrace(level, ((Exception) msg.obj));
				}
				break;

			case MessageDescriptions.ARG1_SERVER_ERROR:
				log(level, "Server Error (what / errNo / errMsg): " + what + " / " + msg.arg2 + " / " + msg.obj);
				break;

			case MessageDescriptions.ARG1_SUCCESS:
				log(level, "Message Success (what / arg2 / obj): " + what + " / " + msg.arg2 + " / " + msg.obj);
				break;

			default:
				log(level, "Error Message (what / arg1): " + what + " / " + arg1);
				log(level, "Warning: Unknown error type !!!");
				break;
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		severe("Uncaught Exception:");
		severe("Thread: " + thread);
		logThrowable(Level.SEVERE, ex, true);

		long time = System.currentTimeMillis();

		// A crash is saved only when more than 5000 ms have passed since the last saved one, so in
		// a burst of crashes only the first is stored.
		if (time - Preferences.Debug.Crash.getLastCrashTime() > 5000) {
			Preferences.Debug.Crash.setLastCrashTime(time);
			Preferences.Debug.Crash.saveCrash(ex);
		}

		// The records the flush thread has moved to the memory buffer are written to the file
		// first, as exportTo does, since the process ends right after.
		if (fileHandler != null) {
			synchronized (fileHandler) {
				try {
					fileHandler.flushBuffer();
				} catch (IOException e) {
					// Nothing more can be done; the process ends below either way.
				}
			}
		}

		System.exit(0);
	}

}
