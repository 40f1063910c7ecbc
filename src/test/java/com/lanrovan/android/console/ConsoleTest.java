/*
 * Checks the debug console in the hosted app. A debuggable application start launches
 * ShakeService, and ten strong accelerometer events show its floating button. Clicking the button
 * opens the console home, where the Neutron item leads through a list to a text page holding the
 * pushed route table. A second test registers a non-JSON text item and checks that it is shown as
 * written, with its extend line hidden.
 */
package com.lanrovan.android.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.android.appcreditloanmanager.HostedLoanApplication;
import com.lanrovan.android.console.info.ConsoleText;
import com.lanrovan.android.monitorsdk.MonitorHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 7: a shake opens the floating button, then the console home; items open their list or text. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    /** The app as a debug build (android:debuggable) starts it. */
    public static class DebugBuild extends HostedLoanApplication {
        @Override
        public void onCreate() {
            // The flag is set before super.onCreate, so the app's start code sees a debuggable
            // build.
            getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            super.onCreate();
        }
    }

    @Test
    @Config(application = DebugBuild.class)
    public void aDebugStartsConsoleOpensOnAShakeWithTheRouteTable() throws Exception {
        MonitorHarness.prepare();
        // The accelerometer is added before the service is created, so the service's listener has
        // a sensor to attach to.
        SensorManager sensors = (SensorManager) MonitorHarness.app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        // Starting the debuggable app queued ShakeService, which is then created by hand.
        Intent started = shadowOf(MonitorHarness.app).getNextStartedService();
        assertEquals(ShakeService.class.getName(), started.getComponent().getClassName());

        ShakeService service = Robolectric.buildService(ShakeService.class, started).create().get();
        // Timestamps are in nanoseconds. Ten events 50 ms apart, each with 30 on all three axes,
        // make the shake.
        long time = 1000000000L;
        for (int i = 0; i < 10; i++, time += 50000000L) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{30, 30, 30}).setTimestamp(time).build());
        }
        // The button and its shown flag are private to the service, so they are read by
        // reflection.
        Button hammer = ReflectionHelpers.getField(service, "hammerButton");
        assertTrue("button shown", ReflectionHelpers.<Boolean>getField(service, "isButtonShown"));
        hammer.performClick();

        // the home lists what the start registered, the route table among it
        Intent home = shadowOf(MonitorHarness.app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ListView list = main.getListView();
        int neutron = position(list, "Neutron");
        // the home in front fetches the table the config service pushes (with a rewrite rule)
        for (int i = 0; i < 1000 && ConsoleRegistry.getInstance().getInfo("Neutron_生效路由表-下发") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        // The list's item views are created first, so the item click has a view to act on.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(neutron);

        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsoleListActivity.class.getName(), listIntent.getComponent().getClassName());
        ConsoleListActivity registry = Robolectric.buildActivity(ConsoleListActivity.class, listIntent).setup().get();
        assertEquals("Neutron", ((TextView) registry.findViewById(R.id.title)).getText().toString());
        ListView tables = registry.getListView();
        shadowOf(tables).populateItems();
        shadowOf(tables).performItemClick(position(tables, "生效路由表-下发"));

        Intent textIntent = shadowOf(registry).getNextStartedActivity();
        // The index extra is the list title, an underscore and the item name, for example
        // "Neutron" + "_" + the table item's name.
        assertEquals("Neutron_生效路由表-下发", textIntent.getStringExtra("index"));
        ConsoleTextActivity text = Robolectric.buildActivity(ConsoleTextActivity.class, textIntent).setup().get();
        // Idling lets the text page finish filling its view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String table = ((TextView) text.findViewById(R.id.codeView)).getText().toString();
        // The text must contain both a route target and the rewrite pattern for signin.
        assertTrue(table, table.contains("nt://sdk-share/loanShare") && table.contains("^nt://sdk-user/signin"));
    }

    /** Where a list shows the item of that name (an error if it shows none). */
    private static int position(ListView list, String name) {
        int i = 0;
        // Items are compared with equals, so each list item must be the name string itself.
        while (!name.equals(list.getItemAtPosition(i))) {
            i++;
        }
        return i;
    }

    @Test
    public void plainTextIsShownAsItIsAndAnEmptyExtendLineIsHidden() {
        MonitorHarness.prepare();
        ConsoleText header = new ConsoleText("Header");
        // The content is not valid JSON, and the page is expected to show it unchanged.
        header.setContent("not json {");
        ConsoleRegistry.getInstance().register(header);

        ConsoleTextActivity text = Robolectric.buildActivity(ConsoleTextActivity.class,
                new Intent().putExtra("index", "Header")).setup().get();
        assertEquals("not json {", ((TextView) text.findViewById(R.id.codeView)).getText().toString());
        // With no extend text set, the extend line is hidden.
        assertEquals(View.GONE, text.findViewById(R.id.tv_extend).getVisibility());
        assertNotNull(text);
    }
}
