package com.quanetix.android.ubapl.utility;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * Turns a view over around its vertical axis: the first half turns the view away showing
 * fromView, at half way fromView is hidden and toView shown, the second half turns toView in.
 * The listener, interpolator, duration and depth are optional (null keeps the default).
 */
public class FlipAnimation extends Animation {

	private final View view;
	private final View fromView;
	private final View toView;
	private final float depth;
	private Camera camera;
	private float centerX;
	private float centerY;
	private boolean swapped;

	public FlipAnimation(View view, View fromView, View toView, AnimationListener listener,
			Interpolator interpolator, Long duration, Float depth) {
		this.view = view;
		this.fromView = fromView;
		this.toView = toView;
		this.depth = depth != null ? depth : 0f;
		setDuration(duration != null ? duration : 500);
		setInterpolator(interpolator != null ? interpolator : new AccelerateDecelerateInterpolator());
		if (listener != null)
			setAnimationListener(listener);
	}

	// shows the front view before the animation starts
	public void prepare() {
		swapped = false;
		fromView.setVisibility(View.VISIBLE);
		toView.setVisibility(View.GONE);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
		centerX = width / 2f;
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			if (!swapped) {
				swapped = true;
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
				view.requestLayout();
			}
			degrees -= 180f;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0f, 0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
