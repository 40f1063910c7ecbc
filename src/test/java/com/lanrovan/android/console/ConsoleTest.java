package com.lanrovan.android.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.android.console.info.ConsoleText;
import com.lanrovan.android.console.info.InfoRegistry;
import com.lanrovan.android.monitorsdk.MonitorHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: a shake opens the floating button, then the console home; items open their list or text. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void shakeOpensTheConsoleWhoseItemsOpenTheirListOrText() {
        MonitorHarness.prepare();
        // this build is not debuggable: the app's start left the console off
        assertFalse(ConsoleRegistry.debugEnabled);
        SensorManager sensors = (SensorManager) MonitorHarness.app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        // what MonitorManager.init does at a debug build's start
        ConsoleRegistry.debugEnabled = true;
        Intent started = new Intent(MonitorHarness.app, ShakeService.class);

        // what the SDKs register in debug builds
        InfoRegistry neutron = new InfoRegistry("Neutron");
        ConsoleText routes = new ConsoleText("routes");
        routes.setContent("{\"a\":[1,2]}");
        routes.setDescription("sent today");
        neutron.register(routes);
        ConsoleRegistry.getInstance().register(neutron);

        ShakeService service = Robolectric.buildService(ShakeService.class, started).create().get();
        long time = 1000000000L;
        for (int i = 0; i < 10; i++, time += 50000000L) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{30, 30, 30}).setTimestamp(time).build());
        }
        Button hammer = ReflectionHelpers.getField(service, "hammerButton");
        assertTrue("button shown", ReflectionHelpers.<Boolean>getField(service, "isButtonShown"));
        hammer.performClick();

        Intent home = shadowOf(MonitorHarness.app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ListView list = main.getListView();
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Neutron", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);

        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsoleListActivity.class.getName(), listIntent.getComponent().getClassName());
        ConsoleListActivity registry = Robolectric.buildActivity(ConsoleListActivity.class, listIntent).setup().get();
        assertEquals("Neutron", ((TextView) registry.findViewById(R.id.title)).getText().toString());
        shadowOf(registry.getListView()).populateItems();
        shadowOf(registry.getListView()).performItemClick(0);

        Intent textIntent = shadowOf(registry).getNextStartedActivity();
        assertEquals("Neutron_routes", textIntent.getStringExtra("index"));
        ConsoleTextActivity text = Robolectric.buildActivity(ConsoleTextActivity.class, textIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\n  \"a\": [\n    1,\n    2\n  ]\n}", ((TextView) text.findViewById(R.id.codeView)).getText().toString());
        TextView extend = text.findViewById(R.id.tv_extend);
        assertEquals(View.VISIBLE, extend.getVisibility());
        assertEquals("sent today", extend.getText().toString());
    }

    @Test
    public void plainTextIsShownAsItIsAndAnEmptyExtendLineIsHidden() {
        MonitorHarness.prepare();
        ConsoleText header = new ConsoleText("Header");
        header.setContent("not json {");
        ConsoleRegistry.getInstance().register(header);

        ConsoleTextActivity text = Robolectric.buildActivity(ConsoleTextActivity.class,
                new Intent().putExtra("index", "Header")).setup().get();
        assertEquals("not json {", ((TextView) text.findViewById(R.id.codeView)).getText().toString());
        assertEquals(View.GONE, text.findViewById(R.id.tv_extend).getVisibility());
        assertNotNull(text);
    }
}
