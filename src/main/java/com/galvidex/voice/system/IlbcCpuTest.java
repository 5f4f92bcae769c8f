/*
 * Decides when to benchmark iLbc encoding speed, runs the benchmark when asked, and turns the
 * result into codec and echo-cancellation settings. A caller first checks shouldRunTest, which
 * compares the stored app version and last run date against values captured at construction.
 * runTest then runs up to three native trials, keeps the highest ratio and divides it by 15. It
 * saves that value to a private JSON file and pushes derived flags into DeviceSettings and the
 * preference manager. runTest also stores the run date and version, so shouldRunTest returns false
 * afterwards until the version changes or ten days pass.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.os.Build;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsParseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class IlbcCpuTest {
    private final static String TAG = "IlbcCpuTest";
    /**
     * Passed as the sample count to each native trial; at most three trials run per test.
     */
    private static final int ILBC_TEST_SAMPLES_TO_RUN = 10000;
    private static final int ILBC_TEST_TRIAL_COUNT = 3;

    // Divisor applied to the highest measured ratio before it is stored and compared to the thresholds
    private static final int ILBC_TEST_FLOATING_POINT_RESCALE = 15;

    private static final long MS_PER_DAY = 24L * 60 * 60 * 1000L;
    /**
     * Ten days, 864,000,000 ms; shouldRunTest asks for a new test once more than this has passed
     * since the stored run date.
     */
    private static final long DEFAULT_CPU_TEST_INTERVAL_MS = 10L * MS_PER_DAY;
    private static final String CPU_PERFORMANCE_METRIC_FILENAME = "IlbcRealtimeRatio.txt";
    private static final String CPU_PERFORMANCE_METRIC_KEY = "IlbcRealtimeRatio";
    private static final String CPU_PERFORMANCE_FILE_READER_ENCODING = "UTF-8"; // required encoding for org.json
    private static final int CPU_PERFORMANCE_FILE_READER_BUFFER_BYTES = 1000;
    /**
     * Static, so constructing another instance replaces the context and settings seen by every
     * instance.
     */
    private static Context mContext;
    private static DeviceSettings mSettings;
    private VersionInfo mVersionInfo;
    private String mVersionName;
    /**
     * Captured once at construction; shouldRunTest compares against it and runTest stores it as
     * the run date, so both use the same instant however long the instance lives.
     */
    private long mCurrentTimeMs;
    private PTAPILoggerDecorator mLogger;

    public IlbcCpuTest(Context context, DeviceSettings settings) {
        mContext        = context;
        mSettings       = settings;

        mVersionName    = new VersionInfo(mContext).getVersionName();
        mCurrentTimeMs  = new Date().getTime();
        mLogger         = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), IlbcCpuTest.class.getSimpleName() + " : ");
    }

    /**
     * Returns true when the stored version string differs from the current one, or else when the
     * gap exceeds the interval; a last run 11 days before construction gives 950,400,000 ms >
     * 864,000,000, so true.
     */
    public boolean shouldRunTest() {
        String  lastSeenVersion = mSettings.getStringSetting("cpuTestLastSeenVersion");

        if (lastSeenVersion.compareTo(mVersionName) != 0) {
            mLogger.log(Level.INFO, "RunILbcCpuTest: Version change current: " + mVersionName + " last " + lastSeenVersion + ".");
            return true;
        }

        long    lastRunDateMs = mSettings.getLongSetting("cpuTestLastRunDate");

        if (mCurrentTimeMs - lastRunDateMs > DEFAULT_CPU_TEST_INTERVAL_MS) {
            mLogger.log(Level.INFO, "RunILbcCpuTest: Last rundate interval. current: " + Long.toString(mCurrentTimeMs) + " last " + Long.toString(lastRunDateMs));
            return true;
        }

        mLogger.log(Level.INFO, "RunILbcCpuTest: Not required.");
        return false;
    }


    public void runTest() throws SettingsParseException {
        // Hard ("suggest") a GC run to allocate a clear swatch of memory
        System.gc();

        String results = "RunILbcCpuTest, ratioToRealtime: ";
        double highestRun = 0.0;

        results += " threshold: " + Integer.toString(mSettings.getIlbcRealtimeRatioThreshold()) + " results: ";

        // On API level 8 and below no trials run and the ratio is fixed at 1.0, which becomes
        // about 0.067 after rescaling.
        if (Build.VERSION.SDK_INT > 8) {

            // Trials repeat until one returns below 1 or three have run; for example, 1.2 then 0.9
            // stops after two trials with highestRun 1.2.
            for (int i = 0; i < ILBC_TEST_TRIAL_COUNT; ++i) {
                // Ratio of processing time to realtime; smaller is better
                double ratioToRealtime = com.galvidex.voice.library.System.runiLbcCpuTest(ILBC_TEST_SAMPLES_TO_RUN);
                results += ratioToRealtime + ", ";
                if (highestRun < ratioToRealtime) {
                    highestRun = ratioToRealtime;
                }

                // stop further trials as soon as one run is faster than realtime
                if (ratioToRealtime < 1) {
                    break;
                }
            }
        } else {
            // Older API levels are treated as running at realtime
            highestRun = 1.0;
        }

        // Rescale the ratio by the rescale factor
        highestRun = highestRun / ILBC_TEST_FLOATING_POINT_RESCALE;
        // Continuing the example, 1.2 / 15 gives 0.08, the value saved and compared below.
        results += " => " + highestRun;

        // Write failures are logged inside the helper and do not stop the settings updates that
        // follow.
        writeJsonValueToFile(CPU_PERFORMANCE_METRIC_FILENAME, CPU_PERFORMANCE_METRIC_KEY, highestRun);

        // Determine if we need to set the lowerCostCodec flag based on whether we will be able to run iLbc in reasonable time
        boolean needLowestCostCodec = highestRun < mSettings.getIlbcRealtimeRatioThreshold();

        if (needLowestCostCodec) {
            results = results + ", useLowestCostCodec";
        } else {
            results = results + ", iLbc OK";
        }

        // The flag is set on DeviceSettings and also passed straight into the device preferences.
        mSettings.setParameterByName("useLowestCostCodec", needLowestCostCodec);
        PTAPIPreferenceManager PrefManager = PTAPIPreferenceManager.getInstance(mContext);
        PrefManager.updateDevicePreferencesFromAudioSettings(mContext, needLowestCostCodec);

        // Determine if we need to set the isWebRtcAecNSRequired flag based on whether we will be able to run WebRtcAec + Ns
        boolean isWebrtcAecAndNsRequired = highestRun > mSettings.getAecNSRealtimeRatioThreshold();

        // True only when the rescaled ratio is strictly above the AEC/NS threshold; an equal value
        // counts as not supported.
        if (isWebrtcAecAndNsRequired) {
            results = results + ", WebRtc AEC and NS supported";
        } else {
            results = results + ", WebRtc AEC and NS not supported";
            // If this device isn't powerful enough, disable noise suppression and use the simple Aec
            mSettings.setParameterByName("useNs", isWebrtcAecAndNsRequired);
            mSettings.setParameterByName("getAecType", "simple");
        }

        PTAPIPreferenceManager pttapiManager = PTAPIPreferenceManager.getInstance(mContext);
        pttapiManager.updateAecNSDevicePreferencesFromAudioSettings(mContext, isWebrtcAecAndNsRequired);

        // Saving the run date and version here is what makes shouldRunTest return false on the
        // next check.
        mSettings.setParameterByName("cpuTestLastRunDate", mCurrentTimeMs);
        mSettings.setParameterByName("cpuTestLastSeenVersion", mVersionName);

        PTAPIPreferenceManager PrefManager2 = PTAPIPreferenceManager.getInstance(mContext);
        // Runs after all the setParameterByName calls above, so the preferences are built from the
        // final settings.
        PrefManager2.updatePreferencesFromAudioSettings(mContext, mSettings);

        mLogger.log(Level.INFO, results);
    }

    /**
     * Returns the rescaled ratio saved by the last runTest, or 0.0 when the file is missing or
     * unreadable.
     */
    double getLastiLbcCpuTestRatio() {
        final double lastRatio = readJsonValueFromFile(CPU_PERFORMANCE_METRIC_FILENAME, CPU_PERFORMANCE_METRIC_KEY);
        return lastRatio;
    }

    /**
     * Writes a one-key JSON object such as {"IlbcRealtimeRatio":0.08} to app-private storage;
     * MODE_PRIVATE replaces any earlier file. IO and JSON errors are logged, not thrown.
     */
    private void writeJsonValueToFile(final String fileName, final String metricName, final double ratio) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(metricName, ratio);

            FileOutputStream fileOutputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            try {
                bufferedOutputStream.write(JSONObjectInstrumentation.toString(jsonObject).getBytes(), 0,
                        JSONObjectInstrumentation.toString(jsonObject).length());
            } finally {
                // Closing in finally also closes the underlying file stream, even if the write
                // throws.
                bufferedOutputStream.close();
            }
        } catch (IOException ioe) {
            mLogger.log(Level.INFO, "could not persist CPU metric - exception: " + ioe);
        } catch (JSONException je) {
            mLogger.log(Level.INFO, "could not persist CPU metric - exception: " + je);
        }
    }

    /**
     * Reads the whole file as UTF-8 in chunks of 1000 chars, parses it as JSON and returns the
     * named value as a double.
     */
    private double readJsonValueFromFile(final String fileName, final String metricName) {
        try {
            FileInputStream fileInputStream = mContext.openFileInput(fileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);

            char[] readStream = new char[CPU_PERFORMANCE_FILE_READER_BUFFER_BYTES];
            StringBuilder cpuTestLog = new StringBuilder();

            Reader reader = new InputStreamReader(bufferedInputStream, CPU_PERFORMANCE_FILE_READER_ENCODING);

            try {
                int nRead;
                do {
                    int readLength = readStream.length;
                    nRead = reader.read(readStream, 0, readLength);
                    if (nRead > 0) {
                        cpuTestLog.append(readStream, 0, nRead);
                    }
                } while (nRead >= 0);
            } finally {
                reader.close();
            }

            JSONObject jsonObject = JSONObjectInstrumentation.init(cpuTestLog.toString());
            // getDouble throws JSONException when the key is absent or not numeric, which falls
            // through to the 0.0 return.
            return jsonObject.getDouble(metricName);
        } catch (IOException ioe) {
            mLogger.log(Level.INFO, "could not read CPU metric - exception: " + ioe);
        } catch (JSONException je) {
            mLogger.log(Level.INFO, "could not read CPU metric - exception: " + je);
        }

        // return a 0.0 if there's a problem and the read failed
        return 0.0;
    }
}
