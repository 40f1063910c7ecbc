package com.soltabex.share;

import java.io.Serializable;

/**
 * The app's registration with a third-party channel: its type and the keys the channel's SDK is
 * started with. Travels in intents, so it is Serializable.
 */
public interface IAuthInfo extends Serializable {

    AuthType getType();

    String getAppKey();

    String getAppSecret();

    String getRedirectUrl();
}
