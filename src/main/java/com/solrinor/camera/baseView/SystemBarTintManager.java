/*
 * Colours the status bar area of a translucent-status window by adding one bar-high view at the
 * top of the decor view. Whether the window qualifies is decided once, in the constructor; when it
 * does not, the view is still built but never attached, and both setters do nothing.
 */
package com.solrinor.camera.baseView;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏着色。
 * With a translucent status bar (KitKat and later, FLAG_TRANSLUCENT_STATUS set before this is
 * built, as MediaActivity does) the content runs under the bar; this lays a view of the bar's
 * height over the top of the window's decor so the bar shows a chosen colour. The tint view sits
 * in the decor, so later setContentView calls leave it in place. Without a translucent bar it does
 * nothing.
 */
public class SystemBarTintManager {

	private final boolean statusBarAvailable;
	private final View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window window = activity.getWindow();
		// The flag is read when the object is built, so setting FLAG_TRANSLUCENT_STATUS afterwards
		// has no effect on this instance.
		statusBarAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;

		// The tint view is always built, so the setters never see a null field.
		statusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		// The view starts hidden; the bar shows no colour until setStatusBarTintEnabled(true) is
		// called.
		statusBarTintView.setVisibility(View.GONE);
		// The decor view is a FrameLayout, which is why FrameLayout.LayoutParams with Gravity.TOP
		// pin the view to the top edge.
		if (statusBarAvailable) {
			((ViewGroup) window.getDecorView()).addView(statusBarTintView);
		}
	}

	/** 是否显示状态栏着色 **/
	public void setStatusBarTintEnabled(boolean enabled) {
		// Every setter checks statusBarAvailable first, because on an unsupported window the view
		// was never added.
		if (statusBarAvailable) {
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** 状态栏着色用的资源（颜色或图片） **/
	public void setStatusBarTintResource(int res) {
		if (statusBarAvailable) {
			statusBarTintView.setBackgroundResource(res);
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		// Reads the platform dimension by name; when the resource is missing the id is 0, so the
		// height is 0 and the tint view has no visible size.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
