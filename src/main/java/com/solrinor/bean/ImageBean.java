/*
 * Keeps one lazily created shared instance holding a Bitmap and a sid, so separate parts of the
 * app can hand an image to each other.
 */
package com.solrinor.bean;

import android.graphics.Bitmap;

/**
 * 单例模式
 */
public class ImageBean  {

	// 单例模式
	public static ImageBean getInstance(){
		if (imageBean == null) {
			imageBean = new ImageBean();
		}
		return imageBean;
	}

	public static void setUserInfoBean(
			ImageBean imageBeans) {
	}
	
	private static ImageBean imageBean;
	private Bitmap bitmap=null;
	private String  sid;
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	

}
