/*
 * Runs two-way call audio. RecordThread reads the microphone, encodes to AAC or to 20-byte
 * AudioCodec frames, adds an 11-byte header and sends the packet through TransportManager.
 * PlayThread waits on AudioPacketQueue's lock, then decodes packets to an AudioTrack and feeds AAC
 * audio to the activity's video recording. For non-live AAC it also paces playback against the
 * draw thread's timestamp. stop clears running, wakes and interrupts both threads, then closes the
 * encoder that the constructor opened.
 */
package com.solrinor.mediaAudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.solrinor.camera.MediaActivity;
import com.solrinor.capture.audio.ConversionLib;
import com.solrinor.log.LogUtil;
import com.solrinor.mediaAudio.aac.AacDecoder;
import com.solrinor.mediaVideo.PlaybackClock;
import com.solrinor.mediaVideo.VideoDrawThread;
import com.solrinor.net.TransportManager;
import com.solrinor.util.Headers;
import com.solrinor.util.UtilParam;

import java.io.IOException;

public class AudioPipeline {
	/**
	 * Size of packetBuffer, so a sent payload may be at most 1489 bytes after the header.
	 */
	public final static int MAX_PACKET_SIZE = 1500;
	/**
	 * Header written by sendPacket and read by AudioPacketQueue.takePacket: a flag byte, a 2-byte
	 * length at offset 1, a 4-byte sequence at 3 and a 4-byte timestamp at 7.
	 */
	public final static int HEADER_SIZE = 11;
	/**
	 * The frame-codec path reads 160 samples per frame and sends 10 encoded frames of 20 bytes
	 * each, a 200-byte payload.
	 */
	public static int SAMPLES_PER_FRAME = 160;
	public static int FRAMES_PER_PACKET = 10;
	PlayThread playThread;
	private AudioRecord recorder;
	private AudioTrack audioTrack;
	private String TAG = this.getClass().getSimpleName();
	private int recordBufferSize = 0;
	private int playBufferSize = 0;
	/**
	 * Cleared only by stop. Both threads loop on it, and they check it again under the converter
	 * lock before each encode.
	 */
	private boolean running = true;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private AudioPacketQueue packetQueue = null;
	AudioCodec audioCodec = new AudioCodec();
	 AacDecoder aacDecoder = new AacDecoder();
	byte[] decodedBuffer=new byte[10*1024];
	TransportManager networkSender = null;
	
    boolean  recording= false;
    boolean playing= false;
	RecordThread recordThread = null;
	private byte[] packetBuffer = new byte[MAX_PACKET_SIZE];
	/**
	 * Gate for sending: while it is false, RecordThread sleeps on waitLock, so whatever sets it
	 * true must notify waitLock to resume capture.
	 */
	public static boolean recordingEnabled = false;
	public static Object waitLock = new Object();

	public int getAudioEncoding() {
		return audioEncoding;
	}

	public void setAudioEncoding(int audioEncoding) {
		this.audioEncoding = audioEncoding;
	}

	/**
	 * 传入网络发送对象，用于发送采集的音频；绘图线程，用于音视频同步
	 * 
	 * @param communicat
	 *            网络发送对象
	 * @param mDrawImage
	 *            绘图线程
	 */
	public AudioPipeline(TransportManager communicat, VideoDrawThread mDrawImage) {
		// Opens the AAC encoder with the configured rate and one channel. RecordThread and the
		// playback re-encode share this encoder, so every use of it is synchronized on converter.
		this.networkSender = communicat;
		this.drawer = mDrawImage;
		packetQueue = AudioPacketQueue.getInstance();
		running = true;
		converter=new ConversionLib();
		long[] encoderParams=new long[2];
		converter.AACEncoderOpen1(UtilParam.audioSampleRateInHz, 1, encoderParams);
		encodedAacBuffer = new byte[1024];
		pcmBuffer =new byte[1024*2];
	}

	public void startPlay() {
		LogUtil.debug(TAG, "Player_audio start！！！");
		if (playing) {
			LogUtil.debug(TAG, "音频已经开始播放！！！！");
		} else {
			playing=true;
			startPlayback();
		}
	}

	public void startRecord() {
		LogUtil.debug(TAG, "Player_audio start！！！");
		if (recording) {
			LogUtil.debug(TAG, "音频已经开始录制！！！！");
		} else {
			recording=true;
			startRecorder();

		}
	}

	private void startPlayback() {
		playBufferSize = AudioTrack.getMinBufferSize(
				UtilParam.audioSampleRateInHz, UtilParam.audioChannelConfig,
				audioEncoding);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				UtilParam.audioSampleRateInHz, UtilParam.audioChannelConfig,
				audioEncoding, playBufferSize, AudioTrack.MODE_STREAM); // 播放设置(采样率，声道，样本编码，缓冲区字节大小，音频数据以流的形式输出)

		playThread = new PlayThread();
		playThread.start();
		
	}

	private void startRecorder() {
	 
		// AAC capture is forced to mono to match the single channel given to AACEncoderOpen1; the
		// other path uses the configured channel layout.
		if(UtilParam.AUDIO_FLAG==UtilParam.FLAG_AUDIO_AAC){
			recordBufferSize = AudioRecord.getMinBufferSize(
					UtilParam.audioSampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					audioEncoding);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					UtilParam.audioSampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					audioEncoding, recordBufferSize);
			
		}else {
			recordBufferSize = AudioRecord.getMinBufferSize(
					UtilParam.audioSampleRateInHz,
					UtilParam.audioChannelConfig, audioEncoding);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					UtilParam.audioSampleRateInHz, UtilParam.audioChannelConfig,
					audioEncoding, recordBufferSize);

		}

		recordThread = new RecordThread();
		recordThread.start();

	}

	public void stop() {
		LogUtil.debug(TAG, "Player_audio stop===============================================");
		// running is cleared before notifyAll, so a PlayThread woken from the queue lock sees the
		// flag and leaves its loop.
		running = false;
		recording= false;

		synchronized (packetQueue.getLock()) {
			packetQueue.getLock().notifyAll();//唤醒所有的等待线程
		}

		AudioRecord record = recorder;
		if (record != null)
			record.stop();
		AudioTrack track = audioTrack;
		if (track != null)
			track.stop();

		if (playThread != null)
			playThread.interrupt();
		if (recordThread != null)
			recordThread.interrupt();
		if (packetQueue != null) {
			packetQueue.release();
		}
		// The threads hold this same lock around AACEncoderstart and check running inside it, so
		// no encode can run after the close.
		if(converter!=null){
			synchronized (converter) {
				converter.AACEncoderClose1();
			}
		}
		 
	}

	private byte[] encodePcm(short[] original) {
		synchronized (audioCodec) {
			return audioCodec.encode(original);
		}
	}
     
	/**
	 * Splits a sample into little-endian bytes: -2 (0xFFFE) becomes {0xFE, 0xFF}. The int shift
	 * keeps the sign, and the byte casts drop it.
	 */
	private byte[] shortToBytes(short number) {
		int temp = number;
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (temp & 0xff);// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	private VideoDrawThread drawer;
	private ConversionLib converter;
	private byte[] encodedAacBuffer;
	private long audioTime=0;
	/**
	 * Collects 2048 bytes, that is 1024 16-bit samples, of decoded frame-codec audio before each
	 * AAC encode for recording; pcmOffset is the fill position.
	 */
	private byte[] pcmBuffer;
	private int pcmOffset=0;
	
	class PlayThread extends Thread {
		PlaybackClock mediaSync = PlaybackClock.getInstance();

		@Override
		public void run() {

			try {
				// If play fails, the track is stopped and startPlayback builds a new track and a
				// new PlayThread before this thread returns.
				audioTrack.play();// 开始播放
			} catch (Exception e) {
				e.printStackTrace();
				audioTrack.stop();
				startPlayback();
				interrupt();
				return;
			}

			try {
				byte[] packet = new byte[FRAMES_PER_PACKET * 2];
				while (running) {
					// Woken by offer's notify or stop's notifyAll; the wait is skipped when data
					// is already queued.
					synchronized (packetQueue.getLock()) {// 队列有数据时读取数据，没有数据时挂到等待上
						if (!packetQueue
								.hasData(networkSender.activity)) {
							try {
								packetQueue.getLock().wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
	                // Packets are taken only while MediaActivity.isPlay is set; otherwise they
	                // stay in the queue.
	                if(MediaActivity.isPlay){
					AudioFrame dataBean = packetQueue.takePacket();
					if (dataBean != null) {
						if(UtilParam.AUDIO_FLAG==UtilParam.FLAG_AUDIO_AAC){
							byte[] orig=dataBean.getData();
		                    // The raw AAC payload goes to the video recording before decoding, so
		                    // the file receives it whatever the decode result.
		                    if(networkSender.activity.isRecordingVideo){
								networkSender.activity.writeAudioData(orig,orig.length);
							}
		                    int len=aacDecoder.decode(orig, orig.length,decodedBuffer);
		                    if(len>0){
		                    	if(UtilParam.VIDEO_TYPE==UtilParam.VIDEO_TYPE_LIVE){
		                    		audioTrack.write(decodedBuffer, 0, len);
									audioTrack.flush();
		                    	}else {
		                    		audioTrack.write(decodedBuffer, 0, len);
									audioTrack.flush();
									audioTime=dataBean.getTimeStamp();
									LogUtil.debug(TAG,"audioTime=="+audioTime+",videoTime="+drawer.currentTimestamp);
									// A positive AVGap means audio is ahead. For example, audio
									// 1700 and video 1000 give AVGap 700 and a 700 ms sleep, while
									// an AVGap of 1200 is capped at 800 ms.
									long AVGap=audioTime-drawer.currentTimestamp;
									long VAGap=drawer.currentTimestamp-audioTime;
									
									if(AVGap>500){//音频超前，等待视频
										LogUtil.info(TAG,"wait audioTime="+audioTime+",videoTime="+drawer.currentTimestamp);
										if(AVGap>800){
										SystemClock.sleep(800);
										}else {
										SystemClock.sleep(AVGap);
										}
									}
								
									// When video leads by more than 640 ms, up to five more
									// packets are taken and discarded. The loop stops at an empty
									// queue or at a packet within 300 ms of the video time, and
									// that packet, already taken, is dropped too.
									if(VAGap>640){//丢弃音频帧
										 		try {
													LogUtil.info(TAG,"remove audioTime="+audioTime+",videoTime="+drawer.currentTimestamp+"==============================");
													for (int i = 0; i < 5; i++) {
														LogUtil.info(TAG,"i="+i);
														AudioFrame temp=packetQueue.takePacket();
														long tempTS=temp==null?0:temp.getTimeStamp();
														LogUtil.info(TAG,"tempTS!");
														if(temp==null||drawer.currentTimestamp-tempTS<300)
														{
															LogUtil.info(TAG,"DrawImage.videoTime-tempTS<300||temp==null!");
															break;
														}
														
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											
										
									}
		                    	}
								
								 
						}
						} else {
						    byte[] orig=dataBean.getData(); 
						    // Splits the payload into 20-byte frames. A 200-byte payload gives
						    // count 10 and offsets 0 to 180, and a tail shorter than 20 bytes is
						    // ignored.
						    int count =orig.length/20;
							for (int i = count; i > 0; i--) {
								System.arraycopy(orig,(count-i)*20, packet, 0, packet.length);
								short[] data;
								synchronized (audioCodec) {
									data = audioCodec.decode(packet);
								}
									// Each sample adds two bytes to pcmBuffer. The check runs
									// after every sample, so the 2048-byte mark is hit exactly
									// even though one frame's 320 bytes does not divide 2048.
									for (int x = 0; data != null && x < data.length; x++) {
										byte[] temp=shortToBytes( data[x]);
										//short to byte
										System.arraycopy(temp, 0, pcmBuffer, pcmOffset, temp.length); 
										pcmOffset += temp.length;	
										if(pcmOffset==1024*2){
											 pcmOffset =0;
											int len;
											synchronized (converter) {
												if (!running) break;
												len =converter.AACEncoderstart(pcmBuffer, 1024*2, encodedAacBuffer);
											}
											if(networkSender.activity.isRecordingVideo){
												networkSender.activity.writeAudioData(encodedAacBuffer,len);
							                }
										 
										}
										
									}
								if (data != null) {
									audioTrack.write(data,0, data.length);

								}
							}
						}

					}
	                }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on any exit, an exception included, so the track is stopped and the field
				// cleared.
				audioTrack.stop();
				audioTrack = null;
			}
		}
	}

	class RecordThread extends Thread { 

		@SuppressWarnings("unused")
		@Override
		public void run() {
			try {

				// A failed start clears recorder and returns before the main try, so the finally
				// that calls recorder.stop() does not run.
				recorder.startRecording();

			} catch (IllegalStateException e) {
				e.printStackTrace();
				recorder = null;
				interrupt();
				return;
			}

			try {
				int samplesRead;
				short[] bsBuffer = new short[SAMPLES_PER_FRAME];
				byte[] pcmBuffer=new byte[1024*2];
				byte[] data = new byte[FRAMES_PER_PACKET * 20];
				int dataCount = 0;
				while (running) {
						if (recordingEnabled) {
							if(UtilParam.AUDIO_FLAG==UtilParam.FLAG_AUDIO_AAC){
								packetBuffer[0] = UtilParam.FLAG_AUDIO_AAC;
								// Fills 2048 bytes, 1024 mono 16-bit samples, per AAC frame; any
								// positive count is encoded with the full 2048 length.
								int bytesRead= readFully(pcmBuffer, 1024*2);
								if(bytesRead>0){
									int len;
									synchronized (converter) {
										if (!running) break;
										len =converter.AACEncoderstart(pcmBuffer, 1024*2, encodedAacBuffer);
									}
									sendPacket(encodedAacBuffer, len);
								}
								  
							}else {
								packetBuffer[0] = UtilParam.FLAG_AUDIO;
								dataCount = 0;
								// Loops until ten frames are collected or stop() clears running; a
								// partial packet is not sent. Only encoder outputs of exactly 20
								// bytes count; any other size is discarded.
								while (running && dataCount < FRAMES_PER_PACKET) {
									samplesRead = recorder.read(bsBuffer, 0, SAMPLES_PER_FRAME);
									if (samplesRead > 0) {
										short[] original = new short[samplesRead];
										System.arraycopy(bsBuffer, 0, original, 0, samplesRead);
										byte[] temp = encodePcm(original);
										
										if(temp!=null&&temp.length==20){
											System.arraycopy(temp, 0, data, dataCount * 20, temp.length);
											dataCount++;
										}
										
									}
								}
								if (dataCount == FRAMES_PER_PACKET)
									sendPacket(data, data.length);
							}
						} else {
							// 没有录制权限则等待唤醒. recordingEnabled is checked again under the
							// lock, so a TALK_START between the check above and the wait is not lost.
							synchronized (waitLock) {
								try {
									if (!recordingEnabled)
										waitLock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				recorder.stop();
				recorder = null;
			}
		}

		/**
		 * Repeats reads until length bytes are stored; for example, reads of 1500 and 548 return
		 * 2048. A negative read or an exception ends the loop and returns the count read so far.
		 */
		private int readFully(byte[] stores, int length) {
			int sum = 0;
			while (true) {
				try {
					int len = recorder.read(stores, sum, length - sum);
					if (len < 0) {
						throw new IOException("End of stream");
					}
					sum += len;
					if (sum >= length) { 
						// 当读取数据达到指定数组大小时，停止循环
						return sum;
					}
				} catch (Exception e) {
					LogUtil.info(TAG, "音频readData出错~！！");
					e.printStackTrace();
					break;
				}
			}
			return  sum;
		 
		}

		private void sendPacket(byte[] data, int dataLen) {
			// 头信息
			Headers.shortToBytes(packetBuffer, dataLen, 1);
			Headers.intToBytes(packetBuffer, 0L, 3);
			Headers.intToBytes(packetBuffer, 0L, 7);
			System.arraycopy(data, 0, packetBuffer, HEADER_SIZE, dataLen);

				try {
					byte[] temp=new byte[HEADER_SIZE+dataLen];
						System.arraycopy(packetBuffer, 0, temp, 0, temp.length);
						networkSender.sendData(temp);
				} catch (Exception e) {
					LogUtil.info(TAG	, "出现错误！！！！");
					e.printStackTrace();
				}
			} 
	}
}
