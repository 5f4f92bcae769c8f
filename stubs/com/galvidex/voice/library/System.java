// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library): the codec CPU test, timing a speech-codec-like workload (per-frame LPC analysis) against real time.
package com.galvidex.voice.library;

public final class System {

    private static final int SAMPLE_RATE_HZ = 8000;
    private static final int FRAME_SAMPLES = 240;
    private static final int LPC_ORDER = 10;

    private System() {
    }

    /**
     * @return processing time divided by the audio's duration; below 1 is faster than real time
     */
    public static double runiLbcCpuTest(int samplesToRun) {
        final double[] frame = new double[FRAME_SAMPLES];
        final double[] r = new double[LPC_ORDER + 1];
        final double[] a = new double[LPC_ORDER + 1];
        double sink = 0;
        final long start = java.lang.System.nanoTime();
        for (int done = 0; done < samplesToRun; done += FRAME_SAMPLES) {
            for (int i = 0; i < FRAME_SAMPLES; i++) {
                frame[i] = Math.sin((done + i) * 0.05) * 1000 + ((done + i) * 7919 % 97);
            }
            for (int k = 0; k <= LPC_ORDER; k++) {
                double sum = 0;
                for (int i = k; i < FRAME_SAMPLES; i++) {
                    sum += frame[i] * frame[i - k];
                }
                r[k] = sum;
            }
            // Levinson-Durbin recursion
            double err = r[0] == 0 ? 1 : r[0];
            a[0] = 1;
            for (int i = 1; i <= LPC_ORDER; i++) {
                double acc = r[i];
                for (int j = 1; j < i; j++) {
                    acc -= a[j] * r[i - j];
                }
                double k = acc / err;
                a[i] = k;
                for (int j = 1; j <= i / 2; j++) {
                    double t = a[j];
                    a[j] -= k * a[i - j];
                    if (j != i - j) {
                        a[i - j] -= k * t;
                    }
                }
                err *= (1 - k * k);
            }
            sink += a[LPC_ORDER];
        }
        final double elapsedSeconds = (java.lang.System.nanoTime() - start) / 1e9 + (sink == Double.MAX_VALUE ? 1 : 0);
        final double audioSeconds = (double) samplesToRun / SAMPLE_RATE_HZ;
        return audioSeconds > 0 ? elapsedSeconds / audioSeconds : 0;
    }
}
