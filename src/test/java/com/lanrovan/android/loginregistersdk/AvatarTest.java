/*
 * Drives the avatar and nickname screens under Robolectric with an account already signed in, and
 * checks the results both on screen (toasts, finishing) and in UserService's records. setUp starts
 * the host and signs in first, so uploads and the nickname save run as that account. A screen
 * started by another activity is built from the recorded intent with LoginTestHost.next. Crop
 * results are handed back with receiveResult, because Robolectric does not deliver them by itself.
 * Network answers arrive on the main looper, so each asynchronous step ends in await.
 */
package com.lanrovan.android.loginregistersdk;

import static com.lanrovan.android.loginregistersdk.LoginTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.lanrovan.android.loginregistersdk.activity.LrAvatarActivity;
import com.lanrovan.android.loginregistersdk.activity.LrCropActivity;
import com.lanrovan.android.loginregistersdk.activity.LrNickNameActivity;
import com.lanrovan.android.loginregistersdk.activity.LrTranseAvatarActivity;
import com.lanrovan.android.loginregistersdk.e.AvatarHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import userservice.UserService;

/** Job 6: a bundled, camera or gallery avatar cropped and uploaded; a picture cropped to the avatar's square; the nickname saved. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Before
    public void setUp() {
        LoginTestHost.start();
        LoginTestHost.signIn("zhangsan", "abc123");
    }

    @Test
    public void uploadsTheChosenBundledAvatar() {
        // Action 105 makes the relay screen start the grid of bundled avatars, which next() then
        // builds from the started intent.
        Intent pick = new Intent().putExtra("action", 105);
        LrTranseAvatarActivity transe = Robolectric.buildActivity(LrTranseAvatarActivity.class, pick).setup().get();
        final LrAvatarActivity avatars = LoginTestHost.next(transe, LrAvatarActivity.class);

        // Confirming before any grid item is picked is expected to show the choose-an-avatar
        // toast.
        avatars.findViewById(R.id.confirm).performClick();
        assertTrue(ShadowToast.showedToast(avatars.getString(R.string.lr_chooseAvatar)));

        GridView grid = (GridView) avatars.findViewById(R.id.GridView1);
        // performItemClick needs a row view, so the adapter builds a fresh one for position 3.
        // Both the position and the id passed are 3.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        avatars.findViewById(R.id.confirm).performClick();
        // The upload is asynchronous and the screen finishes only after it, so the checks wait for
        // the finish.
        await(avatars::isFinishing);

        assertTrue(ShadowToast.showedToast(avatars.getString(R.string.lr_uploadHeadPicSuccess)));
        assertNotNull(UserService.avatar("zhangsan"));
        String url = AvatarHelper.getSavedAvatarUrl();
        // The saved URL must end with the account's uuid as a jpg under /avatar/img/; a uuid of
        // abc gives a URL ending in /avatar/img/abc.jpg. The URL doubles as the failure message.
        assertTrue(url, url.endsWith("/avatar/img/" + SessionManager.getInstance().getUserInfo().getUuid() + ".jpg"));
    }

    @Test
    public void cameraOrGalleryPictureIsCroppedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission and a mounted external storage are in place before setup() runs,
        // because the capture intent is read right after setup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LrTranseAvatarActivity camera = Robolectric.buildActivity(LrTranseAvatarActivity.class,
                new Intent().putExtra("action", 103)).setup().get();
        Intent shot = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture is told to write into the avatar cache file, passed as a file Uri in
        // EXTRA_OUTPUT.
        assertEquals(Uri.fromFile(AvatarHelper.getAvatarCacheFile()), shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A 300x200 PNG in the app cache is the picture the gallery returns. It is not square, so
        // the crop has something to cut.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LrTranseAvatarActivity gallery = Robolectric.buildActivity(LrTranseAvatarActivity.class,
                new Intent().putExtra("action", 104)).setup().get();
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is delivered by hand with the file's Uri, since no gallery runs. The
        // relay answers it by starting the crop screen.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop intent is only peeked here, so next() below can still take it. This copy is
        // kept so the crop result can be routed back to it later.
        Intent toCrop = shadowOf(gallery).peekNextStartedActivity();
        LrCropActivity crop = LoginTestHost.next(gallery, LrCropActivity.class);
        crop.getWindow().getDecorView().findViewById(R.id.imgOK).performClick();
        // The crop screen's own result code and intent go back to the relay, which then uploads
        // the cropped picture.
        shadowOf(gallery).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The relay does not finish here, so the wait is on the service's record of the avatar
        // instead.
        await(() -> UserService.avatar("zhangsan") != null);
        assertTrue(ShadowToast.showedToast(gallery.getString(R.string.lr_uploadHeadPicSuccess)));
    }

    @Test
    public void savesTheEditedNickname() {
        LrNickNameActivity edit = Robolectric.buildActivity(LrNickNameActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("小张");
        // The save action is a menu view in the window's decor, not in the content view, so it is
        // looked up there.
        edit.getWindow().getDecorView().findViewById(R.id.tvActionMenu).performClick();
        // The session's user gets the new nickname only once the save has answered. The wait comes
        // before the server-side check.
        await(() -> "小张".equals(SessionManager.getInstance().getUserInfo().getNickName()));
        assertEquals("小张", UserService.nickname("zhangsan"));
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.lr_uploadNicknameSuccess)));
    }

    @Test
    public void cropsThePictureToTheFramedSquare() throws Exception {
        // The picture is written to the avatar cache file, so the crop reads from and writes back
        // to the same path.
        String path = AvatarHelper.getAvatarCacheFile().getAbsolutePath();
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A width ratio of 1 asks for a square frame. On a 200x100 picture the largest square is
        // 100x100, the size checked below.
        Intent crop = new Intent().putExtra("extra_bitmap_path", path).putExtra("extra_ratio_of_width", 1f);
        LrCropActivity activity = Robolectric.buildActivity(LrCropActivity.class, crop).setup().get();
        // A readable picture keeps the screen open until it is confirmed.
        assertFalse(activity.isFinishing());

        // Confirming writes the cropped bitmap back to path and finishes the screen at once, with
        // no wait needed.
        activity.getWindow().getDecorView().findViewById(R.id.imgOK).performClick();
        assertTrue(activity.isFinishing());
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
    }

    @Test
    public void aMissingPictureClosesTheCropScreen() {
        // For a path that does not exist, setup alone finishes the screen and shows the
        // could-not-get-photo toast.
        Intent crop = new Intent().putExtra("extra_bitmap_path", "/nowhere/none.jpg").putExtra("extra_ratio_of_width", 1f);
        LrCropActivity activity = Robolectric.buildActivity(LrCropActivity.class, crop).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.lr_getPhotoFailed)));
    }
}
