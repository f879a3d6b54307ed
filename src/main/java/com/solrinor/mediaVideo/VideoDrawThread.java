/*
 * Runs one drawing loop on its own thread. The loop sleeps on MediaActivity.render_Lock until a
 * frame is queued or a redraw is asked for, takes the frame, converts its pixels into one reused
 * RGB565 bitmap and paints that bitmap onto a SurfaceView. The UI thread owns the view: the
 * constructor posts attachSurface, stopDrawing posts its removal, and the SurfaceHolder callbacks
 * set surfaceReady. bitmapLock guards the bitmap and its pixel buffer, and surfaceLock guards the
 * canvas. drawCurrent takes surfaceLock and then bitmapLock, and no code takes them in the other
 * order.
 */
package com.solrinor.mediaVideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.solrinor.camera.MediaActivity;
import com.solrinor.camera.baseView.CgyScrollView;
import com.solrinor.log.LogUtil;
import com.solrinor.util.MResource;
import com.solrinor.util.UtilParam;


/**
 * 视频绘制线程：从 FrameQueue 取出解码后的帧，画到视频区域的 SurfaceView 上。
 * The surface is a SurfaceView this thread puts into the screen's video container (the view with
 * id my_omnidirectionalScrollView), sized MediaActivity.Surface_width x Surface_height; it is
 * taken out again by stopDrawing(). A frame holds either I420 planes (UtilParam.isSupportOpengl20)
 * or RGB565 pixels (little-endian), width x height. When the container is a CgyScrollView the picture is drawn
 * enlarged by its currentScale and shifted by the offset given to scrollContent.
 * Live video is drawn as it comes; playback video (UtilParam.VIDEO_TYPE_PLAYBACK) is held back
 * to its timestamps through PlaybackClock. The first drawn frame sets MediaActivity.isPlay and
 * sends ITK_MEDIA_START_RENDER to the screen.
 */
public class VideoDrawThread extends Thread {

	private static final String TAG = VideoDrawThread.class.getSimpleName();
	/** 回放时一帧最多等待的时间，超过就重新对时（跳转、暂停之后） **/
	private static final long MAX_SYNC_DELAY = 1000;

	/** 已绘制的帧数 **/
	public int renderedFrames = 0;
	/** 最近取出的视频帧的时间戳，音频据此同步 **/
	public long currentTimestamp = 0;

	private final MediaActivity activity;
	private final int width;
	private final int height;
	/**
	 * Both are process-wide instances, so each VideoDrawThread reads the same queue and playback
	 * clock as the decoder and audio side.
	 */
	private final FrameQueue frameQueue = FrameQueue.getInstance();
	private final PlaybackClock clock = PlaybackClock.getInstance();

	/**
	 * These are written from the UI thread (stop, pause, scroll, redraw) and read by the loop,
	 * hence volatile.
	 */
	private volatile boolean running = true;
	private volatile boolean paused = false;
	private volatile boolean redraw = false;
	private volatile int scrollX = 0;
	private volatile int scrollY = 0;
	/**
	 * firstFrame and clockReset are touched only on the drawing thread.
	 */
	private boolean firstFrame = true;
	private boolean clockReset = true;

	private ViewGroup container;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private final Object surfaceLock = new Object();
	private boolean surfaceReady = false;

	private final Object bitmapLock = new Object();
	/**
	 * One bitmap is reused for every frame; its size is fixed by the constructor, so frames of
	 * another size fail the length checks in copyFrame.
	 */
	private final Bitmap frameBitmap;
	private boolean hasFrame = false;
	private int[] argb;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	public VideoDrawThread(MediaActivity activity, int width, int height) {
		super("VideoDrawThread");
		this.activity = activity;
		this.width = width;
		this.height = height;
		frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// Views may only be changed on the UI thread, so the surface may not exist yet when
		// start() runs; until surfaceCreated fires, drawCurrent simply returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				attachSurface();
			}
		});
	}

	public void startDrawing() {
		start();
	}

	/** 结束绘制线程并移除画面视图 **/
	public void stopDrawing() {
		// After running is cleared, the notify wakes the loop at once instead of after the 200 ms
		// wait; a thread already sleeping in waitForTimestamp finishes that sleep first.
		running = false;
		MediaActivity.isPlay = false;
		synchronized (MediaActivity.render_Lock) {
			MediaActivity.render_Lock.notifyAll();
		}
		// Removal is posted, and UI-thread posts run in order, so this always runs after the
		// attachSurface post from the constructor.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (container != null && surfaceView != null) {
					container.removeView(surfaceView);
				}
			}
		});
	}

	/** 暂停绘制：帧照常取出（解码不被堵住，时间戳照常更新），但不再画 **/
	public void pauseRender() {
		paused = true;
	}

	public void resumeRender() {
		paused = false;
	}

	/** 画面放大后可见区域在放大画面中的偏移（像素），并立即重画当前帧 **/
	public void scrollContent(int x, int y) {
		scrollX = x;
		scrollY = y;
		requestRedraw();
	}

	/** 屏幕旋转等之后按新的 Surface_width / Surface_height 调整画面视图（UI 线程） **/
	public void refreshLayout() {
		if (surfaceView != null) {
			ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
			params.width = surfaceWidth();
			params.height = surfaceHeight();
			surfaceView.setLayoutParams(params);
		}
		requestRedraw();
	}

	/** 当前画面的拷贝，还没有画过帧时为 null **/
	public Bitmap getBitmap() {
		synchronized (bitmapLock) {
			// A copy is returned because frameBitmap is overwritten by the next frame; the lock
			// makes sure the copy never mixes two frames.
			return hasFrame ? frameBitmap.copy(Bitmap.Config.RGB_565, false) : null;
		}
	}

	@Override
	public void run() {
		try {
			while (running) {
				synchronized (MediaActivity.render_Lock) {
					// offerFrame notifies under this lock after queuing, so no wake-up is lost.
					while (running && frameQueue.isEmpty() && !redraw) {
						// The 200 ms timeout rechecks the condition even when a notify does not
						// arrive.
						MediaActivity.render_Lock.wait(200);
					}
				}
				if (!running) {
					break;
				}
				// A null result is treated as a redraw request: redraw is cleared and the current
				// bitmap is painted again, for example after a scroll or a surface change.
				VideoFrame frame = frameQueue.takeFrame();
				if (frame == null) {
					redraw = false;
					drawCurrent();
					continue;
				}
				// The timestamp is updated before the pause check, so audio keeps tracking video
				// even while nothing is drawn.
				currentTimestamp = frame.getTimestamp();
				if (paused) {
					continue;
				}
				// Sleeping here holds back the loop and therefore the whole queue, which is what
				// paces playback; live video returns at once.
				waitForTimestamp(frame.getTimestamp());
				if (copyFrame(frame)) {
					drawCurrent();
					renderedFrames++;
					// Only the first successful copy starts playback; frames rejected by copyFrame
					// do not count.
					if (firstFrame) {
						firstFrame = false;
						MediaActivity.isPlay = true;
						// The message id is resolved by name at run time through MResource.
						activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity, "id", "ITK_MEDIA_START_RENDER"));
					}
				}
			}
		} catch (InterruptedException e) {
			LogUtil.info(TAG, "绘制线程被中断");
		}
	}

	private void attachSurface() {
		int id = MResource.getIdByName(activity, "id", "my_omnidirectionalScrollView");
		View view = id == 0 ? null : activity.findViewById(id);
		// If stopDrawing already ran before this post, running is false and no surface is
		// attached, so none is left behind.
		if (!(view instanceof ViewGroup) || !running) {
			LogUtil.warn(TAG, "没有可放画面的视频区域");
			return;
		}
		container = (ViewGroup) view;
		surfaceView = new SurfaceView(activity);
		holder = surfaceView.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder h) {
				synchronized (surfaceLock) {
					surfaceReady = true;
				}
				requestRedraw();
			}

			@Override
			public void surfaceChanged(SurfaceHolder h, int format, int w, int hgt) {
				requestRedraw();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder h) {
				// Waits for a draw in progress, so the surface is never used after this returns.
				synchronized (surfaceLock) {
					surfaceReady = false;
				}
			}
		});
		// Index 0 places the surface beneath the container's other children, so overlays added to
		// the layout stay visible.
		container.addView(surfaceView, 0, new ViewGroup.LayoutParams(surfaceWidth(), surfaceHeight()));
	}

	private int surfaceWidth() {
		// Zero or negative means the size is not known yet, so the view fills its parent instead.
		return MediaActivity.Surface_width > 0 ? MediaActivity.Surface_width : ViewGroup.LayoutParams.MATCH_PARENT;
	}

	private int surfaceHeight() {
		return MediaActivity.Surface_height > 0 ? MediaActivity.Surface_height : ViewGroup.LayoutParams.MATCH_PARENT;
	}

	private void requestRedraw() {
		// The flag is set before the notify so the loop's wait condition sees it; the loop clears
		// the flag only on a null takeFrame.
		redraw = true;
		synchronized (MediaActivity.render_Lock) {
			MediaActivity.render_Lock.notifyAll();
		}
	}

	/**
	 * Playback only: sleeps until the frame's time on the playback clock. A frame more than
	 * MAX_SYNC_DELAY early or late (after a seek or a pause) resets the clock to it instead.
	 */
	private void waitForTimestamp(long timestamp) throws InterruptedException {
		if (UtilParam.VIDEO_TYPE != UtilParam.VIDEO_TYPE_PLAYBACK) {
			return;
		}
		// clockReset is true only for the first playback frame, so that call resets the clock to
		// the frame just as an out-of-range delay does.
		long delay = clock.calcSyncDelay(timestamp, clockReset);
		clockReset = false;
		// Example: a delay of 40 sleeps 40 ms; a delay of 1500 or -1500 resets the clock and the
		// frame is drawn at once. A small negative delay (a late frame) also draws at once, with
		// no sleep.
		if (delay > MAX_SYNC_DELAY || delay < -MAX_SYNC_DELAY) {
			clock.calcSyncDelay(timestamp, true);
		} else if (delay > 0) {
			Thread.sleep(delay);
		}
	}

	/** 把帧的像素放进 frameBitmap，像素不全时返回 false **/
	private boolean copyFrame(VideoFrame frame) {
		synchronized (bitmapLock) {
			if (UtilParam.isSupportOpengl20) {
				byte[] y = frame.getYData();
				byte[] u = frame.getUData();
				byte[] v = frame.getVData();
				// Only the Y plane is checked against width*height; short U or V planes are
				// allowed because i420ToArgb reads neutral chroma past their ends.
				if (y == null || u == null || v == null || y.length < width * height) {
					return false;
				}
				// The int buffer is allocated on the first frame and then reused; it always holds
				// exactly width*height pixels.
				if (argb == null) {
					argb = new int[width * height];
				}
				i420ToArgb(y, u, v);
				frameBitmap.setPixels(argb, 0, width, 0, 0, width, height);
			} else {
				byte[] pixels = frame.getPixelData();
				// RGB565 uses 2 bytes per pixel, so a 640x480 frame needs at least 614400 bytes.
				if (pixels == null || pixels.length < width * height * 2) {
					return false;
				}
				if (argb == null) {
					argb = new int[width * height];
				}
				rgb565ToArgb(pixels);
				frameBitmap.setPixels(argb, 0, width, 0, 0, width, height);
			}
			hasFrame = true;
			return true;
		}
	}

	/** RGB565（小端，每像素 2 字节）转 ARGB **/
	private void rgb565ToArgb(byte[] pixels) {
		for (int i = 0; i < width * height; i++) {
			// Low byte first. Example: bytes 0x00, 0xF8 give p = 0xF800, so r = 31, g = 0 and b =
			// 0.
			int p = (pixels[2 * i] & 0xff) | (pixels[2 * i + 1] & 0xff) << 8;
			int r = (p >> 11) & 0x1f;
			int g = (p >> 5) & 0x3f;
			int b = p & 0x1f;
			// Each channel's top bits are copied into its low bits so the full range reaches 255:
			// r = 31 gives 248 | 7 = 255, and 0 stays 0.
			argb[i] = 0xff000000 | ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2);
		}
	}

	/** I420（BT.601，亮度 16..235）转 ARGB **/
	private void i420ToArgb(byte[] yPlane, byte[] uPlane, byte[] vPlane) {
		int chromaWidth = width / 2;
		for (int j = 0; j < height; j++) {
			// Each chroma sample covers a 2x2 block of pixels, so rows j and j+1 share one chroma
			// row and pixels i and i+1 share one sample.
			int chromaRow = (j / 2) * chromaWidth;
			for (int i = 0; i < width; i++) {
				int y = (yPlane[j * width + i] & 0xff) - 16;
				if (y < 0) {
					y = 0;
				}
				int c = chromaRow + i / 2;
				// An index past the end of the plane reads 128, which becomes 0 after the
				// subtraction, so the pixel comes out grey-scale.
				int u = (c < uPlane.length ? uPlane[c] & 0xff : 128) - 128;
				int v = (c < vPlane.length ? vPlane[c] & 0xff : 128) - 128;
				int y1192 = 1192 * y;
				// The sums carry 10 fractional bits; clamp caps them at 2^18-1, so 8 integer bits
				// remain.
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				// r << 6 masked with 0xff0000 equals (r >> 10) << 16, and g and b shift the same
				// way into their bytes. Example: Y = 235, U = V = 128 gives y = 219, 1192*219 =
				// 261048, and 261048 >> 10 = 254 for each channel.
				argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 262143 ? 262143 : value);
	}

	/** 把当前帧画到 surface 上（可能被放大并偏移） **/
	private void drawCurrent() {
		synchronized (surfaceLock) {
			if (!surfaceReady || holder == null) {
				return;
			}
			// lockCanvas can return null, for example when the surface is not valid; the frame is
			// then skipped rather than drawn.
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			try {
				// The canvas is cleared to black first, so before the first frame the surface
				// shows black.
				canvas.drawColor(Color.BLACK);
				synchronized (bitmapLock) {
					if (hasFrame) {
						float scale = 1f;
						if (container instanceof CgyScrollView) {
							// The scale is never below SCALE_1X, so the picture never draws
							// smaller than the view.
							scale = Math.max(CgyScrollView.SCALE_1X, ((CgyScrollView) container).currentScale);
						}
						int viewWidth = canvas.getWidth();
						int viewHeight = canvas.getHeight();
						int contentWidth = Math.round(viewWidth * scale);
						int contentHeight = Math.round(viewHeight * scale);
						// The offset is clamped to the enlarged area. Example: scale 2 on a
						// 1000x500 canvas gives 2000x1000 content; scrollX must lie in 0..1000 and
						// scrollY in 0..500, and dst becomes (-x, -y, 2000-x, 1000-y).
						int x = Math.max(0, Math.min(scrollX, contentWidth - viewWidth));
						int y = Math.max(0, Math.min(scrollY, contentHeight - viewHeight));
						dst.set(-x, -y, contentWidth - x, contentHeight - y);
						// The bitmap is stretched to the destination rectangle, so it fills the
						// view whatever its own aspect ratio.
						canvas.drawBitmap(frameBitmap, null, dst, paint);
					}
				}
			} finally {
				// This runs in finally, so the canvas is always posted even if drawing throws;
				// otherwise the surface would stay locked.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
