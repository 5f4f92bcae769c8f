/*
 * Computes once, and caches in a static string, a hex bitmask showing which named mediation
 * adapters are present in another package's code. checkAdapters runs the check only while nothing
 * is cached and the name list is non-empty, with everything done under one lock; getStatus reads
 * the cached value. If that package or the adapter base class fails to load, "err" is cached
 * instead.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.Locale;

@Keep
public final class MediationAdapterChecker {


    private static final Object lock = new Object();


    /**
     * Null until the first computed check; once set, checkAdapters never recomputes it.
     */
    private static String status;


    public static String getStatus() {
        synchronized (lock) {
            return status;
        }
    }


    private static void computeStatus(Context context,
                                      String adapterNames,
                                      String adapterPackageName) {
        Class<?> mediationAdapterClass;
        ClassLoader adapterClassLoader;
        try {
            adapterClassLoader = context.createPackageContext(adapterPackageName,
                    Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY)
                    .getClassLoader();
            mediationAdapterClass = Class.forName(
                    "com.google.ads.mediation.MediationAdapter", false,
                    adapterClassLoader);
        } catch (Throwable ignore) {
            // "err" is cached as well, so a failed load is not retried.
            status = "err";
            return;
        }


        // Bit i is set when the i-th listed adapter is available.
        BigInteger bitmask = new BigInteger(new byte[1]);
        String[] adapterList = adapterNames.split(",");
        for (int i = 0; i < adapterList.length; i++) {
            if (AdGlobals.getAdapterSupport().hasAdapter(
                    adapterClassLoader,
                    mediationAdapterClass,
                    adapterList[i])) {
                // Example: for names "a,b,c" with only a and c present, bits 0 and 2 are set,
                // giving 5, which is formatted as "5"; if none are present the result is "0".
                bitmask = bitmask.setBit(i);
            }
        }
        status = String.format(Locale.US, "%X", bitmask);
    }


    public static String checkAdapters(Context context,
                                       String adapterNames,
                                       String adapterPackageName) {
        synchronized (lock) {
            if (status == null && !TextUtils.isEmpty(adapterNames)) {
                computeStatus(context, adapterNames, adapterPackageName);
            }
            return status;
        }
    }

}
