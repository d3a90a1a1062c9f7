package com.skylight.actionplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stands in for the view of the live-stream player library (com.skylight.actionplus, absent
 * here): a plain SurfaceView that LiveStream draws the camera's frames on.
 */
public class MySurfaceView extends SurfaceView {

	public MySurfaceView(Context context) {
		super(context);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draws one JPEG frame scaled to the whole surface. Returns false when there is no valid
	 * surface yet or the frame cannot be decoded.
	 */
	boolean drawFrame(byte[] jpeg) {
		SurfaceHolder holder = getHolder();
		if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bitmap == null) {
			return false;
		}
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			bitmap.recycle();
			return false;
		}
		try {
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		} finally {
			holder.unlockCanvasAndPost(canvas);
			bitmap.recycle();
		}
		return true;
	}
}
