package com.solrinor.mediaAudio;

/**
 * 对讲开关（混淆名，RealtimeVideoActivity / PlayBackVideoNewActivity 直接引用这个名字）。
 * k_2 says whether the microphone may send; a thread that must not send while it is false waits
 * on l, and whoever sets k_2 to true notifies l while holding it. l is AudioPipeline.waitLock
 * itself, so such a notify also wakes AudioPipeline's capture thread.
 */
public class d {

	/** true while push-to-talk is held and captured audio may be sent **/
	public static volatile boolean k_2 = false;

	/** the lock the capture side waits on while k_2 is false **/
	public static final Object l = AudioPipeline.waitLock;
}
