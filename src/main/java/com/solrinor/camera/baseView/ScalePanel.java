/*
 * Gives the playback ruler its public name and the callback type its drags report to; all drawing
 * and touch handling comes from ScalePanelNew.
 */
package com.solrinor.camera.baseView;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * 回放时间轴（刻度尺）。
 * The ruler itself is ScalePanelNew: drag it to pick a time between startTime and endTime; the
 * listener hears each change while dragging and the final time when the finger lifts. This class
 * carries the listener type both panels report to, and is the name the layouts and
 * PlayBackVideoActivity use for the panel.
 */
public class ScalePanel extends ScalePanelNew {

	/**
	 * Both calls carry a Calendar, so a listener reads the full date and time from it rather than
	 * from value alone.
	 */
	public interface OnValueChangeListener {
		/**
		 * @param value the hour under the centre line (0..23)
		 * @param calendar the full time under the centre line, kept inside [startTime, endTime]
		 */
		void onValueChange(float value, Calendar calendar);

		/** the drag (or fling) ended on calendar **/
		void onValueChangeEnd(Calendar calendar);
	}

	/**
	 * The (Context, AttributeSet) form is the one layout inflation calls, so the panel can be
	 * declared in XML.
	 */
	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
