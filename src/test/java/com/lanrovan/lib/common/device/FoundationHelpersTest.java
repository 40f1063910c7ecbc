/*
 * Checks three helpers. DebugUrlStore saves and returns nothing while debug is off. With debug on,
 * saved URLs override defaults that SdkManager receives later, and the merged map is exactly what
 * the store returns. FileUtils writes, reads and deletes files under the app's default directory.
 * Logger is gated by its static enabled flag, which the test sets back to false.
 */
package com.lanrovan.lib.common.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FoundationHelpersTest {

    @Test
    public void debugUrlStoreWorksOnlyWhileDebugIsEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> urls = new HashMap<>();
        urls.put("api", "http://saved.example");

        SdkManager.getInstance().setDebugEnabled(false);
        DebugUrlStore.saveUrls(app, urls);
        // Saving with debug off leaves the store empty.
        assertTrue(DebugUrlStore.getUrls(app).isEmpty());

        SdkManager.getInstance().setDebugEnabled(true);
        DebugUrlStore.saveUrls(app, urls);
        Map<String, String> defaults = new HashMap<>();
        defaults.put("api", "http://default.example");
        defaults.put("h5", "http://h5.example");
        SdkManager.getInstance().setDebugUrls(defaults);
        Map<String, String> merged = SdkManager.getInstance().getDebugUrls();
        // The saved "api" value overrides the default, and "h5" comes from the defaults alone.
        assertEquals("http://saved.example", merged.get("api"));
        assertEquals("http://h5.example", merged.get("h5"));
        assertEquals(merged, DebugUrlStore.getUrls(app));
    }

    @Test
    public void fileUtilsWriteReadAndDelete() throws Throwable {
        File dir = new File(FileUtils.getDefaultDir(RuntimeEnvironment.getApplication()), "helpers");
        dir.mkdirs();
        File file = new File(dir, "data.bin");
        // Writing an empty array reports false.
        assertFalse(FileUtils.writeBytes(new byte[0], file));
        assertTrue(FileUtils.writeBytes(new byte[]{1, 2, 3}, file));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readBytes(file));
        assertTrue(FileUtils.writeBytes("a\nb".getBytes(), file));
        // readText puts a newline before every line, so the bytes "a\nb" read back as "\na\nb".
        assertEquals("\na\nb", FileUtils.readText(file.getPath()));
        // Once the directory and its file are gone, reading the file returns null rather than
        // throwing.
        assertTrue(FileUtils.deleteRecursively(dir));
        assertNull(FileUtils.readBytes(file));
    }

    @Test
    public void loggerIsQuietUntilSwitchedOn() {
        ShadowLog.clear();
        Logger.enabled = false;
        // When disabled, debug logs nothing and returns 0, and getStackTrace returns an empty
        // string.
        assertEquals(0, Logger.debug("Foundation", "quiet"));
        assertEquals("", Logger.getStackTrace(new Exception()));
        Logger.enabled = true;
        Logger.error("Foundation", "loud");
        // Switched off straight after the one logged line so later tests start quiet.
        Logger.enabled = false;
        // Exactly one entry was logged under the tag, the error written while enabled.
        assertEquals(1, ShadowLog.getLogsForTag("Foundation").size());
        assertEquals("loud", ShadowLog.getLogsForTag("Foundation").get(0).msg);
    }
}
