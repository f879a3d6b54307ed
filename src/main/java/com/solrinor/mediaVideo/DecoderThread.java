/*
 * Runs a high-priority consumer loop that waits on the video frame queue's lock until a frame is
 * ready, then takes that frame. While the activity is recording, the frame also goes to the MP4
 * writer. The frame is decoded natively into YUV planes or an RGB buffer, depending on OpenGL 2.0
 * support, and offered to the pixel queue. shutdown clears the running flag and wakes both queue
 * locks so a waiting loop can exit. releaseDecoder runs from both shutdown and the loop's finally
 * block; it releases the frame queue, resets the pixel queue and uninitializes the native decoder.
 */
package com.solrinor.mediaVideo;

import android.os.SystemClock;

import com.solrinor.camera.MediaActivity;
import com.solrinor.log.LogUtil;
import com.solrinor.util.HeadParses;
import com.solrinor.util.UtilParam;

import java.util.ArrayList;

public class DecoderThread extends Thread {

	private String tag = "DecoderThread";

	private boolean running = true;
	private final int height;
	private final int width;
	

	VideoFrameQueue frameQueue = null;
	FrameQueue pixelQueue = null;
	VideoLib videoLib;
	

	HeadParses headParser = null;
	MediaActivity activity;
	
	private byte[] yBuffer;
	private byte[] uBuffer ;
	private byte[] vBuffer ;
	private byte[] rgbBuffer;

	/**
	 * Plane sizes follow 4:2:0 sampling, e.g. 640x480 gives a Y buffer of 307200 bytes and U and V
	 * buffers of 76800 bytes each.
	 */
	public DecoderThread(MediaActivity activity, VideoLib videoLib, int width, int height) {//创建视频解码线程，优先级为最高
		// 初始化 buffer
		this.activity = activity;
		this.height=height;
		this.width=width;

		pixelQueue = FrameQueue.getInstance();
		frameQueue = VideoFrameQueue.getInstance();
		this.setPriority(Thread.MAX_PRIORITY);
		this.videoLib=videoLib;
		yBuffer = new byte[width * height];
		uBuffer = new byte[(int) (width * height * 0.25f)];
		vBuffer = new byte[(int) (width * height * 0.25f)];
		

	}

	/**
	 * 当frameQueue没有可用帧时，在frameQueue的锁上等待，
	 * 队列收到数据后唤醒，取出帧解码后交给pixelQueue
	 */
	@Override
	public void run() {
		LogUtil.debug(tag, "\u89e3\u7801\u7ebf\u7a0b\u5df2\u542f\u52a8\uff01");
		DecodeTimeStats decodeStats=new DecodeTimeStats();

		try {
			while (running) {
				VideoFrame vFrame;
			
				// Checking and removing from the queue happens while holding its lock, which is
				// also the monitor that enqueue notifies; wait releases it until notified.
				synchronized (frameQueue.getLock()) {
				
					if (!frameQueue.isFrameReady(activity)) {
						frameQueue.getLock().wait();//等待队列收到数据后唤醒
						// 再检查类是否在阻塞期间被停止了
						if (!running)
						{
							return;
						}
					}
				
            
					vFrame = frameQueue.takeFrame(true);//从队列中返回帧并删除帧
					
				}

                
				if (vFrame != null) 
				{
					byte[] dataNal=vFrame.assembleData();
				if (activity.isRecordingVideo)//判断是否处于录象状态
						activity.writeMp4Data(vFrame);
					  
						long t=SystemClock.elapsedRealtime();
						if(UtilParam.isSupportOpengl20)//支持OpenGL 2.0时解码为yuv数据，否则解码为rgb数据
						{
							// A positive native result counts as a decoded picture; zero or
							// negative drops the frame without offering it.
							if((this.videoLib.DecoderNalYUV(dataNal, dataNal.length, yBuffer, uBuffer, vBuffer))>0)
							{
								if(yBuffer==null)
									throw new RuntimeException("\u5e95\u5c42\u89e3\u7801\u62a5\u9519\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
									vFrame.setYData(yBuffer);
									vFrame.setUData(uBuffer);
									vFrame.setVData(vBuffer);
									pixelQueue.offerFrame(vFrame, activity);
							}
						}else
						{
							// A new array is allocated per frame, sized width*height*2, e.g.
							// 614400 bytes for 640x480.
							rgbBuffer= new byte[width * height * 2];
							if((this.videoLib.DecoderNal(dataNal, dataNal.length, rgbBuffer))>0)
								{
					        	vFrame.setPixelData(rgbBuffer);
					        	pixelQueue.offerFrame(vFrame, activity);
								}
				     	}
						decodeStats.addSample((int) (SystemClock.elapsedRealtime()-t));
				 }
			}
		} catch (Exception e) {
			// Any exception ends the loop, and finally then releases the queues and the decoder.
			e.printStackTrace();
		}finally
		{
			releaseDecoder();
		}
	}

	/**
	 * Meant to be called from another thread, so releaseDecoder can run twice: once here and once
	 * in run's finally.
	 */
	public void shutdown() {
		running = false;
		// 解开锁
		synchronized (frameQueue.getLock()) {
			frameQueue.getLock().notifyAll();
		}
		// 解开锁
		synchronized (pixelQueue.getLock()) {
			pixelQueue.getLock().notifyAll();
		}
        
		
		
		
		releaseDecoder();
		LogUtil.verbose(tag,"DecoderThread\u5df2\u5173\u95ed=======================================================");
	}

	/**
	 * 释放队列和解码器
	 */
	private void releaseDecoder()
	{
		running = false;
		frameQueue.release();
		pixelQueue.reset();
		videoLib.UninitDecoder();
		LogUtil.verbose(tag,"DecoderThread\u7684uninit\u65b9\u6cd5\u6267\u884c=======================================================");
		
	}
	
	/**
	 * Each byte is written unsigned in hex with a leading comma, e.g. {0x0A, (byte)0xFF} gives
	 * ",a,ff".
	 */
	protected String bufferToHexString(byte[] buffer) {
		String str = "";
		for (int i = 0; i < buffer.length; i++) {
			str=str+","+Integer.toHexString(buffer[i]&255);//正序输出
		}
		return str;
	}
	
	
    /**
     * Keeps a sliding window of the latest decode durations in milliseconds, with totalDuration
     * holding their sum.
     */
    private static class DecodeTimeStats { 
        /**
         * 最多保留的采样数
         */
        public static final int MAX_SAMPLES = 100;
        private int sampleCount = 0;
        private int totalDuration = 0;
        
        /**
         * 每次执行解码时间采样
         */
        ArrayList<Integer> samples = new ArrayList<Integer>();
        
        /**
         * 增加一次采样
         * @param duration
         */
        public void addSample(int duration) {
        	// On the 101st sample the list briefly holds 101 entries; the oldest is removed and
        	// subtracted, so size and sampleCount stay at 100. E.g. 100 samples of 10 plus one of
        	// 30 give 1030, then 1020.
        	samples.add(duration);
            totalDuration += duration;
            if (samples.size() > MAX_SAMPLES) {
                totalDuration -= samples.remove(0);
            } else {
                sampleCount++;
            }
        }
        
        /**
         * 平均解码时间
         * @return
         */
        public int getAverage() {
            // Integer division truncates, e.g. a total of 1019 over 100 samples gives 10.
            return sampleCount == 0 ? 0 : totalDuration / sampleCount;
        }
    }
}
