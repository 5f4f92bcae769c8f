package app.core;

import com.galvidex.voice.PTAPILogger;

import java.util.logging.Level;

/**
 * Forwards messages from the PTAPI Java logger to the app logger
 * 
 */
public class PtapiLogForwarder implements PTAPILogger {

	/**
	 * Only FINEST is raised, to INFO; every other level passes through unchanged.
	 */
	private static Level mapLevel(Level level) {
		// FINEST messages are logged as INFO
		if (level == Level.FINEST) {
			level = Level.INFO;
		}
		return level;
	}

	@Override
	public void log(Level level, String message) {
		AppLogger.getInstance().log(mapLevel(level), message);
		// SEVERE messages are also sent to CrashLog.
		if (level == Level.SEVERE) {
			CrashLog.logMessage(message);
		}
	}

	@Override
	public void log(Level level, Throwable thrown) {
		AppLogger.getInstance().logStackTrace(mapLevel(level), thrown);
		// A null throwable still goes to the app logger but not to CrashLog.
		if (level == Level.SEVERE && thrown != null) {
			CrashLog.logException(thrown);
		}
	}

	@Override
	public void log(Level level, String message, Throwable thrown) {
		AppLogger.getInstance().log(mapLevel(level), message, thrown);
		// The throwable reaches the app logger twice: once with the message and once as a stack
		// trace.
		AppLogger.getInstance().logStackTrace(mapLevel(level), thrown);
		if (level == Level.SEVERE) {
			CrashLog.logMessage(message);
			CrashLog.logException(thrown);
		}
	}

}
