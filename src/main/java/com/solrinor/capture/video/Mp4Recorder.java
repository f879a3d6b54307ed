/*
 * Records an MP4 file through the native RECLibC library, keeping all state in static fields so
 * only one recording is open at a time. initMp4File must run first: it sets the temp path, creates
 * the directory and opens the native file. writeVideoPacket and writeAudioPacket then append
 * frames on the shared trackId. stopRecording closes the file and either deletes it or renames it
 * from .temp to .mp4 and registers it with MediaStore.
 */
package com.solrinor.capture.video;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.LogUtil;
import com.solrinor.util.UtilParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Mp4Recorder {
	private static final String TAG = Mp4Recorder.class.getSimpleName();

	static RECLibC recLib = new RECLibC();
 
	
	/**
	 * 1024 * 1024 * 400 = 419,430,400 bytes; the int product stays below Integer.MAX_VALUE, so
	 * nothing overflows before it widens to long.
	 */
	public static final long MAX_FILE_SIZE = 1024 * 1024 * 400; 
	private static List<String> pendingFiles = new ArrayList<String>();
	private static String mp4Path = null;
	private static String tempFileName = null;
	private static String fileName = null;
	
	private static int audioChannels = 2;
	private static int trackId = 1;
	
	/**
	 * Audio configuration bytes for the native init; audioConfig16k is chosen only when
	 * samplingRate is exactly 16000, and audioConfig for every other rate.
	 */
	private static byte[] audioConfig = new byte[] { (byte) 0x15, (byte) 0x88 };
	private static byte[] audioConfig16k = new byte[] { (byte) 0x14, (byte) 0x08 };
	 
	public static boolean initMp4File(String screenShotPath, String fileName,
			int frame, int width, int height, byte[] sps, byte[] pps,
			int spsLength, int ppsLength, int samplingRate) {

		boolean bol = false;
		Mp4Recorder.fileName = fileName;
		tempFileName = fileName + ".temp";
		LogUtil.debug(TAG, "系统log:" + "准备创建Mp4File!！！！");
		boolean status = true;			
		if (status) {
			// Temp file path; for example a directory "/x/y" and fileName "clip" give
			// "/x/y/clip.temp", the path that stopRecording later deletes or renames.
			mp4Path = screenShotPath + "/" + tempFileName;
			File file = new File(screenShotPath);
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (Exception e) {
					
				}
			}
            if(samplingRate==16000){
            	bol = recLib.mp4InitN(mp4Path,
            			0, frame, width, height, sps, pps, spsLength, ppsLength, audioConfig16k,
            			audioChannels, trackId, samplingRate);
            }else {
            	bol = recLib.mp4InitN(mp4Path,
            			0, frame, width, height, sps, pps, spsLength, ppsLength, audioConfig,
            			audioChannels, trackId, samplingRate);				
            }

		} else {
			LogUtil.warn(TAG, "请插入SD卡");
			mp4Path = null;
		}
		return bol;
	}
	  
	 
	public static void writeVideoPacket(byte[] data, int size, int keyFram) 
	{		
		recLib.mp4packVideoN(data, size, keyFram, 1L, trackId);
	}

	 
	public static void writeAudioPacket(byte[] data, int size) 
	{ 
		recLib.mp4packAudioN(data, size, trackId) ;

	}

	/**
	 * The native file is closed before it is touched. An aborted recording deletes the temp file;
	 * otherwise the rename comes before the MediaStore insert, so the registered path points at
	 * the final .mp4 name.
	 */
	public static void stopRecording(Context context,boolean isAborted) 
	{
		LogUtil.debug(TAG, "关闭Mp4文件！！！");
		Log.i(TAG, "系统log:" + "关闭Mp4文件！！！");
		if (recLib != null) {
			Log.i(TAG, "rec!=null");			
			recLib.mp4closeN(trackId);
			if (isAborted) {
				deleteFile(mp4Path);
			} else {
				renameTempFile(tempFileName, mp4Path);
				addToMediaStore(context, fileName);
			}
		}
	} 

	public static void deleteFile(String fileName) {
		File oldFile = new File(fileName);
		if (oldFile.exists()) {
			oldFile.delete();
		}
	}


	/**
	 * The DATA path is built from UtilParam.ScreenShotPath plus the current user's uid, not from
	 * the directory given to initMp4File, so the row names the recorded file only when initMp4File
	 * was given that same directory.
	 */
	private static void addToMediaStore(Context context, String fileName) {
		long dateTaken = System.currentTimeMillis();
		Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String screenShotPathAndName=UtilParam.ScreenShotPath+UserInfoBean.getInstance().getUid()+"/"+fileName+".mp4";
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Video.Media.TITLE, fileName);
		values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName + ".mp4");
		values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Images.Media.DATA, screenShotPathAndName);
		context.getContentResolver().insert(VIDEO_URI, values);
	}

	/**
	 * Renames oldFileName to a sibling named tempFileName with ".temp" replaced by ".mp4", so
	 * "/d/clip.temp" becomes "/d/clip.mp4". Returns that File whether or not renameTo succeeded,
	 * and null for a null or empty path or an exception.
	 */
	private static File renameTempFile(String tempFileName, String oldFileName) {
		File file = null;
		if (oldFileName != null && !oldFileName.equals("")) {
			try {
				File oldFile = new File(oldFileName);
				tempFileName = tempFileName.replace(".temp", ".mp4");
				file = new File(oldFile.getParent() + File.separator
						+ tempFileName);
				boolean result = oldFile.renameTo(file);
				if (result) {
					LogUtil.debug(TAG, "修改成功!");
				} else {
					LogUtil.debug(TAG, "修改失败");
				}
			} catch (Exception e) {
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * Builds yyyyMMddHHmmss from the local clock and zero-pads each field below 10. Time.month is
	 * 0-based, so a month of 2 is written as "03", and an hour of 7 as "07".
	 */
	public static String getTimestamp(){
		Time t = new Time();
		t.setToNow(); // 取得系统时间
		String year = t.year+"";
		String month = ((t.month + 1) < 10 ? "0"+(t.month + 1) : (t.month + 1) + "");
		 
		String date = (t.monthDay< 10 ? "0"+t.monthDay : t.monthDay + "");
		String hour =  (t.hour < 10 ? "0"+t.hour: t.hour + ""); 
		String min =   (t.minute < 10 ? "0"+t.minute : t.minute + ""); 
		String sec = (t.second < 10 ? "0"+t.second : t.second + "");
 		return year+month+date+hour+min+sec;		 
	}
 

}
