package com.lanrovan.android.appcreditloanmanager.activation.model;

/**
 * The activation server's answer ("data" of the reply): the id it recorded this device under.
 */
public class ActivateResponse {
    public String activationId;
}
