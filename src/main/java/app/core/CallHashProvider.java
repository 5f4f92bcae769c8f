/*
 * Supplies the stored call hash and builds versioned call-hash strings for AuthManager. Each
 * builder joins three parts in a fixed order. The first is a string-resource prefix. The second is
 * a hash from PTAPICallAsync.getCallHash, or an emulator key when emulatorMode was set at
 * construction. The third is a suffix read by reflection from an annotation on an
 * AnnotationHolders field. Any failure along the way, checked or not, leaves through rethrow
 * without being wrapped.
 */
package app.core;

import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.voice.client.PTAPICallAsync;

import java.lang.annotation.Annotation;

@SuppressWarnings("SpellCheckingInspection")
public class CallHashProvider extends AuthManager {

    /**
     * Read once in the constructor. When true, every builder takes its hash from getEmulatorKey
     * instead of PTAPICallAsync.
     */
    boolean emulatorMode;

    /**
     * Only decodeKey reads this. Callers here pass lengthSeed 0, which makes the loop return
     * before any element is read.
     */
    private static final byte[] encodedKey = new byte[]{126, -4, 47, -111};

    static {
        if (!TextUtils.isEmpty("")) {
            throw new RuntimeException("The config that should not exist, does exist!");
        }
    }

    /**
     * The emulator flag is captured once, so a later config change does not affect an existing
     * instance.
     */
    public CallHashProvider() {
        emulatorMode = AppConfig.ContentValuesHelper.isEnabled();
    }

    @Override
    public String getStoredCallHash() {
        return Preferences.User.getCallHash();
    }

    @Override
    public void setStoredCallHash(String callHash) {
        Preferences.User.setCallHash(callHash);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * Default recipe: the call_hash_11 resource, the hash for the decodeKey value with valueSeed
     * 0, and the suffix from the S7 annotation on AnnotationHolders.callHash11.
     */
    @Override
    @SuppressWarnings("unchecked")
    public String getCallHashWithSuffix() {
        try {
            String prefix = PingerApplication.getInstance().getString(com.galvidex.ppa.R.string.call_hash_11);
            String callHash = emulatorMode
                    ? getEmulatorKey(0)
                    : PTAPICallAsync.getCallHash(decodeKey((short) 0, (byte) 0, 0).intern());
            Annotation annotation = AnnotationHolders.callHash11
                    .getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.common.net.S7"));
            String suffix;
            // Method.invoke wraps whatever the accessor throws in InvocationTargetException, so
            // the cause is what reaches the outer catch.
            try {
                suffix = (String) Class.forName("com.galvidex.common.net.S7").getMethod("a", (Class<?>[]) null)
                        .invoke(annotation, (Object[]) null);
            } catch (Throwable e) {
                // Unwrap the exception raised by the annotation accessor
                throw e.getCause();
            }
            // The order is fixed: prefix, then hash, then suffix.
            return prefix + callHash + suffix;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Version 11 uses call_hash_26, the fixed getCallHash key "21", emulator key index 2 and
     * annotation S9. Every other version uses call_hash_32, decodeKey with valueSeed 1, emulator
     * key index 1 and annotation S2.
     */
    @Override
    @SuppressWarnings("unchecked")
    public String getCallHashVariant(int version) {
        try {
            if (version == 11) {
                String prefix = PingerApplication.getInstance().getString(com.galvidex.ppa.R.string.call_hash_26);
                String callHash = emulatorMode ? getEmulatorKey(2) : PTAPICallAsync.getCallHash("21");
                Annotation annotation = AnnotationHolders.callHash26
                        .getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.common.net.S9"));
                String suffix;
                try {
                    suffix = (String) Class.forName("com.galvidex.common.net.S9").getMethod("a", (Class<?>[]) null)
                            .invoke(annotation, (Object[]) null);
                } catch (Throwable e) {
                    // Unwraps the InvocationTargetException so the outer catch rethrows the
                    // accessor's own error.
                    throw e.getCause();
                }
                return prefix + callHash + suffix;
            } else {
                String prefix = PingerApplication.getInstance().getString(com.galvidex.ppa.R.string.call_hash_32);
                String callHash = emulatorMode
                        ? getEmulatorKey(1)
                        : PTAPICallAsync.getCallHash(decodeKey((short) 0, (byte) 1, 0).intern());
                Annotation annotation = AnnotationHolders.callHash32
                        .getAnnotation((Class<? extends Annotation>) Class.forName("com.galvidex.common.net.S2"));
                String suffix;
                try {
                    suffix = (String) Class.forName("com.galvidex.common.net.S2").getMethod("a", (Class<?>[]) null)
                            .invoke(annotation, (Object[]) null);
                } catch (Throwable e) {
                    // Same unwrapping as in the version 11 branch.
                    throw e.getCause();
                }
                return prefix + callHash + suffix;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The builders request index 0, 1 or 2, one per recipe.
     */
    private String getEmulatorKey(int index) {
        String nativeValue = TextUtils.split("", ",")[index];
        AssertHelper.check(BuildFlags.debug && !TextUtils.isEmpty(nativeValue), "missing the emulator key for index: " + index);
        return nativeValue;
    }

    /**
     * Builds a string from a running value: the first char is the starting value, and each later
     * char subtracts the next encodedKey byte, beginning after index 3 - 4*indexSeed. With
     * lengthSeed 0, as passed here, length is 1 and last is 0, so one char is written and the
     * method returns.
     */
    private static String decodeKey(short indexSeed, byte valueSeed, int lengthSeed) {
        int length = 1 - lengthSeed * 4;
        int index = 3 - indexSeed * 4;
        int position = 0;
        int value = 55 - valueSeed * 5;
        byte[] source = encodedKey;
        byte[] result = new byte[length];
        int last = length - 1;
        if (source == null) {
            value = last + -value;
        }
        while (true) {
            result[position] = (byte) value;
            if (position++ == last) {
                // This constructor with hibyte 0 maps each byte b to the char (b & 0xFF), so
                // negative bytes become chars 0x80 to 0xFF.
                return new String(result, 0);
            }
            index++;
            value += -source[index];
        }
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw rethrow(t) and satisfy the
        // compiler.
        throw (T) thrown;
    }

}
