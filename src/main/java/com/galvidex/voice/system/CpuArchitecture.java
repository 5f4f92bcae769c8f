package com.galvidex.voice.system;

/**
 * Which native code variant the CPU can run.
 */
public enum CpuArchitecture {
    ARM_DEFAULT,
    ARM_WITH_NEON
}
