/*
 * Samples this process's CPU usage and memory figures on a background looper once per second and
 * caches the latest values for the getters to return. startMonitor posts a self-reposting
 * runnable; each tick reads the process stat file for CPU ticks and refreshes memory info on a
 * slower cadence. The first tick after a start or stop only records a baseline and reports 0.
 * stopMonitor cancels pending ticks, clears the running total and closes the stat file, so a later
 * start begins from a new baseline.
 */
package com.torbenix.ejoysdk.apmhelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EjoyCpuMonitorCore {
    private static final String TAG = "CpuMonitorCore";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private Handler mMainHandler = new Handler(Looper.getMainLooper()); //主线程的handler
    private Handler mCpuHandler = new Handler(EjoyThreadHelper.getBackgroundLooper());
    public Long mLastCpuGetTime;
    private static final int TIME_GET_CPU = 1000;
    private Long mLastAppCpuTime;
    private RandomAccessFile mAppStatFile;
    private float mTotalRate;
    private float mMaxRate;
    private boolean monitorEnable = false;
    private float currentCpuRate = 0.0f;
    private float currentAvgCpuRate = 0.0f;
    private long mMonitorStartTime;
    private Context mContext;
    private Map<String, Number> currentMemInfo = new HashMap<>();
    //计次,用于计算内存数值更新频率
    private int inc_timeInterval = 0;

    /**
     * Each run re-posts itself 1000 ms later, so sampling continues until stopMonitor removes the
     * handler's callbacks.
     */
    private final Runnable mGetCpuRunnable = new Runnable() {
        @Override
        public void run() {
            executeCpuAndMemData();
            mCpuHandler.postDelayed(this, TIME_GET_CPU);
        }
    };

    private void executeCpuAndMemData() {
        float cpuRate = getCPUData();
        //取两位
        cpuRate = (float) (Math.round(cpuRate * 100.0) / 100.0);
        mTotalRate += cpuRate;
        if (cpuRate > mMaxRate) {
            mMaxRate = cpuRate;
        }
        currentCpuRate = cpuRate;
        if (CPU_COUNT == 0) {
            currentAvgCpuRate = currentCpuRate;
        } else {
            // Spreads the rate over all cores, e.g. 150% on 8 cores gives 18.75.
            currentAvgCpuRate = currentCpuRate / CPU_COUNT;
        }
        //获取MemInfo
        //inc_timeInterval == 0 : 首次执行时获取完整内存信息,避免内存信息为空
        if ((inc_timeInterval % 5 == 0)) {
            // Full memory info is taken on the first tick (counter 0) and again once the counter
            // passes 300. The counter is then reset to 1 and the increment below is skipped.
            // Between full refreshes, only every fifth tick (5, 10 … 300) updates the memory
            // values.
            if (inc_timeInterval > 300 || inc_timeInterval == 0) {
                mergeMemoryInfo(true);
                inc_timeInterval = 1;
                return;
            } else {
                mergeMemoryInfo(false);
            }
        }
        inc_timeInterval++;
    }

    //CPU获取方法
    private float getCPUData() {
        float rate = 0.0f;
        try {
            if (mAppStatFile == null) {
                mAppStatFile = new RandomAccessFile("/proc/" + Process.myPid() + "/stat", "r");
            } else {
                mAppStatFile.seek(0L);
            }
            String procStatString = mAppStatFile.readLine();
            String[] procStats = procStatString.split(" ");
            // Indices 13 and 14 are the process's user and system CPU times in clock ticks.
            long appCpuTime = Long.parseLong(procStats[13]) + Long.parseLong(procStats[14]);

            if (mLastAppCpuTime == null) { //没有previous值，先赋值
                mLastAppCpuTime = appCpuTime;
                mLastCpuGetTime = new Date().getTime();
                return rate;
            }

            long curTime = new Date().getTime();
            long timeInterval = curTime - mLastCpuGetTime;

            //通过differOfSec * 10 算差时 * 1000ms
            rate = (float) ((appCpuTime - mLastAppCpuTime) * 10.0f / timeInterval * 100.0);
            mLastCpuGetTime = curTime;
            mLastAppCpuTime = appCpuTime;
        } catch (Exception e) {
            LogUtil.e(TAG, "getCPUData fail: " + e.toString());
        }
        return rate;
    }

    //追加RSS信息
    private void mergeMemoryInfo(boolean getTotalMem) {
        try {
            // Before Android Q every refresh replaces the whole map; on Q and later, only a full
            // refresh does, and other ticks just update VmRSS.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || getTotalMem) {
                currentMemInfo = getMemoryInfo();
            }
            long rss = getAppTotalRSSMemory();
            // VmRSS is read in kB and stored in bytes.
            currentMemInfo.put("VmRSS", rss * 1024);
        } catch (Throwable e) {
        }
    }

    public long getAppTotalRSSMemory() {
        long TotalRSSMemory = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/self/status")), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(":");
                if (args.length >= 2 && args[0].equals("VmRSS")) {
                    String regEx = "[^0-9]";
                    // Strips every non-digit from the value, e.g. "  123456 kB" becomes 123456.
                    // The result is 0 if the line is absent or any read or parse fails.
                    TotalRSSMemory = Long.parseLong(Pattern.compile(regEx).matcher(args[1]).replaceAll("").trim());
                    break;
                }
            }
            reader.close();
            return TotalRSSMemory;
        } catch (Exception e) {
        }
        return 0;
    }

    public int getAverageRate() {
        // Adds one second so the divisor is never zero, e.g. 2.5 s elapsed gives 3.
        int currentTime = (int) ((System.currentTimeMillis() - mMonitorStartTime) / 1000) + 1;
        float average = mTotalRate / currentTime;
        return Math.round(average);
    }

    public float getCurrentCpuAvgRate() {
        return currentAvgCpuRate;
    }

    public int getCurrentCpuCore() {
        return CPU_COUNT;
    }

    public float getCurrentCpuRate() {
        return currentCpuRate;
    }

    public Map<String, Number> getCurrentMemInfo() {
        return currentMemInfo;
    }

    public Map<String, Number> getMemoryInfo() {
        Map<String, Number> memInfoMap = new HashMap<>();
        try {
            // PSS and heap figures arrive in kB and are stored in bytes; the low-memory flag is
            // stored as 1 or 0. A failure returns whatever keys were already filled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (mContext == null) {
                    mContext = EjoySDK.getInstance().getCtx();
                }
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(info);
                long total = info.totalMem;
                long threshold = info.threshold;
                long free = info.availMem;
                boolean isLowMemory = info.lowMemory;
                memInfoMap.put("total", total);
                memInfoMap.put("free", free);
                memInfoMap.put("threshold", threshold);
                memInfoMap.put("isLowMemory", isLowMemory ? 1 : 0);
                Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{Process.myPid()});
                if (memoryInfoArray.length > 0) {
                    Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
                    long dalvikPss = 1L * memoryInfo.dalvikPss * 1024;
                    long appPss = 1L * memoryInfo.getTotalPss() * 1024;
                    memInfoMap.put("dalvikPSS", dalvikPss);
                    memInfoMap.put("appPSS", appPss);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String javaHeap = memoryInfo.getMemoryStat("summary.java-heap");
                        try {
                            // An unparsable heap stat is logged and its key omitted.
                            long javaHeapLong = Long.parseLong(javaHeap) * 1024;
                            memInfoMap.put("javaHeap", javaHeapLong);
                        } catch (NumberFormatException e) {
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return memInfoMap;
    }

    public boolean getMonitorEnable() {
        return monitorEnable;
    }

    void release() {
        //清除炸弹
        stopMonitor();
    }

    public void startMonitor() {
        // The start time is reset even while already running, but the running total is not, so the
        // average is measured against the new start.
        mMonitorStartTime = System.currentTimeMillis();
        if (!monitorEnable) {
            mCpuHandler.post(mGetCpuRunnable);
            monitorEnable = true;
        }
    }

    public void stopMonitor() {
        if (monitorEnable) {
            mTotalRate = 0;
            mMainHandler.removeCallbacksAndMessages(null);
            mCpuHandler.removeCallbacksAndMessages(null);
            // The next start records a new baseline from a newly opened stat file.
            mLastAppCpuTime = null;
            try {
                if (mAppStatFile != null) {
                    mAppStatFile.close();
                }
            } catch (IOException e) {
            }
            mAppStatFile = null;
            monitorEnable = false;
        }
    }


}
