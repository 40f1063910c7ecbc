package com.lanrovan.android.neutron.bundle;

/**
 * 统跳回调
 *
 * @param <T> 返回数据类型
 */
public interface NeutronCallBack<T> {

    /**
     * 返回结果数据
     */
    void onDone(T t);

    /**
     * 返回错误
     */
    void onError(Error error);
}
