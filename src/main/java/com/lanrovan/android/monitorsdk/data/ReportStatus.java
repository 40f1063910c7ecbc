/*
 * Plain mutable holder for an enabled flag, an uploaded flag and a timestamp.
 */
package com.lanrovan.android.monitorsdk.data;

public class ReportStatus {

    public boolean enabled;

    public boolean uploaded;

    public long timestamp;
}
