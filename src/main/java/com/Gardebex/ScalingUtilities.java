package com.Gardebex;

import android.graphics.Bitmap;

/**
 * Scales bitmaps to a box.
 */
public class ScalingUtilities {

	/**
	 * FIT keeps the aspect ratio and fits the whole bitmap inside the box.
	 */
	public static enum ScalingLogic {
		FIT
	}

	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(), (float) dstHeight / unscaledBitmap.getHeight());
		int width = Math.max(1, Math.round(unscaledBitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(unscaledBitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
	}
}
