/*
 * Builds a small rounded dark panel in code, with an optional icon or spinner and a line of white
 * text, and shows it as its own window through the WindowManager. All adding and removing runs on
 * the main looper through two posted runnables, so show() and cancel() can be called from any
 * thread and take effect in call order. Each instance owns one view. Showing it again first
 * removes any copy already on screen, then restarts the hide timer.
 */
package com.solrinor.camera.baseView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 屏幕提示框：像 Toast 一样浮在界面上，但显示时长可以设定，并能随时取消。
 * The hint is a window of the activity given as context (it needs the activity's token), not
 * focusable and not touchable, so the video screen keeps its input. show() puts it up and takes
 * it down by itself after the delay; cancel() takes it down at once. Set mGravity before show().
 */
public class OnScreenHint {

	/** 未调用 setDelayed 时的显示时长（毫秒） **/
	private static final int DEFAULT_DELAYED = 2000;

	/** 提示框在窗口中的位置 **/
	public int mGravity = Gravity.CENTER;

	private final WindowManager mWM;
	private final View mView;
	/**
	 * Bound to the main looper, so window changes happen on the UI thread whichever thread calls
	 * show or cancel.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mDelayed = DEFAULT_DELAYED;

	private final Runnable mShow = new Runnable() {
		@Override
		public void run() {
			handleShow();
		}
	};

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			handleHide();
		}
	};

	private OnScreenHint(Context context, CharSequence text, int iconResId, boolean progress) {
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		float density = context.getResources().getDisplayMetrics().density;
		// 12dp converted to pixels. At density 2.0 that is 24 px top and bottom, and 36 px (3/2 of
		// it) on the sides.
		int padding = (int) (12 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding * 3 / 2, padding, padding * 3 / 2, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		layout.setBackground(background);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.rightMargin = padding;
		// The spinner takes precedence: when progress is true, any icon id is ignored. With
		// neither, the text sits alone with no margin slot before it.
		if (progress) {
			ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			layout.addView(bar, iconParams);
		} else if (iconResId != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconResId);
			layout.addView(icon, iconParams);
		}

		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		// The size is in sp, setTextSize's default unit, so it follows the user's font scale.
		textView.setTextSize(15);
		textView.setText(text);
		layout.addView(textView);
		mView = layout;
	}

	/** 纯文字提示 **/
	public static OnScreenHint makeText(Context context, String text) {
		return new OnScreenHint(context, text, 0, false);
	}

	/** 带图标的提示，文字取自字符串资源 **/
	public static OnScreenHint makeText(Context context, int textResId, int iconResId) {
		return new OnScreenHint(context, context.getText(textResId), iconResId, false);
	}

	/** 带图标的提示 **/
	public static OnScreenHint makeText(Context context, String text, int iconResId) {
		return new OnScreenHint(context, text, iconResId, false);
	}

	/** 带转圈进度的提示（如“正在保存录像…”） **/
	public static OnScreenHint makeProgressText(Context context, String text) {
		return new OnScreenHint(context, text, 0, true);
	}

	/** 显示多久后自动消失（毫秒） **/
	public void setDelayed(int delayed) {
		mDelayed = delayed;
	}

	public void show() {
		mHandler.post(mShow);
	}

	/** 立即取消提示 **/
	public void cancel() {
		// Dropping a pending show first means that show() followed at once by cancel() never puts
		// the hint up.
		mHandler.removeCallbacks(mShow);
		mHandler.removeCallbacks(mHide);
		mHandler.post(mHide);
	}

	private void handleShow() {
		// Removing first keeps a second show() from adding the same view twice, which
		// WindowManager rejects.
		handleHide();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// TYPE_APPLICATION needs an activity's window token. With any other context, addView
		// throws and the catch below skips the hint.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.gravity = mGravity;
		try {
			mWM.addView(mView, params);
		} catch (RuntimeException e) {
			// The activity is gone (bad token): nothing to show the hint on.
			return;
		}
		// Clearing an older pending hide restarts the countdown, so a repeated show() gets the
		// full delay instead of vanishing early.
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, mDelayed);
	}

	private void handleHide() {
		// getParent() is non-null only while the view is attached, so a hide with nothing on
		// screen does nothing.
		if (mView.getParent() != null) {
			// removeViewImmediate detaches synchronously, so handleShow can add the view again
			// right away.
			mWM.removeViewImmediate(mView);
		}
	}
}
