/*
 * Holds the CPU figures of one sample in public fields filled by the caller, and writes each field
 * into a JSON object under a key of the same name.
 */
package com.lanrovan.android.monitorsdk.performance.stat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CPU figures of the latest sample (percent values), sent as "cpuState".
 */
public class CpuStat {
    public float cpuLoad;
    public int sysCpu;
    public int avgSysCpu;
    public int pidCpu;
    public int avgPidCpu;
    public int avgIoWaitSum;
    public int ioWaitCountDelta;
    public int peakPidCpu;
    public int peakSysCpu;
    public float avgPerCpu;
    public boolean overloaded;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The float fields are passed as double, which can show extra digits: 0.1f becomes
        // 0.10000000149011612.
        json.put("cpuLoad", (double) cpuLoad);
        json.put("sysCpu", sysCpu);
        json.put("avgSysCpu", avgSysCpu);
        json.put("pidCpu", pidCpu);
        json.put("avgPidCpu", avgPidCpu);
        json.put("avgIoWaitSum", avgIoWaitSum);
        json.put("ioWaitCountDelta", ioWaitCountDelta);
        json.put("peakPidCpu", peakPidCpu);
        json.put("peakSysCpu", peakSysCpu);
        json.put("avgPerCpu", (double) avgPerCpu);
        json.put("overloaded", overloaded);
        return json;
    }
}
