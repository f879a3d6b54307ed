/*
 * Reads the screen width and height in pixels from an Activity's default display, returning 480 or
 * 850 when the context is null or is not an Activity.
 */
package com.solrinor.util;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

public class MyTool {
	
	private static Display display;
	   
	public static int getWidth(Context con) {
			int width = 480;
			if (con != null) {
				try {
					// A non-Activity context makes the cast throw, which leaves the default width.
					display = ((Activity) con).getWindowManager()
							.getDefaultDisplay();
					width = display.getWidth();

				} catch (Exception e) {
				}
			}
			return width;
		}

		
		public static int getHight(Context con) {
			int hight = 850;
			if (con != null) {
				try
				{
					display = ((Activity) con).getWindowManager()
							.getDefaultDisplay();
					hight = display.getHeight();
						} catch (Exception e) {
				}
						}
					return hight;
				}

	
	}
