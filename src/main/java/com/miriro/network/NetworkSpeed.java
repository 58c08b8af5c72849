/*
 * Samples Android traffic counters on a java.util.Timer thread and turns the change since the
 * previous sample into bytes-per-second rates, for the whole device and for this app's uid, in
 * both directions. Callers call init with an Activity, register RefreshCallback listeners on any
 * of the four lists, then call start. Each tick runs showNetSpeed, which reads the counters,
 * divides the deltas by the elapsed milliseconds, keeps the new readings as the next baseline and
 * pushes each rate to its own list. stop cancels the task and the timer so that a later start
 * builds new ones, and callbacks run on the timer thread rather than the UI thread.
 */
package com.miriro.network;

import android.app.Activity;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeed {
    /**
     * Each of the four lists receives exactly one of the four rates that showNetSpeed computes per
     * tick.
     */
    private List<RefreshCallback> appDownloadCallbacks = new ArrayList<>();
    private List<RefreshCallback> appUploadCallbacks = new ArrayList<>();
    private List<RefreshCallback> totalDownloadCallbacks = new ArrayList<>();
    private List<RefreshCallback> totalUploadCallbacks = new ArrayList<>();
    private Activity mActivity;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * These hold the previous readings and time. showNetSpeed subtracts them from the new readings
     * and then overwrites them, so each rate covers only one tick.
     */
    private long mLastTotalRxBytes = 0;
    private long mLastTotalTxBytes = 0;
    private long mLastTotalAppRxBytes = 0;
    private long mLastTotalAppTxBytes = 0;
    private long mLastTimeStamp = 0;
    /**
     * A zero delay makes start(int) run the first sample immediately.
     */
    private final long DEFAULT_DELAY = 0;

    /**
     * Only the first non-null Activity is kept, and later calls are ignored. start(int) reads its
     * uid, so init must come before it, and showNetSpeed does nothing while this is null.
     */
    public void init(Activity activity) {
        if (mActivity == null) {
            mActivity = activity;
        }
    }

    /**
     * Seeds the byte baselines before scheduling so the first tick measures traffic since start.
     * refreshTime is the period in milliseconds, and a second call while the timer exists changes
     * nothing.
     */
    public void start(int refreshTime) {
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    showNetSpeed();
                }
            };
        }

        if (mTimer == null) {
            mLastTotalRxBytes = TrafficStats.getTotalRxBytes();
            mLastTotalTxBytes = TrafficStats.getTotalTxBytes();
            mLastTotalAppRxBytes = TrafficStats.getUidRxBytes(mActivity.getApplicationInfo().uid);
            mLastTotalAppTxBytes = TrafficStats.getUidTxBytes(mActivity.getApplicationInfo().uid);
            mTimer = new Timer();
            mTimer.schedule(mTask, DEFAULT_DELAY, refreshTime);
        }
    }

    /**
     * Same scheduling with an explicit first delay, but the baselines are not reseeded, so the
     * first deltas are measured from whatever the fields hold: zero before any run, or the
     * readings left by an earlier run.
     */
    public void start(int delay, int refreshTime) {
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    showNetSpeed();
                }
            };
        }

        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(mTask, delay, refreshTime);
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so both references are cleared and start
     * creates fresh ones.
     */
    public void stop() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Picks a unit by binary thresholds. For example, 512 gives "512B/s", and 1536 gives 1536/1024
     * = 1.5, so "1.50KB/s". Negative sizes and sizes of 1073741824 or more fall through every
     * branch and return an empty string.
     */
    public static String getFormatSpeed(long size) {
        String showSpeed = "";

        if (size >= 0 && size < 1024) {
            showSpeed = String.format(Locale.CHINA, "%dB/s", size);
        } else if (size >= 1024 && size < 1048576) {
            showSpeed = String.format(Locale.CHINA, "%.2fKB/s", (float) size / 1024);
        } else if (size >= 1048576 && size < 1073741824) {
            showSpeed = String.format(Locale.CHINA, "%.2fMB/s", (float) size / 1024 / 1024);
        }

        return showSpeed;
    }

    /**
     * The same callback may be added more than once and will then be called once per registration
     * on each tick.
     */
    public void addAppDownloadCallBack(RefreshCallback callback) {
        if (appDownloadCallbacks != null) {
            appDownloadCallbacks.add(callback);
        }
    }

    public void addAppUploadCallBack(RefreshCallback callback) {
        if (appUploadCallbacks != null) {
            appUploadCallbacks.add(callback);
        }
    }

    public void addTotalDownloadCallBack(RefreshCallback callback) {
        if (totalDownloadCallbacks != null) {
            totalDownloadCallbacks.add(callback);
        }
    }

    public void addTotalUploadCallBack(RefreshCallback callback) {
        if (totalUploadCallbacks != null) {
            totalUploadCallbacks.add(callback);
        }
    }

    private void showNetSpeed() {
        if (mActivity != null) {
            long nowTotalRxBytes = TrafficStats.getTotalRxBytes();
            long nowTotalTxBytes = TrafficStats.getTotalTxBytes();
            long nowTotalAppRxBytes = TrafficStats.getUidRxBytes(mActivity.getApplicationInfo().uid);
            long nowTotalAppTxBytes = TrafficStats.getUidTxBytes(mActivity.getApplicationInfo().uid);
            // An UNSUPPORTED result is turned into 0 so the sentinel is not subtracted as if it
            // were a byte count.
            nowTotalRxBytes = (nowTotalRxBytes == TrafficStats.UNSUPPORTED) ? 0 : nowTotalRxBytes;
            nowTotalTxBytes = (nowTotalTxBytes == TrafficStats.UNSUPPORTED) ? 0 : nowTotalTxBytes;
            nowTotalAppRxBytes = (nowTotalAppRxBytes == TrafficStats.UNSUPPORTED) ? 0 : nowTotalAppRxBytes;
            nowTotalAppTxBytes = (nowTotalAppTxBytes == TrafficStats.UNSUPPORTED) ? 0 : nowTotalAppTxBytes;
            long nowTimeStamp = System.currentTimeMillis();
            long interval = nowTimeStamp - mLastTimeStamp;
            // The * 1000 comes before the integer division. For example, 2500 bytes over 1000 ms
            // gives 2500 bytes/s.
            long totalRxSpeed = (nowTotalRxBytes - mLastTotalRxBytes) * 1000 / interval;
            long totalTxSpeed = (nowTotalTxBytes - mLastTotalTxBytes) * 1000 / interval;
            long appRxSpeed = (nowTotalAppRxBytes - mLastTotalAppRxBytes) * 1000 / interval;
            long appTxSpeed = (nowTotalAppTxBytes - mLastTotalAppTxBytes) * 1000 / interval;
            // The baselines are replaced only after all four speeds are computed from the old
            // values.
            mLastTimeStamp = nowTimeStamp;
            mLastTotalRxBytes = nowTotalRxBytes;
            mLastTotalTxBytes = nowTotalTxBytes;
            mLastTotalAppRxBytes = nowTotalAppRxBytes;
            mLastTotalAppTxBytes = nowTotalAppTxBytes;

            // Dispatch order each tick is total download, total upload, app download, app upload.
            for (RefreshCallback callback : totalDownloadCallbacks) {
                callback.reFresh(totalRxSpeed);
            }

            for (RefreshCallback callback : totalUploadCallbacks) {
                callback.reFresh(totalTxSpeed);
            }

            for (RefreshCallback callback : appDownloadCallbacks) {
                callback.reFresh(appRxSpeed);
            }

            for (RefreshCallback callback : appUploadCallbacks) {
                callback.reFresh(appTxSpeed);
            }
        }
    }

    /**
     * Receives a rate in bytes per second, which getFormatSpeed can turn into text.
     */
    public interface RefreshCallback {
        void reFresh(long speed);
    }
}
