/*
 * Pairs an activity result code with its returned Intent, both public and mutable.
 */
package com.android.wacai.webview.model;

import android.content.Intent;

public class ActivityResult {
    public int resultCode;
    public Intent data;
}
