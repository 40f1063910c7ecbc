/*
 * Routing outcome holding an Intent, which LinkOpener starts as an activity.
 */
package com.lanrovan.lib.link.result;

import android.content.Intent;

public class IntentResult implements Outcome {


    public Intent intent;

}
