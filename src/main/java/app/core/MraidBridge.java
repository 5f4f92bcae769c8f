/*
 * Receives MRAID calls from ad page JavaScript and turns them into Android messages for
 * RequestDispatcher. treatEvent maps the method name to a message code through the actions table,
 * reads its string parameters according to that code, and sends the message. A bad number or
 * unparseable calendar data drops the call after recycling the message. setMraidProperties
 * converts an orientation string into a number and sends it as message 2063, and log only writes
 * to the logger.
 */
package app.core;

import android.net.ParseException;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

import org.json.JSONException;

public class MraidBridge {
    private static MraidBridge instance;
    private static final String ACTION_EXPAND = "expand";
    private static final String ACTION_CLOSE = "close";
    private static final String ACTION_RESIZE = "resize";
    private static final String ACTION_OPEN = "open";
    private static final String ACTION_STORE_PICTURE = "store_picture";
    private static final String ACTION_CREATE_CALENDAR_EVENT = "create_calendar_event";
    private static final String ACTION_PLAY_VIDEO = "play_video";
    private static final String ORIENTATION_LANDSCAPE = "landscape";
    private static final String ORIENTATION_NONE = "none";
    /**
     * Method name to message code, filled once in the constructor and only read afterwards; a null
     * name or one missing from it makes treatEvent ignore the call.
     */
    private HashMap<String, Integer> actions = new HashMap<String, Integer>();

    private MraidBridge() {
    	super();
    	actions.put(ACTION_EXPAND, 2036);
    	actions.put(ACTION_CLOSE, 2037);
    	actions.put(ACTION_OPEN, 2045);
    	actions.put(ACTION_RESIZE, 2065);
    	actions.put(ACTION_STORE_PICTURE, 2066);
    	actions.put(ACTION_CREATE_CALENDAR_EVENT, 2067);
    	actions.put(ACTION_PLAY_VIDEO, 2068);
    }

    public static MraidBridge getInstance() {
        if(instance == null) {
            instance = new MraidBridge();
        }
        return instance;
    }
    
    /**
     * Exposed to page script by the annotation. The string parameters change meaning by action:
     * for expand and open, data is a name and priority, stimeout and retries are integers, while
     * for resize priority becomes the view id and stimeout and retries are passed on as the next
     * two layout values.
     */
    @JavascriptInterface
    public void treatEvent(String method, String data, String priority, String stimeout, String retries, int ignore, boolean allowOffscreenCloseButton, String x, String y, String tx, String ty) {
    	// Null or empty data is passed on without unescaping.
    	if(!TextUtils.isEmpty(data)) {
    		data = JsonEscaper.unescape(data);
    	}
    	AdlibLogger.getInstance().debugAll(new AdlibLogger.LogArea[] {AdlibLogger.LogArea.LREC, AdlibLogger.LogArea.FULLSCREEN, AdlibLogger.LogArea.BANNER}, "MRaid callback: " + method + " data = " + data + " viewId = " + priority + " width = " + stimeout + " height = " + retries + " customClose = "
                + ignore + " allowOffSceen = " + allowOffscreenCloseButton + " offsetX = " + x + " offsetY = " + y + " currentPositionX = " + tx + " currentPositionY = " + ty);
    	Integer action = method == null ? null : actions.get(method);
        if (action == null) {
            AdlibLogger.getInstance().debugAll(new AdlibLogger.LogArea[] {
                    AdlibLogger.LogArea.FULLSCREEN, AdlibLogger.LogArea.LREC, AdlibLogger.LogArea.BANNER }, "MRaid call back event not treated!");
            return;
        }
    	Message msg = Message.obtain();
        msg.what = action;
        try {
            switch (msg.what) {
            case 2036: // expand
            case 2045: // open
                RequestSettings requestSettings = new RequestSettings();
                requestSettings.setName(data);
                // Only an ignore value of exactly 1 marks the request cacheable.
                requestSettings.setCacheable(ignore == 1);

                // A null string keeps RequestSettings' own value; a non-numeric one throws
                // NumberFormatException and the outer catch drops the whole call.
                if (priority != null) {
                    requestSettings.setPriority(Integer.parseInt(priority));
                }
                if (stimeout != null) {
                    requestSettings.setTimeout(Integer.parseInt(stimeout));
                }
                if (retries != null) {
                    requestSettings.setRetries(Integer.parseInt(retries));
                }
                // The pair's first value is read back from the settings, so it is the parsed
                // priority or whatever the settings held before.
                msg.obj = new Pair<Integer, RequestSettings>(requestSettings.getPriority(), requestSettings);
                break;
            case 2037: // close
                // no data
                break;
            case 2065: // resize
                // Parsed without a null check: a null or non-numeric priority throws
                // NumberFormatException and the resize is dropped.
                int viewId = Integer.parseInt(priority);
                CloseButtonLayout config = null;
                // The layout is built only when all six strings are non-null whole numbers with an
                // optional leading minus, e.g. "-12" passes but "+3" or "1.5" does not; otherwise
                // the message still goes out with a null layout.
                if (stimeout != null && retries != null && x != null && y != null && tx != null && ty != null
                        && stimeout.matches("^-{0,1}\\d+$") && retries.matches("^-{0,1}\\d+$") && x.matches("^-{0,1}\\d+$") && y.matches("^-{0,1}\\d+$") && tx.matches("^-{0,1}\\d+$") && ty.matches("^-{0,1}\\d+$")) {
                    // Offset and current position are summed per axis, so x "10" with tx "5" gives
                    // 15; a digit string too large for an int still throws and drops the call.
                    config = new CloseButtonLayout(Integer.parseInt(priority), Integer.parseInt(stimeout), Integer.parseInt(retries),
                                    CloseButtonLayout.ClosePosition.parseValue(ignore), allowOffscreenCloseButton, Integer.parseInt(x) + Integer.parseInt(tx), Integer.parseInt(y) + Integer.parseInt(ty));
                } else {
                    config = null;
                }
                msg.obj = new Pair<Integer, CloseButtonLayout>(viewId, config);
                break;
            case 2066: // store picture
            case 2068: // play video
                msg.obj = data;
                break;
            case 2067: // create calendar event
                // Any of the three parse failures recycles the message and returns, so no calendar
                // message is sent.
                try {
                    CalendarEvent calendarEvent = CalendarEvent.parse(data);
                    msg.obj = calendarEvent;
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.recycle();
                    return;
                } catch (ParseException e) {
                    e.printStackTrace();
                    msg.recycle();
                    return;
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                    msg.recycle();
                    return;
                }
                break;
            default:
                AdlibLogger.getInstance().debugAll(new AdlibLogger.LogArea[] {
                        AdlibLogger.LogArea.FULLSCREEN, AdlibLogger.LogArea.LREC, AdlibLogger.LogArea.BANNER }, "MRaid call back event not treated!");
            break;
            }
        } catch (NumberFormatException e) {
            AdlibLogger.getInstance().debugAll(new AdlibLogger.LogArea[] {
                    AdlibLogger.LogArea.FULLSCREEN, AdlibLogger.LogArea.LREC, AdlibLogger.LogArea.BANNER }, "MRaid call back with invalid number: " + e.getMessage());
            // Recycling before returning hands the unsent message back to the pool.
            msg.recycle();
            return;
        }
    	RequestDispatcher.getInstance().sendMessage(msg);
    }
    
    @JavascriptInterface
    public void log(String log, String caller) {
    	AdlibLogger.getInstance().debugAll(new AdlibLogger.LogArea[] {
    			AdlibLogger.LogArea.FULLSCREEN, AdlibLogger.LogArea.LREC, AdlibLogger.LogArea.BANNER }, "MRaid log: " + caller + ": " + log);
    }
    
    @JavascriptInterface
    public void setMraidProperties(String properties, boolean allowOrientationChange, boolean useCustomClose, int width, int height, boolean isModal) {
    	AdlibLogger.getInstance().debugAll(new AdlibLogger.LogArea[] {
    			AdlibLogger.LogArea.FULLSCREEN, AdlibLogger.LogArea.LREC, AdlibLogger.LogArea.BANNER }, "MRaid Properties: allowOrientationChange = " + allowOrientationChange + " forceOrientation = " + properties + " useCustomClose = " + useCustomClose
                + " width = " + width + " height = " + height + " isModal = " + isModal);
    	// Only the exact strings "none" (-1) and "landscape" (0) are recognised; null or any other
    	// value, such as "portrait", becomes 1.
    	int mraidOrientation = 0;
        if (ORIENTATION_NONE.equals(properties)) {
            mraidOrientation = -1;
        } else if (ORIENTATION_LANDSCAPE.equals(properties)) {
            mraidOrientation = 0;
        } else {
            mraidOrientation = 1;
        }
        Message msg = Message.obtain();
        msg.what = 2063;
        msg.obj = new OrientationProperties(mraidOrientation, allowOrientationChange, useCustomClose, width, height, isModal);
        RequestDispatcher.getInstance().sendMessage(msg);
    }
}
