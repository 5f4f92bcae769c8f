/*
 * Collects client error reports, stores them through ContactDataAccess and uploads them in
 * batches. onError fills in defaults for missing values and stores one ConversationSummary per
 * error, optionally trying to send at once. Sending needs reporting enabled, a data connection,
 * and either more than 20 unread items or a latest item older than a day. A 1049 message starts an
 * async send attempt, and a successful 2111 result stores the returned timestamp.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;

import java.util.List;

/**
 * Handles the storing and sending of Error Report objects
 *
 */
public final class ErrorReportManager implements RequestCallback, ErrorForwarder.ErrorListener {
	public static ErrorReportManager instance;
	private String clientId;

	/**
	 * Created lazily on first call; the constructor also registers the instance on EventBus for
	 * codes 1049 and 2111.
	 */
	public static ErrorReportManager getInstance() {
		if (instance == null) {
			instance = new ErrorReportManager();
		}
		return instance;
	}

	private ErrorReportManager() {
		clientId = TFApplication.getTFApplication().getSessionId();
		EventBus.getInstance().register(1049, this);
		EventBus.getInstance().register(2111, this);
	}

	public void unregister() {
		ErrorForwarder.getInstance().setListener(this);
	}

	private void storeReport(ConversationSummary report, boolean sendImmediately) {
		ContactDataAccess.insertGroup(report);
		if (sendImmediately) {
			sendReportsIfAllowed();
		}
	}

	public void sendReportsIfAllowed() {
		boolean crNotDisabled = Preferences.Reporting.isErrorReportingEnabled();
		boolean hasConnection = AppConfig.NetworkUtils.hasDataConnection();
		// With 21 unread items this is true even if the latest is recent; with 5 items it needs
		// the latest to be over a day old.
		boolean oldOrNumerous = ContactDataAccess.countUnreadItems() > 20
				|| isLastReportOld();

		if (crNotDisabled && hasConnection && oldOrNumerous) {
			sendStoredReports();
			AppLogger.getInstance().info("Error reports being sent...");
		} else {
			// Logs only the first failing condition, checked in the order enabled, connection,
			// then age or count.
			AppLogger.getInstance().info("Error reports cannot be sent: reason =  "
					+ (!crNotDisabled
					? "error reporting disabled"
					: !hasConnection ? "has NO data connection" : "not old enough or not too many."));
		}
	}

	private boolean isLastReportOld() {
		ConversationSummary item = ContactDataAccess.getLatestItem();
		if (item != null) {
			long diff = System.currentTimeMillis() - item.getId();
			// The item's id is read as a millisecond time; 86400000 ms is 24 hours, and having no
			// stored item counts as not old.
			return diff > 86400000L;
		}
		return false;
	}

	private void sendStoredReports() {
		List<ConversationSummary> errorReports = ContactDataAccess.getAllLists();
		// Nothing is sent for an empty list, so no request is started.
		if (errorReports.size() > 0) {
			new ReportErrorsRequest(errorReports).startWithListener(this);
		}
	}

	@Override
	public void onError(Throwable e, String source, String code, String trace, boolean sendImmediate) {
		String exception = e != null ? e.getClass().getName() : "";
		String exceptionMessage = e != null ? e.toString() : "";
		String errorCode = TextUtils.isEmpty(code) ? "none" : code;
		// An explicit trace wins; otherwise the throwable's stack is used, or a fixed marker when
		// both are missing.
		String stackTrace = TextUtils.isEmpty(trace)
				? e != null ? stackTraceToString(e.getStackTrace()) : "client exception, null throwable" : trace;

		ConversationSummary report = new ConversationSummary(System.currentTimeMillis(), exception, exceptionMessage,
				source, errorCode, stackTrace, clientId);
		storeReport(report, sendImmediate);
	}

	@Override
	public void onRequestCompleted(Request request, Message message) {
		switch (message.what) {
			case 1049:
				AppConfig.ContentValuesHelper.runAsync(new SendErrorReportsTask(this), true, "WebServiceErrorManager.tryToSendReport()");
				break;
			case 2111:
				if (!MessageDescriptions.isError(message)) {
					// success
					ContactDataAccess.updateTimestamp(((ReportErrorsRequest.ReportErrorsResult) message.obj).getTimestamp());
				}
				break;
		}
	}

	/**
	 * A simple method for converting stack traces into strings
	 */
	private String stackTraceToString(StackTraceElement[] trace) {
		String stackTrace = "";
		String newLine = System.getProperty("line.separator");
		if (trace != null) {
			for (StackTraceElement traceLine : trace) {
				stackTrace += traceLine.toString() + newLine;
			}
		}
		return stackTrace;
	}
}
