/*
 * Keeps the set of hosts that other classes write cookies for. download fetches a JSON list into a
 * file in the SDK default directory; when the response arrives, loadHosts rebuilds the static set
 * from that file and every registered callback is called with true. When the file is missing, does
 * not parse as the expected JSON or lists nothing, a built-in host list is used instead. Until
 * reload or a download response runs, the set stays empty.
 */
package com.android.lanrovan.webview.utils;

import com.android.volley.Request;
import com.jalvotra.point.analytics.ResponseCallback;
import com.lanrovan.lib.common.device.FileUtils;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.volleytools.builder.DownloadRequestBuilder;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class HostWhiteListManager {

    /**
     * Shared by all callers and cleared and refilled in place by loadHosts.
     */
    private static Set<String> hosts = new HashSet<>();
    /**
     * Callbacks are added but never removed, and each one is called once per download response.
     */
    private static List<Action1<Boolean>> callbacks = new ArrayList<>();
    private static HostWhiteListManager instance = new HostWhiteListManager();
    /**
     * Computed when the class initializes, so SdkManager must already hold a context by then.
     */
    private static String hostFilePath = FileUtils.getDefaultDir(SdkManager.getInstance().getContext()).getAbsolutePath() + "/whitelist.host";

    private HostWhiteListManager() {
    }

    public static HostWhiteListManager getInstance() {
        return instance;
    }

    public void reload() {
        loadHosts();
    }

    /**
     * Returns a new array each time, so later reloads do not change an array already handed out.
     */
    public String[] getHosts() {
        return hosts.toArray(new String[0]);
    }

    public void addCallback(Action1<Boolean> callback) {
        callbacks.add(callback);
    }

    private void notifyCallbacks() {
        for (Action1<Boolean> callback : callbacks) {
            callback.call(true);
        }
    }

    /**
     * Runs asynchronously on the heavy-traffic Volley queue and writes the body to hostFilePath.
     * onResult reloads and notifies regardless of its success flag; the error listener only logs,
     * so the current set stays as it was.
     */
    public void download() {
        Request<String> request = new DownloadRequestBuilder()
                .setUrl("https://dyn.foxtrot.example/trinity/white-list.json")
                .setResponseListener(new ResponseCallback<String>() {
                    @Override
                    public void onResult(boolean success, String result, String source) {
                        Logger.debug("HostWhiteListManager", "download finish:" + result);
                        loadHosts();
                        notifyCallbacks();
                    }
                })
                .setErrorListener(new WacErrorListener() {
                    @Override
                    public void onErrorResponse(WacError wacError) {
                        Logger.error("HostWhiteListManager", "download failed:", wacError);
                    }
                })
                .setTarget(hostFilePath)
                .build();
        VolleyTools.getHeavyTrafficQueue().add(request);
    }

    /**
     * The set is cleared first so that hosts dropped from the file disappear; the defaults apply
     * only when nothing was read.
     */
    private void loadHosts() {
        hosts.clear();
        File file = new File(hostFilePath);
        if (file.exists()) {
            hosts.addAll(parseHostFile(file));
        }
        if (hosts.isEmpty()) {
            useDefaultHosts();
        }
    }

    /**
     * Expects an object whose "list" member is an array of strings, e.g. {"list":["a.example"]}.
     * On a JSON error, entries read before the failure are kept and the remaining ones are
     * dropped.
     */
    private List<String> parseHostFile(File file) {
        List<String> hosts = new ArrayList<>();
        String content = FileUtils.readText(file.getAbsolutePath());
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray array = jsonObject.getJSONArray("list");
            int len = array.length();
            if (array != null) {
                for (int i = 0; i < len; i++) {
                    String value = array.getString(i);
                    hosts.add(value);
                }
            }
        } catch (JSONException e) {
            //ignore
        }
        return hosts;
    }

    /**
     * Adds to the shared set itself; loadHosts calls this only after finding the set empty.
     */
    private void useDefaultHosts() {
        hosts.add("alpha.example");
        hosts.add("bravo.example");
        hosts.add("charlie.example");
        hosts.add("delta.example");
        hosts.add("echo.example");
        hosts.add("foxtrot.example");
        hosts.add("golf.example");
        hosts.add("hotel.example");
        hosts.add("india.example");
        hosts.add("juliet.example");
        hosts.add("kilo.example");
        hosts.add("lima.example");
        hosts.add("mike.example");
        hosts.add("november.example");
        hosts.add("oscar.example");
        hosts.add("papa.example");
        hosts.add("quebec.example");
        hosts.add("romeo.example");
        hosts.add("sierra.example");
    }
}
