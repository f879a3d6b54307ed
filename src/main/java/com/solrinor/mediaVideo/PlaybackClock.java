/*
 * Turns a stream play time into a delay measured against the device's elapsed-real-time clock,
 * using one time base shared by all callers.
 */
package com.solrinor.mediaVideo;

import android.os.SystemClock;

import com.solrinor.log.LogUtil;

/**
 * Playback Clock
 *
 */
public class PlaybackClock{

	private static String TAG = PlaybackClock.class.getSimpleName();

	//系统时间基数
	private static long timeBase = 0;

	private static PlaybackClock instance = null;



	private PlaybackClock()
	{

	}

	public static PlaybackClock getInstance()
	{
		if(instance==null)
		{
			instance = new PlaybackClock();
		}
		return instance;
	}

	public  long calcSyncDelay(long playTime,boolean isReset)
	{
		//播放器时间基数与流媒体基数的差，设置为计算参照
		long timeDelta = 0;

		if(isReset==true)
		{
			// Anchors the base so that now maps to playTime: now 10000 and playTime 2000 give base
			// 8000, and the reset call itself returns 0.
			timeBase = SystemClock.elapsedRealtime() - playTime;
			LogUtil.info(TAG, "timeBase = " + timeBase + ",playTime="+playTime);
		}
		else
		{
			// A zero base means no reset has happened yet, so no delay is applied.
			if(timeBase==0)
			{
				timeDelta =0;
			}
			else
			{
				long elapsed = SystemClock.elapsedRealtime() - timeBase;

				// A positive result means the frame is early: with base 8000, now 10500 and
				// playTime 2600, elapsed is 2500 and the delay is 100 ms.
				timeDelta = playTime - elapsed;
			}

		}
		return timeDelta;
	}
}
