// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library): CPU family and features as the NDK's cpu-features reports them, read from the ABI and /proc/cpuinfo.
package com.galvidex.voice.library;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class CpuFeatures {

    private static final int FAMILY_UNKNOWN = 0;
    private static final int FAMILY_ARM = 1;
    private static final int FAMILY_X86 = 2;
    private static final int FAMILY_MIPS = 3;
    private static final int FAMILY_ARM64 = 4;

    private static final int ARM_FEATURE_NEON = 1 << 2;

    private CpuFeatures() {
    }

    public static int getCpuFamily() {
        String abi = Build.CPU_ABI != null ? Build.CPU_ABI : "";
        if (abi.startsWith("arm64")) {
            return FAMILY_ARM64;
        } else if (abi.startsWith("arm")) {
            return FAMILY_ARM;
        } else if (abi.startsWith("x86")) {
            return FAMILY_X86;
        } else if (abi.startsWith("mips")) {
            return FAMILY_MIPS;
        }
        return FAMILY_UNKNOWN;
    }

    /**
     * Only the NEON bit is ever set here, and the CPU family is not checked. The NDK's
     * android_getCpuFeatures also reports other ARM bits, and on arm64 it gives its own ASIMD
     * bits.
     */
    public static int getCpuFeatures() {
        return cpuInfoHasFlag("neon") || cpuInfoHasFlag("asimd") ? ARM_FEATURE_NEON : 0;
    }

    public static boolean hasNeon() {
        return (getCpuFeatures() & ARM_FEATURE_NEON) != 0;
    }

    private static boolean cpuInfoHasFlag(String flag) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase();
                if ((lower.startsWith("features") || lower.startsWith("flags")) && (" " + lower + " ").contains(" " + flag + " ")) {
                    return true;
                }
            }
        } catch (IOException e) {
            // no cpuinfo: no flags
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        return false;
    }
}
