package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Stand-in for the MiPush SDK's receiver base (the vendor's SDK is not served), which the app
 * subclasses and declares for the vendor's actions. The vendor's broadcasts carry plain extras:
 * {@link #ACTION_RECEIVE_MESSAGE} with {@link #EXTRA_COMMAND}, {@link #EXTRA_ARGUMENTS} (String[])
 * and {@link #EXTRA_RESULT_CODE} (long) is a command result ("register" also goes to
 * onReceiveRegisterResult); with {@link #EXTRA_CONTENT} (and {@link #EXTRA_TOPIC},
 * {@link #EXTRA_ALIAS}) it is a pass-through message, or a clicked notification when
 * {@link #EXTRA_PASS_THROUGH} is 0. {@link #ACTION_MESSAGE_ARRIVED} is a notification shown.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_ARGUMENTS = "arguments";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_PASS_THROUGH = "pass_through";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_COMMAND)) {
            String[] arguments = intent.getStringArrayExtra(EXTRA_ARGUMENTS);
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                    arguments == null ? null : Arrays.asList(arguments),
                    intent.getLongExtra(EXTRA_RESULT_CODE, 0L));
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_TOPIC), intent.getStringExtra(EXTRA_ALIAS));
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (intent.getIntExtra(EXTRA_PASS_THROUGH, 1) == 1) {
                onReceivePassThroughMessage(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
