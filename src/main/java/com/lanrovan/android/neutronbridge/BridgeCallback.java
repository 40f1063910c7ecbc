/*
 * Caller-side callback for NeutronBridge.invoke; onSuccess receives whatever the router passes to
 * onDone.
 */
package com.lanrovan.android.neutronbridge;

/**
 * 目标执行方法的回调方法，所有错误都会给程序提供Error给调用端<br/>
 * 如无错误，返回正常数据
 */
public interface BridgeCallback<T> {

    void onError(Error error);

    void onSuccess(T t);

}
