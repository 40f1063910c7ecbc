/*
 * Singleton Next whose proceed() only calls the empty LifeCycleDispatcher.noOp(), for runSync
 * callbacks that get no Next.
 */
package com.android.lanrovan.webview;

import com.android.wacai.webview.middleware2.Next;

final class NoOpNext implements Next {
    private NoOpNext() {

    }

    private static final NoOpNext I = new NoOpNext();

    public static Next getInstance() {
        return I;
    }

    @Override
    public void proceed() {
        LifeCycleDispatcher.noOp();
    }
}
