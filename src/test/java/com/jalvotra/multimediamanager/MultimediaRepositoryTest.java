/*
 * Checks decoding, caching, scaling, rotating and saving of images through MultimediaRepository,
 * BitmapCache and ImageUtil, using solid-colour JPEGs that photo() writes to the cache directory.
 * The repository is the application's singleton, so tests clear it wherever an earlier entry could
 * answer in place of a fresh decode. Passing true to getBitmap decodes and caches at once. Passing
 * false only reads the cache and leaves a miss to a background worker, so that test polls.
 */
package com.jalvotra.multimediamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics makes Bitmap creation, JPEG compression and decoding real, so the sizes read
 * back are the ones actually encoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultimediaRepositoryTest {

    private Application app;

    @Before
    public void setUp() {
        // the app's start (LoanApplication.initSdks) inits the repository
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a width x height JPEG at quality 90 and returns its absolute path.
     */
    private String photo(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** 2000x1000 is sampled by 2 to fit ScreenConfig's bytes, then scaled to its 800-pixel side. */
    @Test
    public void getBitmapDecodesToScreenSizeAndCachesUntilEvictedOrCleared() throws Exception {
        String path = photo("big.jpg", 2000, 1000);
        MultimediaRepository repository = MultimediaRepository.getInstance();

        Bitmap bitmap = repository.getBitmap(path, true);
        assertEquals(800, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());
        // The second call, with false, is a cache hit and returns the very same Bitmap object.
        assertSame(bitmap, repository.getBitmap(path, false));

        // evict removes one path and clear removes all of them. Both are checked on BitmapCache
        // directly, not through the repository.
        repository.evict(path);
        assertNull(BitmapCache.getInstance().getBitmap(path, false));

        repository.getBitmap(path, true);
        repository.clear();
        assertNull(BitmapCache.getInstance().getBitmap(path, false));

        // A path with no file yields null rather than an exception.
        assertNull(repository.getBitmap(new File(app.getCacheDir(), "missing.jpg").getPath(), true));
    }

    /** Without decoding, a miss returns null and the decode worker fills the cache. */
    @Test
    public void getBitmapWithoutDecodeQueuesTheFileForTheWorker() throws Exception {
        String path = photo("queued.jpg", 300, 200);
        MultimediaRepository repository = MultimediaRepository.getInstance();
        repository.clear();

        assertNull(repository.getBitmap(path, false));
        Bitmap cached = null;
        // Up to 400 polls of 50 ms, about 20 seconds, for the worker. Its 300-pixel width is
        // within the 800-pixel side, so it comes back unscaled.
        for (int i = 0; i < 400 && cached == null; i++) {
            Thread.sleep(50);
            cached = BitmapCache.getInstance().getBitmap(path, false);
        }
        assertNotNull(cached);
        assertEquals(300, cached.getWidth());
    }

    @Test
    public void imageUtilScalesRotatesAndSavesWithinBytes() throws Exception {
        Bitmap source = Bitmap.createBitmap(1600, 1200, Bitmap.Config.RGB_565);
        // 1600x1200 scaled to an 800-pixel side keeps 4:3 and gives 800x600. A bitmap already that
        // size is returned as the same object.
        Bitmap scaled = ImageUtil.scaleBitmap(source, 800);
        assertEquals(800, scaled.getWidth());
        assertEquals(600, scaled.getHeight());
        assertSame(scaled, ImageUtil.scaleBitmap(scaled, 800));

        // A 90-degree turn swaps the sides, so 800x600 becomes 600x800.
        Bitmap rotated = ImageUtil.rotateBitmap("/rotated", scaled, 90);
        assertEquals(600, rotated.getWidth());
        assertEquals(800, rotated.getHeight());

        File target = new File(app.getCacheDir(), "saved.jpg");
        // The written file must be non-empty and at most 50 * 1024 = 51200 bytes.
        assertTrue(ImageUtil.saveBitmap(rotated, target.getPath(), 50 * 1024));
        assertTrue(target.length() > 0 && target.length() <= 50 * 1024);
        // no quality fits in 10 bytes: nothing is written and the old file is gone
        assertFalse(ImageUtil.saveBitmap(rotated, target.getPath(), 10));
        assertFalse(target.exists());
    }

    /** An EXIF orientation of 90 degrees is turned into the pixels, in place. */
    @Test
    public void rotateImageInPlaceFollowsExifOrientation() throws Exception {
        String path = photo("exif.jpg", 400, 300);
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Clearing before and after the rotation makes the final decode read the rewritten file
        // rather than a cached bitmap of the original.
        MultimediaRepository.getInstance().clear();

        ImageUtil.rotateImageInPlace(path);

        MultimediaRepository.getInstance().clear();
        Bitmap rotated = MultimediaRepository.getInstance().getBitmap(path, true);
        // A 400x300 image tagged ROTATE_90 reads back as 300x400.
        assertEquals(300, rotated.getWidth());
        assertEquals(400, rotated.getHeight());
    }
}
