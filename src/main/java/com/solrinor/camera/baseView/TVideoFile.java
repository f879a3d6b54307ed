/*
 * Holds the start and end Calendar of one recorded span; both are stored exactly as passed, so
 * later changes to those Calendar objects show through here.
 */
package com.solrinor.camera.baseView;

import java.util.Calendar;

/**
 * One recorded video file on the device's card: the span it covers on the time ruler
 * (ScalePanelNew.setTimeData).
 */
public class TVideoFile {

	private Calendar startTime;
	private Calendar endTime;

	public TVideoFile(Calendar startTime, Calendar endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
