package com.soltabex.share;

/**
 * The caller's answer to a share or auth: success with the result, cancel, or an error text.
 */
public interface ShareListener {

    void onSuccess(AuthResult result);

    void onCancel();

    void onError(String errorMsg);
}
