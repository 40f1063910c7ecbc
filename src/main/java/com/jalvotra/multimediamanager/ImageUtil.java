/*
 * Static bitmap helpers that estimate memory size, downsample and scale decoded files, compress to
 * a byte limit, and rotate by Exif orientation. Bitmap-creating steps call BitmapCache.reserve
 * with an estimated byte count first, and decoded, saved or rotated results are put into
 * BitmapCache under a file path. decodeFileSampled feeds into scaleBitmap, and rotateImageFile
 * chains BitmapCache, rotateBitmap and saveBitmap. Out-of-memory errors during decode or save
 * clear the whole cache and retry once.
 */
package com.jalvotra.multimediamanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import com.lanrovan.lib.common.device.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class ImageUtil {

	public static long getBitmapSize(Bitmap bmp)
	{
		if ( bmp == null )
			return 0;
		
		return computeBitmapSize(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
	}
	
	/**
	 * Bytes are width × height × bytes per pixel: 2 for RGB_565 or a null config, 4 for ARGB_8888,
	 * and 1 for any other config because the switch leaves the pixel count unchanged. For example,
	 * 100×50 ARGB_8888 gives 20,000.
	 */
	public static long computeBitmapSize(int nWidth, int nHeight, Bitmap.Config config)
	{
		long nSize = nWidth * nHeight;
		if ( config == null )
			nSize *= 2;
		else
		{
			switch ( config )
			{
				case RGB_565:
					nSize *= 2;
					break;
				case ARGB_8888:
					nSize *= 4;
					break;
			}
		}
		
		return nSize;
	}
	
    /**
     * 按比例压缩bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float resizeSize) {
        Bitmap resizeBitmap = null;
        if (bitmap == null) {
            resizeBitmap = null;
        } else {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // No scaling when both sides already fit within resizeSize; the same bitmap object is
            // returned, not a copy.
            if (resizeSize >= bitmapWidth && resizeSize >= bitmapHeight) {
                return bitmap;
            }

            // 缩放比例
            float scale = 1f;
            long nBitmapSize = 0;

            // The longer side is scaled to resizeSize and the shorter side keeps the aspect ratio.
            // The estimate is the new long side times the new short side at 2 bytes each. For
            // example, 1600×1200 scaled to 800 gives scale 0.5 and 800×600×2 = 960,000 bytes.
            if (bitmapWidth > bitmapHeight) // 压缩到规定的size范围内
            {
                scale = resizeSize / bitmapWidth;
                nBitmapSize = (long)(resizeSize * scale * bitmapHeight * 2);
            } else {
                scale = resizeSize / bitmapHeight;
                nBitmapSize = (long)(resizeSize * scale * bitmapWidth * 2);
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); // 长和宽放大缩小的比例
            BitmapCache.getInstance().reserve(nBitmapSize);
            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                    bitmapHeight, matrix, false);
        }
        return resizeBitmap;
    }

    /**
     * Uses the screen-derived byte budget as the limit, so results are sampled and scaled to fit
     * ScreenConfig.
     */
    public static Bitmap decodeFile(String filePath)
    {
    	return decodeFileSampled(filePath, ScreenConfig.cacheBytes);
    }
    
    public static Bitmap decodeFileSampled(String filePath, double maxSize)
    {
        Bitmap bmp = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();

                opts.inSampleSize = 1;
                // The first pass reads only the dimensions; size is estimated at 2 bytes per pixel
                // to match the RGB_565 decode used later.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, opts);
                int sourceSize = opts.outWidth * opts.outHeight * 2;
                // A negative maxSize disables sampling. The sample size is the square root of the
                // overshoot ratio. For example, 4,000,000 estimated bytes against 768,000 gives
                // sqrt(5.21) ≈ 2.28, rounded to 2.
                if (maxSize >= 0 && sourceSize > maxSize) {
                    opts.inSampleSize = (int) Math.round(Math.sqrt(sourceSize / maxSize));
                    // Below 2 the file decodes at full size; otherwise the bounds pass is repeated
                    // so sourceSize matches the sampled width and height.
                    if (opts.inSampleSize > 1) {
                        // round the sample size down to an even value
                        opts.inSampleSize = opts.inSampleSize >> 1;
                        opts.inSampleSize = opts.inSampleSize << 1;
                        BitmapFactory.decodeFile(filePath, opts);
                        sourceSize = opts.outWidth * opts.outHeight * 2;
                    }
                }
                // Reserve is called with the final estimate before the real decode allocates
                // pixels.
                BitmapCache.getInstance().reserve(sourceSize);
                try {
                    opts.inJustDecodeBounds = false;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    bmp = BitmapFactory.decodeFile(filePath, opts);
                    // The decoded bitmap is then capped to ScreenConfig.maxSide on its longer
                    // side, and that final bitmap is the one cached under filePath.
                    bmp = scaleBitmap(bmp, ScreenConfig.maxSide);
                    BitmapCache.getInstance().put(filePath, bmp);
                } catch (OutOfMemoryError e) {
                    // After an out-of-memory error the whole cache is emptied and the decode is
                    // retried once with the same options.
                    BitmapCache.getInstance().clear();
                    try {
                        bmp = BitmapFactory.decodeFile(filePath, opts);
                        bmp = scaleBitmap(bmp, ScreenConfig.maxSide);
                        BitmapCache.getInstance().put(filePath, bmp);
                    } catch (OutOfMemoryError e2) {
                        bmp = null;
                    }
                }
            }
        }
        return bmp;
    }
        
	/**
	 * The overloads fill in JPEG and a 200 × 1024 byte limit when these are not given.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path)
	{
		return saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 200*1024); // 200Kb大小压缩
	}
	
	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format)
	{
		return saveBitmap(bitmap, path, format, 200*1024); // 200Kb大小压缩
	}
	
	public static boolean saveBitmap(Bitmap bitmap, String path, int maxSize)
	{
		return saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, maxSize);
	}

	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int maxSize)
	{
		return saveBitmap(bitmap, path, format, maxSize, true);
	}

	private static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int maxSize, boolean bRetry)
	{
		boolean bRet = false;

		// A null bitmap or path returns false without touching the file.
		if ( bitmap != null && path != null ) {
			// Any existing file at path is removed up front, whatever the outcome of the
			// compression below.
			File file = new File(path);
			if ( file.exists() )
				file.delete();
			
		    ByteArrayOutputStream bos = null;
			FileOutputStream outputStream = null;
			int quality = 100;
			try {
				bos = new ByteArrayOutputStream();
				// Quality drops by 20 before each attempt, so the attempts are 80, 60, 40, 20 and
				// finally 0. The loop stops early once the output fits maxSize or compress returns
				// false.
				do {
					bos.reset();
					quality -= 20;
					bRet = bitmap.compress(format, quality, bos);
				} while (bRet && bos.size() > maxSize && quality > 0);
				// Fails if compress returned false or even quality 0 exceeded the limit. Only a
				// fitting result is written, and the bitmap itself, not the compressed bytes, is
				// cached under path.
				if ( !bRet || bos.size() > maxSize ) {
					bRet = false;
					Log.e("ImageUtil", "亲~ 你有图片保存失败，有空换一张吧!");
				} else {
					outputStream = new FileOutputStream(path);
					bos.writeTo(outputStream);
					BitmapCache.getInstance().put(path, bitmap);
				}
			} catch (IOException e) {
				Log.e("ImageUtil", "saveBitmap", e);
			} catch (OutOfMemoryError e) {
				Log.e("ImageUtil", "saveBitmap out of memory!!!", null);
				// bRetry is false on the recursive call, so out-of-memory is retried at most once
				// after the cache is cleared.
				BitmapCache.getInstance().clear();
				if ( bRetry )
					bRet = saveBitmap(bitmap, path, format, maxSize, false);
			} finally {
			    if (bos != null) {
			        try {
                        bos.close();
                    } catch (IOException e) {
                    }
			    }
			    
				if ( outputStream != null ) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return bRet;
	}
	
	public static void rotateImageInPlace(String path)
    {
        rotateImageFile(path, path);
    }

    /**
     * Reads the Exif orientation of srcPath and writes a rotated JPEG to pathSaveTo. An unrotated
     * image is re-saved only when the two paths differ.
     */
    public static void rotateImageFile(String srcPath, String pathSaveTo)
    {
        if (null == srcPath)
            return;

        int rotate = 0;

        // Build.VERSION.SDK holds the API level as a string. Below 5 the file is copied byte for
        // byte instead, with no Exif handling.
        if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
            try {
                // ExifInterface is looked up by reflection
                String strClsExifInterface = "android.media.ExifInterface";
                Class<?> clsExifInterface = Class.forName(strClsExifInterface);
                if (null == clsExifInterface)
                    return;

                Object obExifInterface = clsExifInterface.getConstructor(String.class).newInstance(srcPath);

                int ROTATE90 = clsExifInterface.getDeclaredField("ORIENTATION_ROTATE_90")
                        .getInt(clsExifInterface);
                int ROTATE180 = clsExifInterface.getDeclaredField("ORIENTATION_ROTATE_180")
                        .getInt(clsExifInterface);
                int ROTATE270 = clsExifInterface.getDeclaredField("ORIENTATION_ROTATE_270")
                        .getInt(clsExifInterface);
                Method method = clsExifInterface.getMethod("getAttributeInt", String.class, int.class);
                // The orientation tag is read with 0 as the default, so a file without that tag
                // falls through to the last branch.
                Integer iVal = (Integer) method.invoke(obExifInterface,
                        clsExifInterface.getDeclaredField("TAG_ORIENTATION").get(clsExifInterface), 0);

                // Only the three rotation orientations set an angle. Any other value with the same
                // source and target returns early, since nothing would change.
                if (iVal == ROTATE90)
                    rotate = 90;
                else if (iVal == ROTATE180)
                    rotate = 180;
                else if (iVal == ROTATE270)
                    rotate = 270;
                else if(srcPath.equals(pathSaveTo))
                    return;
            } catch (Exception e) {
                // Any reflection or file error aborts without writing.
                e.printStackTrace();
                return;
            }

           // If rotate is still 0, rotateBitmap returns the decoded bitmap unchanged and it is
           // simply re-encoded to pathSaveTo.
           Bitmap bmp = BitmapCache.getInstance().getBitmap(srcPath, true);
            bmp = rotateBitmap(pathSaveTo, bmp, rotate);
            
            if (null != bmp) {
                // Saved as JPEG within the default 200 × 1024 byte limit, which also caches it
                // under pathSaveTo.
                saveBitmap(bmp, pathSaveTo);
            }
        } else {
            if(!srcPath.equals(pathSaveTo))
                FileUtils.writeBytes(FileUtils.readBytes(new File(srcPath)), new File(pathSaveTo));
        }

    }

    public static Bitmap rotateBitmap(String path, Bitmap bitmap, int rotate)
    {
        Bitmap rotateBitmap = null;
        // Rotation happens only for a non-zero angle with both path and bitmap present. Otherwise
        // the input bitmap is returned as is and nothing is cached.
        if ( path != null && bitmap != null && rotate != 0 )
        {
            Matrix m = new Matrix();
            m.setRotate(rotate);
            // Reserves width × height × 2 bytes from the source's own dimensions; a 90 or 270
            // degree turn swaps the sides but keeps the pixel count. The rotated bitmap is cached
            // under path, the destination.
            BitmapCache.getInstance().reserve(bitmap.getWidth() * bitmap.getHeight() * 2);
            rotateBitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true );
            BitmapCache.getInstance().put(path, rotateBitmap);
        }
        else
            rotateBitmap = bitmap;
        return rotateBitmap;
    }
}
