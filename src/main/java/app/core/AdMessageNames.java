/*
 * Turns numeric result and event codes carried by Android Message objects into readable names for
 * logging. init() builds two static lookup tables. One holds zero and the negative error codes,
 * the other holds event codes in the two-thousands. The describe methods read these tables, so
 * init() must run before either of them or the null map throws a NullPointerException.
 * isErrorMessage needs no table: it only tests the sign of arg1.
 */
package app.core;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class AdMessageNames {
	/**
	 * Keyed by result codes from 0 down to -9; null until init() runs.
	 */
	private static Map<Integer, String> errorNames;
	/**
	 * Keyed by message what codes; null until init() runs.
	 */
	private static Map<Integer, String> eventNames;
	
	/**
	 * A message counts as an error only when arg1 is negative, matching the error table's codes;
	 * arg1 of 0, which the table names success, or any positive value returns false.
	 */
	public static boolean isErrorMessage(Message message) {
		boolean isError = false;
		
		if (message.arg1 < 0){
			isError = true;
		}
		
		return isError;
	}
	
	/**
	 * Returns the table name or, for a code not in the table, a fallback such as "Unknown (-12)"
	 * built from the code itself, so the result is never null.
	 */
	public static String describeError(int errorCode) {
		String name = null;
		
		if (errorNames.containsKey(errorCode)) {
			name = errorNames.get(errorCode);
		} else {
			name = "Unknown (" + errorCode + ")";
		}
		
		return name;
	}
	
	/**
	 * Same lookup as describeError but against eventNames; the argument is an event code, and
	 * 2002, which has no entry, yields "Unknown (2002)".
	 */
	public static String describeEvent(int errorCode) {
		String name = null;
		
		if (eventNames.containsKey(errorCode)) {
			name = eventNames.get(errorCode);
		} else {
			name = "Unknown (" + errorCode + ")";
		}
		
		return name;
	}
	
	/**
	 * Builds both tables from scratch, so calling it again discards the old maps; entries are not
	 * in numeric order, which does not matter for a HashMap lookup, and a repeated key would keep
	 * only its last put.
	 */
	public static void init() {
		errorNames = new HashMap<Integer, String>();
		errorNames.put(0, "Success");
		errorNames.put(-1, "General Error");
		errorNames.put(-2, "Generic IO Error");
		errorNames.put(-3, "Server Unreachable");
		errorNames.put(-4, "Invalid Response Error");
		errorNames.put(-5, "Handle Error");
		errorNames.put(-6, "Server Error");
		errorNames.put(-7, "System Error");
		errorNames.put(-8, "Authorization Error");
		errorNames.put(-9, "Request Cancelled");
		
		eventNames = new HashMap<Integer, String>();
		eventNames.put(2004, "Adserver Connect");
		eventNames.put(2005, "Default Ad Request");
		eventNames.put(2007, "ATT Ad");
		eventNames.put(2008, "Report Click");
		eventNames.put(2009, "Report Impression");
		eventNames.put(2010, "Latency");
		eventNames.put(2011, "Get Hide Ads");
		eventNames.put(2013, "attach ad");
		eventNames.put(2015, "nexage ad");
		eventNames.put(2020, "smaato");
		eventNames.put(2029, "millennial failed");
		eventNames.put(2030, "show ad");
		eventNames.put(2031, "ad timeout");
		eventNames.put(2032, "force get ad");
		eventNames.put(2026, "load fs ad timeout");
		eventNames.put(2025, "show fsa spinner");
		eventNames.put(2033, "ad manager initialized");
		eventNames.put(2035, "on time pending");
		eventNames.put(2036, "ad expand");
		eventNames.put(2037, "ad close");
		eventNames.put(2038, "switch screen");
		eventNames.put(2039, "min time");
		eventNames.put(2040, "max time");
		eventNames.put(2041, "on time");
		eventNames.put(2042, "on idle");
		eventNames.put(2044, "ai match");
		eventNames.put(2045, "open");
		eventNames.put(2027, "default ad");
		eventNames.put(2047, "refresh ad");
		eventNames.put(2048, "verve");
		eventNames.put(2051, "inneractive");
		eventNames.put(2053, "openx");
		eventNames.put(2054, "millenial ad succes");
		eventNames.put(2055, "millenial ad failure");
		eventNames.put(2056, "millenial ad tap");
		eventNames.put(2062, "AdManager reset");
		eventNames.put(2065, "Resize Ad");
		eventNames.put(2066, "Store Picture");
		eventNames.put(2067, "Create Calendar Event");
		eventNames.put(2068, "Play Video");
		eventNames.put(2069, "Save Image");
		eventNames.put(2074, "TripleLift Native Ad");
		eventNames.put(2075, "AiMatch Native Ad");
		eventNames.put(2077, "Get Url Request");
		eventNames.put(2078, "Get Ad Request");
		eventNames.put(2079, "Check ad network limit");
		eventNames.put(2080, "Check screen limit");
		eventNames.put(2081, "Create ad network limit");
		eventNames.put(2082, "InMobi Native Ad");
		eventNames.put(2083, "Location changed");
		eventNames.put(2084, "rubicon ad");
		eventNames.put(2085, "googleAdExchange ad tap");
		eventNames.put(2086, "Video reward fetched");
		eventNames.put(2087, "Get Keywords");
		eventNames.put(2088, "aiMatch Redirect");
		eventNames.put(2089, "OpenX Native Ad");
		eventNames.put(2090, "AdColony inFeed lrec tap");
		eventNames.put(2091, "Inneractive inFeed lrec tap");
		eventNames.put(2093, "Full screen ad fetched");
		eventNames.put(2094, "flurry-api");
		eventNames.put(2095, "flurry-api native");
		eventNames.put(2096, "tapjoy-offerwall");
		eventNames.put(2097, "tapjoy-offerwall native");
		eventNames.put(2098, "xad");
		eventNames.put(2099, "jiwire");
		eventNames.put(2100, "outbrain");
		eventNames.put(2101, "vdopia-vast");
		eventNames.put(2102, "aerserv-vast ad");
		eventNames.put(2103, "TripleLift Ad");
		eventNames.put(2104, "Hide Ads Updated");
		eventNames.put(2105, "Banner ad fetched");
		eventNames.put(2106, "Lrec ad fetched");
		eventNames.put(2107, "Video finished");
		eventNames.put(2108, "AdViewRate Request");
		eventNames.put(2109, "Inneractive VAST");
		eventNames.put(2110, "Vast redirect URL");
		eventNames.put(2111, "Request limit check");
		eventNames.put(2112, "InMobi VAST Ad");
		eventNames.put(2113, "Skip current ad");
		eventNames.put(2114, "xad-vast ad");
		eventNames.put(2115, "Inneractive Native");
		eventNames.put(2116, "Aerserv Request");
	}

}
