/*
 * Prints where the app ends up after it starts. It starts the launcher activity, then for ten
 * seconds of clock time follows each activity started by the front activity or by the app, and
 * prints the front activity's visible texts. Each started activity is built with Robolectric in
 * turn, so the chain of screens is followed in order.
 */
package com.lanrovan.android.appcreditloanmanager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The start example (README): Robolectric creates the Application that the manifest names, this
 * starts the launcher activity, lets its timers run, follows the activities it starts and prints
 * the one in front with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // StubServer is started before any activity sends requests.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(app);
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A manifest without a launcher activity gives no intent; the example reports that and
        // ends.
        if (launch == null) {
            System.out.println("The manifest names no launcher activity yet.");
            return;
        }
        Activity front = start(launch);
        // Ten one-second steps. In each, a start from the front activity wins over one from the
        // application context, and only an intent naming a component is built, so implicit intents
        // are passed over.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                front = start(next);
            }
        }
        System.out.println("In front: " + front.getClass().getName());
        print(front.getWindow().getDecorView());
    }

    /**
     * Resolves the intent's component class by name and builds it through setup, so it is created,
     * started, resumed and visible.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Walks the visible tree depth-first and prints each non-empty TextView text; a view that is
     * not visible skips its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
