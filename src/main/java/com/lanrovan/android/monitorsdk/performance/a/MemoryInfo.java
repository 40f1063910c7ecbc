/*
 * Serializable holder for memory, heap, garbage-collection and process statistics, every field
 * public and filled by outside code. Only describe() has logic: it turns three of these fields
 * into one short text line, and every other field is simply carried along with the object.
 */
package com.lanrovan.android.monitorsdk.performance.a;

import java.io.Serializable;

public class MemoryInfo implements Serializable {
    public long totalMemory;
    public int maxCanUseMemory;
    public int remainAvailMemory;
    public long usedMemory;
    public long totalUsedMemoryPercent;

    public int processCount;
    public int pressureLevel;
    public boolean isLowMemory;
    public long availableSwap;
    public long cachedBytes;
    public long peakUsage;
    public int oomScore;
    public int lowMemoryThreshold;
    public int minFreeLevel = 0;

    public int trimLevel = 0;

    public int procCpuTime;
    public int blockingGcCount;
    public long availMemory;
    public long nativeAllocated;
    public long nativeHeapSize;
    public long blockingGcTime;
    public int gcCountDelta;
    public long pss;
    public int totalHeap;
    public int usedHeap;

    /**
     * Builds "name:value" pairs joined by commas for just three fields. For example, values 256,
     * 100 and 60 give "maxCanUseMemory:256,remainAvailMemory:100,totalUsedMemoryPercent:60". All
     * other fields are left out, so adding one to the output means appending it here.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("maxCanUseMemory:");
        sb.append(maxCanUseMemory);
        sb.append(",");
        sb.append("remainAvailMemory:");
        sb.append(remainAvailMemory);
        sb.append(",");
        sb.append("totalUsedMemoryPercent:");
        sb.append(totalUsedMemoryPercent);
        return sb.toString();
    }
}
