/*
 * Static helpers for device storage and files. They check external storage and toast on failure,
 * create directories, and copy assets or downloaded URLs into files. They also encode bitmaps as
 * PNG bytes and check whether an intent resolves. The work directory paths are static fields built
 * when the class loads, and the asset and photo helpers write under them.
 */
package com.soltabex.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.common.log.IoUtils;
import com.soltabex.share.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * 工具类
 */
public class Helper {

	/**
	 * Returns true only when storage is mounted and the directory already exists or mkdirs creates
	 * it. A storage problem also shows a toast through checkSDCardWithWarning.
	 */
	public static boolean createDir(Context context, String dir) {
		boolean b = false;

		if (checkSDCardWithWarning(context)) {
			File file = new File(dir);
			boolean exits = false;
			if (file.exists() == true)
				exits = true;
			else
				exits = file.mkdirs();

			if (exits) {
				b = true;
			}
		}
		return b;
	}

    /**
     * Only MEDIA_MOUNTED returns true. For another state the two arrays are read in parallel: a
     * match at index i shows the string at index i of the second array. For example, MEDIA_REMOVED
     * at index 4 shows Alert_MEDIA_REMOVED. A state missing from the list returns false with no
     * toast.
     */
    public static boolean checkSDCardWithWarning(Context context) {
        boolean b = true;
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            String mMediaState[] = new String[] {
                    Environment.MEDIA_SHARED,
                    Environment.MEDIA_UNMOUNTED,
                    Environment.MEDIA_UNMOUNTABLE,
                    Environment.MEDIA_BAD_REMOVAL,
                    Environment.MEDIA_REMOVED,
                    Environment.MEDIA_NOFS,
                    Environment.MEDIA_CHECKING,
                    Environment.MEDIA_MOUNTED_READ_ONLY
            };
            int mMediaStateAlert[] = new int[] {
                    R.string.Alert_MEDIA_SHARED,
                    R.string.Alert_MEDIA_UNMOUNTED,
                    R.string.Alert_MEDIA_UNMOUNTABLE,
                    R.string.Alert_MEDIA_BAD_REMOVAL,
                    R.string.Alert_MEDIA_REMOVED,
                    R.string.Alert_MEDIA_NOFS,
                    R.string.Alert_MEDIA_CHECKING,
                    R.string.Alert_MEDIA_MOUNTED_READ_ONLY
            };
            for (int i = 0; i < mMediaState.length; i++) {
                if (state.equalsIgnoreCase(mMediaState[i])) {
                    PromptAndAnim(context, null, 0, null, mMediaStateAlert[i]);
                    break;
                }
            }
            b = false;
        }
        return b;
    }

    /**
     * Built from the SdkManager context's package name when Helper is first loaded, so that
     * context must already be available before any Helper member is touched.
     */
    public static String WA_CAI_WORK_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lanrovan/" + SdkManager.getInstance().getContext().getPackageName();
    public static String WA_CAI_WORKPHOTO_DIR = WA_CAI_WORK_DIR + "/.attachments/.photos";
    /**
     * Returns null for a null bitmap. With needRecycle, the bitmap is recycled right after
     * compressing; the result does not depend on it afterwards because the bytes are already in
     * the stream.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        byte[] retVal = null;
        if (bmp == null)
        	retVal = null;
        else {
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	        if (needRecycle) {
	            bmp.recycle();
	        }
	        retVal = output.toByteArray();
        	try {
        		output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return retVal;
    }

    /**
     * A zero string id means no toast; otherwise the resource text is fetched and handed to the
     * String overload.
     */
    public static Animation PromptAndAnim(Context c, Animation a, int nAnimID, View v, int nStrID) {
        String strID = nStrID != 0 ? c.getResources().getText(nStrID).toString() : null;
        return PromptAndAnim(c, a, nAnimID, v, strID);
    }

    /**
     * Animates v when one is given, loading nAnimID only if no animation was passed in. It also
     * toasts any non-empty text. Returning the animation, possibly just loaded, lets a caller pass
     * it back next time instead of loading it again.
     */
    public static Animation PromptAndAnim(Context c, Animation a, int nAnimID, View v, String strID) {
        if (v != null) {
            if (a == null) a = AnimationUtils.loadAnimation(c, nAnimID);
            v.startAnimation(a);
        }
        if (strID != null && strID.length() != 0) {
            Toast toast = Toast.makeText(c, strID, Toast.LENGTH_SHORT);
            toast.show();
        }
        return a;
    }

    public static String moveAssetsFileToSDCard(Activity activity, String assentName, String fileName) {
        String retVal = "";
        String lanrovanWorkDir = WA_CAI_WORK_DIR + "/";
        File file = new File(lanrovanWorkDir);
        // Falls back to the app's data directory only when the work directory is neither a
        // directory nor can be created. Returns the written path, or an empty string if the copy
        // fails.
        if (!(file.isDirectory() || file.mkdirs())) {
            String saveFilePath = Helper.getDataPath(activity) + "/" + fileName;
            if (moveAssetsFileToFile(activity, assentName, saveFilePath))
            	retVal = saveFilePath;
        }
        else {
            String saveFilePath = lanrovanWorkDir + fileName;
            if (moveAssetsFileToFile(activity, assentName, saveFilePath))
            	retVal = saveFilePath;
        }
        return retVal;
    }

    /**
     * Reuses the asset name as the file name, so asset a.png lands at WA_CAI_WORK_DIR/a.png when
     * that directory is usable.
     */
    public static String getAssentFilePath(Activity activity, String assentName) {
    	return moveAssetsFileToSDCard(activity, assentName, assentName);
    }
    /**
     * Returns the package's dataDir, or null if the package manager cannot find the app's own
     * package.
     */
    public static String getDataPath(Activity c) {
		PackageManager pm = c.getApplicationContext().getPackageManager();
		String strPackName = c.getApplicationContext().getPackageName();
		String s = null;

		try {
			PackageInfo p = pm.getPackageInfo(strPackName, 0);
			s = p.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return s;
	}

	public static boolean moveAssetsFileToFile(Activity activity, String name, String toPath) {
        boolean retVal = false;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = activity.getApplicationContext().getAssets().open(name);
            fos = new FileOutputStream(toPath);

            byte ARY_BUFFER[] = new byte[1024];
            int buffer_len = 0;
            // The loop ends when read returns -1; a read of 0 writes nothing and reads again. Any
            // existing file at toPath is overwritten.
            while (buffer_len != -1) {
                buffer_len = is.read(ARY_BUFFER, 0, ARY_BUFFER.length);
                if (buffer_len > 0)
                    fos.write(ARY_BUFFER, 0, buffer_len);
            }

            // Reached only if opening, reading and writing all succeed; any exception leaves
            // false. The finally block closes both streams in every case.
            retVal = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retVal;
    }

    /**
     * 创建存放图片的文件夹
     */
    public static String createLanrovanPhotoFile(final Context context) {
    	// The path is returned even when createDir failed, so the result alone does not show that
    	// the folder exists.
    	createDir(context, WA_CAI_WORKPHOTO_DIR);
    	return WA_CAI_WORKPHOTO_DIR;
    }

    public static boolean downloadShareImageFile(String path, String filename) {
        boolean retVal = false;

        File targetFile = new File(filename);
        boolean hasSuccDelOldFile = true;
        // Any old file is deleted first. If it cannot be deleted, or the parent folder cannot be
        // created, the method returns false without connecting.
        if (targetFile.exists()) {
            hasSuccDelOldFile = targetFile.delete();
        }
        if (!hasSuccDelOldFile)
            return retVal;

        File parentPath = targetFile.getParentFile();
        boolean hasSuccCreatedFilePath = true;
        if (!parentPath.exists())
            hasSuccCreatedFilePath = parentPath.mkdirs();
        if (!hasSuccCreatedFilePath)
            return retVal;

        InputStream is = null;
        OutputStream os = null;
        // A failure after the output file is opened leaves the bytes written so far in place, and
        // the method returns false.
        try {
            URL url = new URL(path);

            URLConnection ucon = url.openConnection();
            is = ucon.getInputStream();

            byte[] buf = new byte[1024];
            os = new FileOutputStream(targetFile);

            while (true) {
                int len = is.read(buf);
                if (len == -1)
                    break;

                os.write(buf, 0, len);
            }

            // Closing here, inside the try, makes a failed close count as a failed download. The
            // quiet closes in finally cover paths where an exception skipped these lines.
            os.close();
            is.close();

            retVal = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(is);
        }

        return retVal;
    }
    /**
     * Returns true when at least one activity's intent filter matches the intent, meaning it can
     * be started.
     */
    public static boolean hasIntent(Context paramContext, Intent paramIntent)
	{
		List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(paramIntent,PackageManager.GET_INTENT_FILTERS);
		if ((localList == null) || (localList.size() <= 0))
			return false;
		return true;
	}
    
}
