package com.melneto.ion.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * An image view of the swipe galleries that shows its picture scaled through a Matrix. The
 * adapters create it with the picture's size and zoom it to fit the screen.
 */
public class MyImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;
	/** The scale currently applied to the picture. */
	private float scale = 1f;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/**
	 * The scale at which the whole picture just fits the screen
	 * (GlobalVariables.screenWidth x screenHeight).
	 */
	public float getScaleRate() {
		if (imageWidth <= 0 || imageHeight <= 0) {
			return 1f;
		}
		float widthRate = (float) GlobalVariables.screenWidth / imageWidth;
		float heightRate = (float) GlobalVariables.screenHeight / imageHeight;
		return Math.min(widthRate, heightRate);
	}

	/**
	 * Scales the picture to targetScale with its centre at (centerX, centerY), moving there over
	 * durationMs milliseconds (at once when durationMs is 0 or less).
	 */
	public void zoomTo(float targetScale, final float centerX, final float centerY, float durationMs) {
		setScaleType(ScaleType.MATRIX);
		if (durationMs <= 0) {
			applyScale(targetScale, centerX, centerY);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(scale, targetScale);
		animator.setDuration((long) durationMs);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyScale((Float) animation.getAnimatedValue(), centerX, centerY);
			}
		});
		animator.start();
	}

	private void applyScale(float newScale, float centerX, float centerY) {
		scale = newScale;
		Matrix matrix = new Matrix();
		matrix.postScale(newScale, newScale);
		matrix.postTranslate(centerX - imageWidth * newScale / 2, centerY - imageHeight * newScale / 2);
		setImageMatrix(matrix);
	}
}
