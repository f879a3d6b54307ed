package com.solrinor.camera.baseView;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义样式的对话框：用给定主题创建，并直接以给定布局为内容，
 * so callers can look its views up through getWindow() right after construction.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
	}
}
