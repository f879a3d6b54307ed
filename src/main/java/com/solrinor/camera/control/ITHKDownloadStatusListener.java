package com.solrinor.camera.control;

/**
 * 报警视频下载的状态回调（ITHKMessageManager.setDownloadAlarmVideoListener）。
 */
public interface ITHKDownloadStatusListener {

	/**
	 * @param status   下载请求的结果（0 为成功，随后开始下载），或 106（下载中）、107（下载完成）
	 * @param alarmId  报警消息id
	 * @param progress 106 时为下载进度百分比，其余为 0
	 */
	void ithkDownloadStatus(int status, String alarmId, int progress);
}
