/*
 * Robolectric tests of DiskCache, which saves an object under a type key and a user key and loads
 * it back either directly or through an RxJava observable. The async load delivers its value on
 * the main looper, so the test runs that looper in a loop until the subscriber receives the value.
 */
package com.lanrovan.lib.extension.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrovan.lib.extension.remote.protocol.msgpack.ResponseStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Before
    public void setUp() {
        // the app's start (SdkManager.init) sets the shared context the cache writes under
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void savesAndLoadsSyncAndAsync() throws Exception {
        // save returns true on success. Loading with the same pair of keys, 'status' and 'user-1',
        // gives back the fields that were written.
        assertTrue(DiskCache.save(new ResponseStatus(404, "missing"), "status", "user-1"));

        ResponseStatus loaded = DiskCache.load(ResponseStatus.class, "status", "user-1");
        assertEquals(404, loaded.responseCode);
        assertEquals("missing", loaded.responseInfo);

        final List<ResponseStatus> async = new ArrayList<>();
        DiskCache.loadAsync(ResponseStatus.class, "status", "user-1").subscribe(new Action1<ResponseStatus>() {
            @Override
            public void call(ResponseStatus status) {
                async.add(status);
            }
        });
        // Runs the main looper up to 500 times with a 10 ms sleep each time, about five seconds,
        // so the async value can be delivered. If nothing arrives, async.get(0) throws.
        for (int i = 0; i < 500 && async.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(404, async.get(0).responseCode);
    }

    @Test
    public void missingOrEmptyEntries() {
        // Loading a key that was never saved returns null. Saving a null object, or saving with an
        // empty user key, returns false instead of throwing.
        assertNull(DiskCache.load(ResponseStatus.class, "status", "nobody"));
        assertFalse(DiskCache.save(null, "status", "user-1"));
        assertFalse(DiskCache.save(new ResponseStatus(), "status", ""));
    }
}
