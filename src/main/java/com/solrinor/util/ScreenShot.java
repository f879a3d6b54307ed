/*
 * Takes a bitmap, draws an optional title and a scaled watermark image onto a copy, and saves the
 * result as a JPEG. The `shoot` method drives this: it builds a timestamped file name, calls
 * `watermarkBitmap`, then writes the file and registers it in the MediaStore images table through
 * `addImageAsApplication`. The other helpers follow different routes. One crops the window's
 * drawing cache below the status bar. Another writes to a per-user folder and broadcasts a media
 * scan. A third writes a bitmap under a fixed root. The two date helpers format the current local
 * time, one for file names and one for display.
 */
package com.solrinor.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 截图
 * 
 * 
 */
public class ScreenShot {
	/**
	 * Log tag used by the MediaStore write path.
	 */
	private final String TAG = ScreenShot.class.getSimpleName();
	/**
	 * Set by `takeScreenShot` to the activity it last captured.
	 */
	Activity currentActivity = null;

	@SuppressWarnings("unused")
	private Bitmap takeScreenShot(Activity activity) {
		currentActivity = activity;
		View view = activity.getWindow().getDecorView();

		// The drawing cache must be enabled and built before `getDrawingCache` returns the
		// rendered window.
		view.setDrawingCacheEnabled(true);

		view.buildDrawingCache();

		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();

		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// The top of the visible frame is the status bar height, so the crop starts just below it.
		int statusBarHeight = frame.top;

		System.out.println(statusBarHeight);

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		// Crops the rows from the status bar down to the display height, at full display width.
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, activity
				.getWindowManager().getDefaultDisplay().getHeight()
				- statusBarHeight);

		// The cropped bitmap is already created, so the cache can be released before returning.
		view.destroyDrawingCache();

		return b;

	}

	private void savePic(String userName, Context f_context, Bitmap b) {

		String Storagestate = Environment.getExternalStorageState();
		// Nothing is written unless external storage is mounted.
		if (Storagestate.equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			File sdCardDir = Environment.getExternalStorageDirectory();
			// The full file name ends in a `getData` timestamp, so two saves in the same second
			// produce the same path.
			String fPath = sdCardDir.getPath() + UtilParam.ScreenShotPath
					+ userName + "/" + "AcmeCam_" + getData() + ".jpeg";
			File file = new File(sdCardDir.getPath() + UtilParam.ScreenShotPath
					+ userName + "/");
			File f = new File(fPath);

			// Creates the per-user folder first, because `FileOutputStream` cannot create missing
			// parent directories.
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (Exception e) {
				}
			}
			try {

				fos = new FileOutputStream(f);
				if (fos != null) {
					Log.e("截图", "截图00000000000000000000");
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					Log.e("截图", "截图11111111111111111111");
					fos.flush();
					fos.close();
					// Runs only after the stream is flushed and closed, so the scanner sees the
					// complete file.
					scanPhotos(fPath, f_context);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File("/sdcard/" + bitName + ".png");
		try {
			Log.e("截图", "截图00000000000000000000");

			// A failure to create the file is ignored here; if the file can't be opened, the catch
			// below returns early.
			f.createNewFile();
			Log.e("截图", "截图11111111111111111111");
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {

			Log.e("截图", "截图2222222222222222222");
			fOut = new FileOutputStream(f);
			Log.e("截图", "截图3333333333333333333");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Log.e("截图", "截图4444444444444444444444");
		// Compresses at quality 100, the maximum.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		Log.e("截图", "截图5555555555555555555555");
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void scanPhotos(String filePath, Context context) {
		// Broadcasts a media-scan request for this one file, so gallery apps pick it up without a
		// full rescan.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * Builds a compact `yyyyMMddHHmmss` stamp for file names. `Time.month` is zero-based, hence
	 * the `+1`, and every field below ten gets a leading zero, so minute 7 becomes `07`.
	 */
	private String getData() {
		Time t = new Time();
		t.setToNow();
		String year = t.year + "";
		String month = (t.month + 1) < 10 ? "0" + (t.month + 1) : (t.month + 1)
				+ "";
		String date = t.monthDay < 10 ? "0" + t.monthDay : t.monthDay + "";
		String hour = t.hour < 10 ? "0" + t.hour : t.hour + "";
		String min = t.minute < 10 ? "0" + t.minute : t.minute + "";
		String second = t.second < 10 ? "0" + t.second : t.second + "";

		return year + month + date + hour + min + second;
	}

	/**
	 * Same fields as `getData`, but with separators, giving `yyyy/MM/dd HH:mm:ss` for display.
	 */
	public String getCurrentData() {
		Time t = new Time();
		t.setToNow();
		String year = t.year + "/";
		String month = (t.month + 1) < 10 ? "0" + (t.month + 1) : (t.month + 1)
				+ "";
		month += "/";
		String date = t.monthDay < 10 ? "0" + t.monthDay : t.monthDay + "";
		date += " ";
		String hour = t.hour < 10 ? "0" + t.hour : t.hour + "";
		hour += ":";
		String min = t.minute < 10 ? "0" + t.minute : t.minute + "";
		min += ":";
		String second = t.second < 10 ? "0" + t.second : t.second + "";

		return year + month + date + hour + min + second;
	}

	/**
	 * Returns a new ARGB_8888 bitmap the same size as `src`, or null when `src` is null. `src`
	 * itself is never drawn on. When `title` is null, the result is a plain copy with no watermark
	 * either.
	 */
	private Bitmap watermarkBitmap(int netChannel, Bitmap src, String title,
			Bitmap waterBitmap) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas canvas = new Canvas(newb);// 直接将画布设置在一样位图上面就会实时保存。
		canvas.drawBitmap(src, 0, 0, null);// 先画src原图到newb;0,0位置
		if (title != null) {
			// 设置画笔样式
			Typeface ft = Typeface.create("宋体", Typeface.BOLD);
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);// 设置画笔颜色
			textPaint.setShadowLayer(1f, 2f, 2f,
					android.R.color.white);
			textPaint.setTypeface(ft);
			// 在newb左上位置画标题
			if (netChannel < 2) {
				canvas.drawText(title, 20, 20, textPaint);
			} else {
				canvas.drawText(title, 40, 40, textPaint);
			}
			textPaint.setTextSize(30);
			if (null != waterBitmap) {
				Paint paint = new Paint();
				if (netChannel < 2) {
					textPaint.setTextSize(16);
					// Scales the watermark by 4/16 (a 200px-wide image becomes 50px) for channels
					// below 2, or by 4/12 (300px becomes 100px) otherwise.
					waterBitmap = setBitmapSize(waterBitmap, 4.0f / 16);
				} else {
					textPaint.setTextSize(20);
					waterBitmap = setBitmapSize(waterBitmap, 4.0f / 12);
				}

				int waterWidth = waterBitmap.getWidth();
				int waterHeight = waterBitmap.getHeight();

				// 画图片(水印)到新位图右下角，距边缘5像素
				canvas.drawBitmap(waterBitmap, w - waterWidth - 5, h
						- waterHeight - 5, paint);

			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存canvas
		canvas.restore();// 恢复canvas
		return newb;
	}

	/**
	 * Scales width and height by the same factor with a scale matrix; the last argument turns on
	 * bitmap filtering.
	 */
	private Bitmap setBitmapSize(Bitmap bitMap, float multiple) {
		// 获得图片的宽，高
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(multiple, multiple);
		// 得到新的图片
		return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * Because the method is `synchronized`, concurrent calls on one instance run one at a time.
	 * The random suffix (0–99) is appended after the seconds stamp, which lowers the chance that
	 * two shots in the same second collide.
	 */
	public synchronized void shoot(String userName, Context appContext,
			Bitmap bitmap, String title, Bitmap waterBitmap, ContentResolver cr,
			int netChannel) {
		String randomSuffix = (int) (Math.random() * 100) + "";
		String fileName;
		fileName = "AcmeCam_" + getData() + randomSuffix;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The folder is `ScreenShotPath` plus the user name; `addImageAsApplication` supplies
			// the `/` before the file name.
			String fPath = UtilParam.ScreenShotPath + userName;
			bitmap = watermarkBitmap(netChannel, bitmap, title, waterBitmap);
			addImageAsApplication(cr, bitmap, fileName, fPath);
		}
	}

	/**
	 * Target table for the MediaStore inserts: images on external storage.
	 */
	private final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Stamps the capture time as now and names the file `<title>.jpeg`. The bitmap route passes no
	 * raw JPEG bytes.
	 */
	private Uri addImageAsApplication(ContentResolver mContentResolver,
			Bitmap source, String title, String path) {
		long dateTaken = System.currentTimeMillis();
		return addImageAsApplication(mContentResolver, title, dateTaken, path,
				title + ".jpeg", source, null);
	}

	/**
	 * Writes the image file, then inserts a MediaStore row pointing at it. Returns null on an I/O
	 * failure, before any row is inserted. If the file already exists, `createNewFile` returns
	 * false; nothing is written, but the row is still inserted.
	 */
	private Uri addImageAsApplication(ContentResolver mContentResolver,
			String title, long dateTaken, String path, String filename,
			Bitmap source, byte[] jpegData) {
		OutputStream outputStream = null;

		String filePath = path + "/" + filename;

		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
				Log.d(TAG, dir.toString() + " create");
			}
			File file = new File(path, filename);
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				if (source != null) {
					// Compresses the bitmap as JPEG at quality 75. When there is no bitmap, the
					// raw `jpegData` bytes are written as-is.
					source.compress(Bitmap.CompressFormat.JPEG, 75,
							outputStream);
				} else {
					outputStream.write(jpegData);
				}
			}
		} catch (FileNotFoundException ex) {
			Log.w(TAG, ex);
			return null;
		} catch (IOException ex) {
			Log.w(TAG, ex);
			return null;
		} finally {
			// Closes the stream on every path. A failure while closing is swallowed.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		// `_data` holds the absolute file path that links the MediaStore row to the file just
		// written.
		values.put("_data", filePath);
		return mContentResolver.insert(IMAGE_URI, values);
	}

}
