/*
 * Registers as application-wide activity lifecycle callbacks and passes each event to
 * ActivityLifecycleListener observers in the order they were added. On each start it takes the
 * activity's root view and re-attaches a global-layout listener and a pre-draw listener to its
 * view tree observer. It also wraps the window callback so touches pass through dispatchTouch,
 * where an observer may decide the result. It counts started activities and clears rootView when
 * the count reaches zero. These fields are shared by all activities, so rootView and
 * viewTreeObserver belong to the most recently started one.
 */
package com.lanrovan.android.monitorsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * 当前已启动的activity数量
     */
    public int startedCount;
    /**
     * Set on every create and cleared on every pause. The window callback is therefore wrapped
     * only when a start follows a create with no pause in between, which is an activity's first
     * start. A restart after stop skips wrapping, but the wrapper installed at the first start
     * stays on that window.
     */
    private boolean created;
    /**
     * Notifies every observer on each layout pass of the current root view. It is attached in
     * onActivityStarted only when observers already exist at that moment.
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (observers == null || observers.isEmpty()) {
                return;
            }
            for (com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer : observers) {
                observer.onGlobalLayout();
            }
        }
    };
    /**
     * 页面绘制前回调
     */
    private PreDrawListener preDrawListener;

    public ActivityLifecycleMonitor(Context context) {
    }

    /**
     * Gives each observer the touch in turn. A non-empty string answer is parsed with
     * Boolean.valueOf and becomes the result, and later observers override earlier ones. Only when
     * no observer answers does the event reach the wrapped callback. An answer of "true" therefore
     * hides the touch from the activity, and any other text, such as "yes", yields false and also
     * hides it.
     */
    protected boolean dispatchTouch(Window.Callback callback, MotionEvent ev) {
        boolean isHandle = false;
        boolean ret = false;

        if (!observers.isEmpty()) {
            for (int i = 0; i < observers.size(); i++) {

                com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);

                String res = observer.onTouch(callback, ev);
                if (!TextUtils.isEmpty(res)) {
                    isHandle = true;
                    ret = Boolean.valueOf(res);
                }
            }
        }
        if (!isHandle) {
            ret = callback.dispatchTouchEvent(ev);
        }
        return ret;
    }

    /**
     * 页面生命周期管理
     */
    private List<com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener> observers = new ArrayList<>();

    /**
     * 页面
     */
    public View rootView;

    /**
     * 页面节点改变时 会回调
     */
    private ViewTreeObserver viewTreeObserver;

    /**
     * Runs before each frame of the root view's tree and passes one shared timestamp to every
     * observer. Returning true lets the frame draw.
     */
    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            long curTime = System.currentTimeMillis();
            if (!observers.isEmpty()) {
                for (int i = 0; i < observers.size(); i++) {
                    com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);
                    observer.onPreDraw(curTime);
                }
            }
            return true;
        }
    }

    /**
     * Installed as the window's callback. Every call goes to the original callback unchanged,
     * except touch dispatch, which is routed through dispatchTouch.
     */
    class WindowCallbackWrapper implements Window.Callback {
        Window.Callback delegate;

        public WindowCallbackWrapper(Window.Callback delegate) {
            super();

            this.delegate = delegate;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return this.delegate.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return this.delegate.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            boolean handled = false;
            // Any exception from an observer or from the original callback's dispatch is
            // swallowed, and the touch is reported as not handled.
            try {
                handled = dispatchTouch(delegate, motionEvent);
            } catch (Throwable ignored) {
            }
            return handled;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return this.delegate.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return this.delegate.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return this.delegate.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return this.delegate.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return this.delegate.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View v, Menu menu) {
            return this.delegate.onPreparePanel(featureId, v, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return this.delegate.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return this.delegate.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            this.delegate.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            this.delegate.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            this.delegate.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            this.delegate.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            this.delegate.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            this.delegate.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return this.delegate.onSearchRequested();
        }

        /**
         * This call is forwarded to the wrapped callback.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return this.delegate.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {

            return this.delegate.onWindowStartingActionMode(callback);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return this.delegate.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            this.delegate.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            this.delegate.onActionModeFinished(mode);
        }

    }

    /**
     * Null observers are ignored, but duplicates are kept, so an observer added twice is notified
     * twice per event. An observer added after an activity has started gets layout callbacks only
     * from that activity's next start, because the global-layout listener is attached there only
     * when the list is non-empty.
     */
    public void addObserver(com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // One pre-draw listener is created on the first create and shared by all activities.
        if (preDrawListener == null) { // 生成preDrawListener
            preDrawListener = new PreDrawListener();
        }

        created = true;

        if (!observers.isEmpty()) {
            for (int i = 0; i < observers.size(); i++) {
                com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);
                observer.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A single count over all activities: incremented on every start and decremented on every
        // stop.
        startedCount++;

        // 获取rootView
        rootView = activity.getWindow().getDecorView().getRootView();

        if (rootView != null) {
            // 是否存活
            viewTreeObserver = rootView.getViewTreeObserver();
            // Only a live observer accepts listeners. Removing before adding keeps a single
            // registration of each listener when the same activity starts again.
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {

                // 移除全局监听布局
                // 如果大于等于16
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
                } else { // 如果小于16
                    viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
                }

                // preDrawListener 全局绘制事件监听
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);

                if (!observers.isEmpty()) { // 如果页面生命周期存在数据
                    viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
                }

                if (preDrawListener != null) {
                    viewTreeObserver.addOnPreDrawListener(preDrawListener);
                }

            }
        }

        //dispatchTouchEvent 重写
        if (created) {
            // activity的window
            Window win = activity.getWindow();
            // 返回 窗口的回调接口
            Window.Callback callBack = win.getCallback();

            // 重写 dispatchTouch 事件分发
            // 这里使用的是装饰者模式，WindowCallbackWrapper 中绑定了 callBack ，故每一个事件都会抛出给外部包装器的 重写函数
            if (!(callBack instanceof WindowCallbackWrapper)) {
                // The instanceof check keeps a second wrapper from stacking on one already
                // installed on this window, which would run the observers twice per touch.
                win.setCallback(new WindowCallbackWrapper(callBack));
            }

        }

        // Observers hear about the start only after the listeners and the wrapper are in place.
        if (!observers.isEmpty()) {
            for (int i = 0; i < observers.size(); i++) {
                com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);
                observer.onActivityStarted(activity);
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!observers.isEmpty()) {
            for (int i = 0; i < observers.size(); i++) {
                com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);
                observer.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared so a later start of this same activity does not try to wrap its callback again.
        created = false;
        if (!observers.isEmpty()) {
            for (int i = 0; i < observers.size(); i++) {
                com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);
                observer.onActivityPaused(activity);
            }
        }
        // Only the field is dropped. The listeners stay registered on that activity's view tree
        // and are removed only when that activity starts again.
        viewTreeObserver = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // At zero no activity of the app is started, and rootView is cleared so it no longer holds
        // the last activity's views.
        startedCount--;
        if (startedCount == 0) {
            // 如果页面结束了就将rootView置空
            rootView = null;
        }
        if (!observers.isEmpty()) {
            for (int i = 0; i < observers.size(); i++) {
                com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);
                observer.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (!observers.isEmpty()) {
            for (int i = 0; i < observers.size(); i++) {
                com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);
                observer.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!observers.isEmpty()) {
            for (int i = 0; i < observers.size(); i++) {
                com.lanrovan.android.monitorsdk.lifecycle.ActivityLifecycleListener observer = observers.get(i);
                observer.onActivityDestroyed(activity);
            }
        }
    }
}
