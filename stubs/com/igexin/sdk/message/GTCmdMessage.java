package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * Stand-in for the GeTui push SDK's command result (the vendor's SDK is not served); the app only
 * logs that one came.
 */
public class GTCmdMessage implements Serializable {
}
