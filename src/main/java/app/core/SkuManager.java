/*
 * Synchronized singleton that maps the app's package name to a BuildSku constant. init must run
 * before getSku, or the SKU stays null. A lookup walks the constants in declared order and matches
 * either a constant's exact package name or that name with ".dev" appended. It returns the first
 * match, or null when nothing matches.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

public class SkuManager {

    private static SkuManager sInstance;
    private BuildSku sku;

    private SkuManager() {
    }

    public static synchronized SkuManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkuManager();
        }
        return sInstance;
    }

    public synchronized void init(final Context context) {
        final String packageName = context.getPackageName();
        // Calling init again repeats the lookup and overwrites the stored SKU.
        sku = BuildSku.getBuildSkuByName(packageName);
        AppLogger.getInstance().info("Setting build SKU: " + sku);
    }

    public synchronized BuildSku getSku() {
        DebugChecksBase.check(BuildFlags.DEBUG && sku != null, "call init first!");
        return sku;
    }



    public enum BuildSku {
        TFVA("com.galvidex.textfree.call"),
        SYM("com.galvidex.smsfree"),
        TFA("com.galvidex.textfree"),
        TFPA("com.galvidex.ppa"),
        ROW("com.galvidex.unknown"),
        SL("com.sideline.phone.number");

        private String packageName;

        BuildSku(final String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        public static BuildSku getBuildSkuByName(final String packageName) {
            final boolean checks = BuildFlags.DEBUG && !TextUtils.isEmpty(packageName);
            DebugChecksBase.check(checks, "trying to find a buildSku with empty packageName");
            BuildSku result = null;
            final BuildSku[] buildSkus = values();
            for (BuildSku buildSkuItem : buildSkus) {
                // Example: "com.galvidex.smsfree.dev" fails the exact test for SYM but matches its
                // ".dev" form, so SYM is returned.
                if (buildSkuItem.getPackageName().equals(packageName) || (buildSkuItem.getPackageName() + ".dev").equals(packageName)) {
                    result = buildSkuItem;
                    break;
                }
            }
            Assertions.verify(BuildFlags.DEBUG && result != null, "cannot find BUILD SKU type for package: " + packageName);
            // Null when no constant matches, which getSku then hands back to callers.
            return result;
        }
    }
}
