/*
 * Screen-derived limits computed once when the class loads: the longest side for scaled bitmaps, a
 * per-image decode byte budget and a quality level. If no Context has been set by then, fixed
 * defaults stay for the process.
 */
package com.jalvotra.multimediamanager;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class ScreenConfig
{
    public static long cacheBytes;
    public static int maxSide;
    public static int qualityLevel;
	
	static
	{
		Context context = MultimediaRepository.getAppContext();
		if ( context == null )
		{
			maxSide = 800;
			cacheBytes = 1024 * 750;
			qualityLevel = 80;
		}
		else
		{
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			maxSide = Math.max(dm.widthPixels, dm.heightPixels);
			maxSide = Math.max(maxSide, 800);
			
			// RGB_565 takes two bytes per pixel
			int nMemorySize = maxSide * maxSide * 2;
			// For example, a 1080×1920 screen gives 1920×1920×2 = 7,372,800 bytes, never below
			// 768,000 and capped at an eighth of BitmapCache.maxMemory.
			cacheBytes = Math.min(Math.max(1024 * 750, nMemorySize), BitmapCache.maxMemory >> 3);
				
			if ( dm.heightPixels > 240 && dm.widthPixels > 240 )
			{
				if ( dm.heightPixels > 320 && dm.widthPixels > 320 )
					qualityLevel = 80;
				else
					qualityLevel = 54;
			}
			else
				qualityLevel = 40;
		}
	}
}
