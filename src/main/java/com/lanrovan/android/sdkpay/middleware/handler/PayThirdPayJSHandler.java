/*
 * Serves the "pay" JS bridge call from a web page. Type 1 runs an Alipay order on a new thread and
 * passes the result map to the main-thread AliPayHandler. Any other type builds a WeChat PayReq
 * and waits for a WXPayEvent posted on EventBus. Both paths answer the page through the stored
 * JsCallback with a JSON string holding the result and a type of "1" or "2". The callback, order
 * string and PayTask live in fields, so a second call before the first is answered replaces them.
 */
package com.lanrovan.android.sdkpay.middleware.handler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.wacai.webview.WebViewContext;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.android.sdkpay.middleware.alipay.PayResult;
import com.lanrovan.android.sdkpay.middleware.alipay.PaySDK;
import com.lanrovan.android.sdkpay.middleware.weixin.WXPayEvent;
import com.lanrovan.lib.imagepicker.c.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝、微信支付
 */

public class PayThirdPayJSHandler implements JsApiHandler {

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Shared by both payment paths: the WeChat reply nulls it after responding, while the Alipay
     * reply leaves it set.
     */
    private JsCallback mCallback = null;

    private static final int PAY_TYPE_ALIPAY = 1;

    private PayTask payTask;
    private String orderInfo;


    private final AliPayHandler mHandler = new AliPayHandler(this);
    /**
     * runPay waits on payV2 until it returns a result map, which is why handle starts it on a new
     * thread and not on the main thread.
     */
    private Runnable mRunnable = () -> runPay();

    void runPay() {
        Map<String, String> result = payTask.payV2(orderInfo, true);
        // Drops the PayTask built from the activity once its result is in hand.
        payTask = null;
        Message msg = new Message();
        msg.what = SDK_PAY_FLAG;
        msg.obj = result;
        // The result map crosses to the main thread as msg.obj with what set to SDK_PAY_FLAG, the
        // only code AliPayHandler acts on.
        mHandler.sendMessage(msg);
    }

    public Runnable getRunnable() {
        return mRunnable;
    }

    public JsCallback getCallback() {
        return mCallback;
    }

    @Override
    public void handle(WebViewContext wacWebViewContext, JSONObject jsonObject, JsCallback jsResponseCallback) {
        mCallback = jsResponseCallback;
        Activity context = wacWebViewContext.getWebView().getHost().getActivity();
        int type = jsonObject.optInt("type");
        // Type 1 selects Alipay, with "value" read as the order string. Every other type,
        // including a missing one read as 0, selects WeChat, with "value" read as an object.
        if (type == PAY_TYPE_ALIPAY) {
            orderInfo = jsonObject.optString("value");
            // An empty order string ends the call with no reply to the page.
            if (!TextUtils.isEmpty(orderInfo)) {
                if (checkAliPayInstalled(context)) {
                    payTask = new PayTask(context);
                    Thread payThread = new Thread(mRunnable);
                    payThread.start();
                } else {
                    // When no activity resolves the alipays scheme, a short toast is shown and the
                    // page gets no reply.
                    Toast.makeText(SdkRegistry.getInstance().getContext(), "没有安装支付宝", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Registers only when not already registered, because EventBus rejects a second
            // registration of the same subscriber.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            mCallback = jsResponseCallback;

            IWXAPI wxApi = WXAPIFactory.createWXAPI(wacWebViewContext.getWebView().getContext(), PaySDK.getWxAppId());

            PayReq req = new PayReq();

            JSONObject wxPayInfoJsonObject = jsonObject.optJSONObject("value");
            // A missing or non-object value leaves the request unsent, while the EventBus
            // registration stays until some WXPayEvent arrives.
            if (wxPayInfoJsonObject != null) {
                req.appId = wxPayInfoJsonObject.optString("appid");
                req.packageValue = wxPayInfoJsonObject.optString("package");
                req.sign = wxPayInfoJsonObject.optString("sign");
                req.partnerId = wxPayInfoJsonObject.optString("partnerid");
                req.prepayId = wxPayInfoJsonObject.optString("prepayid");
                req.nonceStr = wxPayInfoJsonObject.optString("noncestr");
                req.timeStamp = wxPayInfoJsonObject.optString("timestamp");

                // The install check runs after the request is built; with WeChat absent, a toast
                // is shown and nothing is sent.
                if (!isWeixinAvilible(wacWebViewContext.getWebView().getContext())) {
                    ToastUtils.showToast(SdkRegistry.getInstance().getContext(), "没有安装微信");
                } else {
                    wxApi.sendReq(req);
                }
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted WXPayEvent. It unregisters first,
     * then replies once with errorCode as the result. For example, errorCode 0 gives { "result":
     * 0, "type": "2"}.
     */
    public void onEventMainThread(WXPayEvent event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        String jsonString;
        if (mCallback != null) {
            jsonString = "{ \"result\": " + event.errorCode + ", \"type\": \"2\"}";
            mCallback.respond(jsonString);
            mCallback = null;
        }
    }

    /**
     * Scans every installed package for the WeChat package name; a null list counts as not
     * installed.
     */
    private boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Static, and holds the JS handler only weakly, so a queued message does not keep it alive;
     * once the handler is collected, messages are ignored.
     */
    private static class AliPayHandler extends Handler {
        private final WeakReference<PayThirdPayJSHandler> mHandler;

        AliPayHandler(PayThirdPayJSHandler operator) {
            this.mHandler = new WeakReference<>(operator);
        }

        @Override
        public void handleMessage(Message msg) {
            PayThirdPayJSHandler handler = this.mHandler.get();
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.setType("1");
                    Gson serializer = new Gson();
                    // The serialized PayResult is embedded as a nested object, giving { "result":
                    // {...}, "type": "1"}.
                    String jsonString = "{ \"result\": " + serializer.toJson(payResult) + ", \"type\": \"1\"}";
                    handler.getCallback().respond(jsonString);
                    break;
                }
                default:
                    break;
            }

            // Clears any pending posts of the shared runnable from this handler's queue after each
            // message.
            removeCallbacks(handler.getRunnable());
        }
    }

    /**
     * check whether an app that handles the alipays scheme is installed.
     */
    private boolean checkAliPayInstalled(Context context) {
        // Resolving an ACTION_VIEW intent for the alipays scheme shows whether any installed
        // activity can take it, without naming a package.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
