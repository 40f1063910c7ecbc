package org.xwalk.core;

import android.content.Context;

/**
 * Stand-in for the Crosswalk web engine (org.xwalk.core), which is not served and is a whole
 * engine: only the members the project calls. No runtime package can be fetched here (no run leaves this
 * machine), so an update reports failure.
 */
public class XWalkUpdater {

    public interface XWalkBackgroundUpdateListener {
        void onXWalkUpdateStarted();

        void onXWalkUpdateProgress(int percentage);

        void onXWalkUpdateCancelled();

        void onXWalkUpdateFailed();

        void onXWalkUpdateCompleted();
    }

    private final XWalkBackgroundUpdateListener listener;
    private String apkUrl;

    public XWalkUpdater(XWalkBackgroundUpdateListener listener, Context context) {
        this.listener = listener;
    }

    public void setXWalkApkUrl(String url) {
        apkUrl = url;
    }

    public boolean updateXWalkRuntime() {
        listener.onXWalkUpdateStarted();
        listener.onXWalkUpdateFailed();
        return false;
    }
}
