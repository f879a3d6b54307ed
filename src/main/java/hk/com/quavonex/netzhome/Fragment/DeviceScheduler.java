/*
 * Shows a device's timer list and a live clock in the device's own time zone, with a button that
 * flips daylight saving on the server. onCreateView inflates the layout, starts an asynchronous
 * timezone fetch, calls initViews to fill the list and wire the button, and starts
 * setTimeRunnable, which redraws the clock every second on a main-looper handler. The clock reads
 * device.timezone and device.dst on each tick, so values written later by the timezone and DST
 * callbacks show up on the next redraw. onResume restarts the tick, and onPause and onDestroy
 * cancel it.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Adapter.TimerListAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScheduler extends DeviceSubScreenFragment {
	ViewHolder viewHolder;
	/**
	 * Created only when null, so one holder is kept across view recreation while its view fields
	 * are replaced on each onCreateView.
	 */
	private class ViewHolder {
		View view;
		ListView timerView;
		ImageView dst_button;
		TextView dst_time;
	}

	NexusDevice device;
	/**
	 * Raw timezone string from the server; the clock reads the copy written to device.timezone,
	 * not this field.
	 */
	String timezone = null;


	TimerListAdapter timerListAdapter;
	/**
	 * The same list object is handed to the adapter, so initViews clears and refills it in place
	 * instead of replacing it.
	 */
	ArrayList list;
	Context mContext;

	Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (viewHolder == null) {
			viewHolder = new ViewHolder();
		}

		viewHolder.view = inflater.inflate(R.layout.fragment_device_scheduler, container, false);
		mContext = getContext();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		try {
			// If the arguments or the device lookup fail, the exception skips the rest of this
			// block, but the view inflated above is still returned.
			device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
			// The reply arrives later, so the clock stays hidden until device.timezone is set and
			// the next tick shows it.
			RetrofitAPI.checkTimezoneSetting(device.id, new RetrofitAPI.RetrofitCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						Log.i("scheduler", object.getJSONObject("resData").toString());
						if (API_Resources.checkSuccess(object)) {
							timezone = object.getJSONObject("resData").getJSONObject("deviceFeverData").getString("timezone");
							if (device != null) {
								device.timezone = timezone;
							}
						}
					} catch (JSONException e) {
						// A malformed reply leaves the timezone unset; setMaskVisible then dims
						// and disables the timer list.
						setMaskVisible();
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String code) {

				}
			});
			if (viewHolder.view != null) {
				viewHolder.timerView = (ListView) viewHolder.view.findViewById(R.id.timer_listView);
				viewHolder.dst_time = (TextView) viewHolder.view.findViewById(R.id.dst_time);
				viewHolder.dst_button = (ImageView) viewHolder.view.findViewById(R.id.dst_button);
			}

			initViews();

			if (handler != null) {
				handler.removeCallbacks(setTimeRunnable);
				handler.postDelayed(setTimeRunnable, 1000);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return viewHolder.view;
	}


	/**
	 * Redraws the clock and reposts itself one second later; removing before posting keeps a
	 * single pending tick, and onPause and onDestroy break the loop.
	 */
	Runnable setTimeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				setTimeSting();
				if (DeviceScheduler.this.handler != null) {
					DeviceScheduler.this.handler.removeCallbacks(DeviceScheduler.this.setTimeRunnable);
					DeviceScheduler.this.handler.postDelayed(DeviceScheduler.this.setTimeRunnable, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Re-reads the device, refills the shared list from the source that fits its type, builds the
	 * adapter once with subID 0 and attaches it only to a ListView that has none, so a freshly
	 * inflated ListView gets the existing adapter. Called from onCreateView and updateView.
	 */
	private void initViews() {
		try {
			device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (device.deviceType) {
			case DeviceSocket:
				if (list == null) {
					list = new ArrayList();
				} else {
					list.clear();
				}
				list.addAll(((NexusWPDevice) device).plugs.get(0).timers);


				if (timerListAdapter == null) {
					timerListAdapter = new TimerListAdapter(mContext, R.id.timer_listView, list);
					timerListAdapter.device = device;
					timerListAdapter.subID = 0;
				}

				if (viewHolder.timerView != null && viewHolder.timerView.getAdapter() == null)
					viewHolder.timerView.setAdapter(timerListAdapter);
				break;
			case DeviceSensor:
				if (list == null) {
					list = new ArrayList();
				} else {
					list.clear();
				}
				// Sensors keep their timers in device.scheduler rather than in plugs.
				list.addAll(device.scheduler);

				if (timerListAdapter == null) {
					timerListAdapter = new TimerListAdapter(mContext, R.id.timer_listView, list);
					timerListAdapter.device = device;
					timerListAdapter.subID = 0;
				}

				if (viewHolder.timerView != null && viewHolder.timerView.getAdapter() == null)
					viewHolder.timerView.setAdapter(timerListAdapter);
				break;
			case DeviceLight:
				if (list == null) {
					list = new ArrayList();
				} else {
					list.clear();
				}
				// With no plugs the list stays empty and the adapter shows no rows.
				if (((NexusWPDevice) device).plugs.size() > 0) {
					list.addAll(((NexusWPDevice) device).plugs.get(0).timers);
				}


				if (timerListAdapter == null) {
					timerListAdapter = new TimerListAdapter(mContext, R.id.timer_listView, list);
					timerListAdapter.device = device;
					timerListAdapter.subID = 0;
				}

				if (viewHolder.timerView != null && viewHolder.timerView.getAdapter() == null)
					viewHolder.timerView.setAdapter(timerListAdapter);
				break;
			default:
				break;
		}


		if (viewHolder.dst_button != null) {
			viewHolder.dst_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDSTRunnable.run();
				}
			});
			// The activated state mirrors device.dst; setDSTRunnable reads it back to decide what
			// to send.
			viewHolder.dst_button.setActivated(device.dst);
		}
		setTimeSting();

	}

	private Boolean getIs24Format() {
		return DateFormat.is24HourFormat(mContext);
	}

	/**
	 * Posts to the UI thread through the Activity behind mContext. The text is hidden while the
	 * timezone is unknown; the pattern follows the system 24-hour setting. Example: timezone "8.0"
	 * with DST on gives GMT+9, so 01:00 UTC shows as 10:00:00, or 10:00:00 AM in 12-hour mode.
	 */
	private void setTimeSting() {

		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
                if (viewHolder.dst_time != null) {
                    if (device.timezone == null) {
                        viewHolder.dst_time.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.dst_time.setVisibility(View.VISIBLE);
                    }

                    Calendar c = Calendar.getInstance();

                    Date date = c.getTime();
                    SimpleDateFormat simpleDateFormat;
                    if (getIs24Format()) {
                        simpleDateFormat = new SimpleDateFormat
                                ("HH:mm:ss", Locale.ENGLISH);
                    } else {
                        simpleDateFormat = new SimpleDateFormat
                                ("hh:mm:ss a", Locale.ENGLISH);
                    }


                    // Java reads custom ids such as "GMT+5:30"; an id it cannot parse falls back
                    // to GMT.
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(getTimezoneString()));
                    String time = simpleDateFormat.format(date);
                    viewHolder.dst_time.setText(time);
                }
			}
		});


	}

	/**
	 * Builds a "GMT±N[:MM]" zone id from the device's numeric timezone string, and DST adds one
	 * hour. Examples: "8.0" gives "GMT+8", or "GMT+9" with DST; "5.5" gives "GMT+5:30"; "-5" with
	 * DST gives -4, so "GMT-4". A null device or timezone gives "GMT+0".
	 */
	private String getTimezoneString() {
		String string;
		if (device == null) {
			string = "GMT+0";
		} else {
			if (device.timezone == null) {
				string = "GMT+0";
			} else {
				float timezone = Float.parseFloat(device.timezone);
				if (device.dst) {
					timezone++;
				}
				Log.v("timezone", timezone + "");
				// Rounding to whole minutes comes before splitting into hours and minutes: "-5.5"
				// gives 330 minutes, printed as "GMT-5:30".
				int minutes = Math.round(Math.abs(timezone) * 60);
				string = (timezone >= 0 ? "GMT+" : "GMT-") + minutes / 60 + (minutes % 60 != 0 ? ":" + minutes % 60 : "");
			}
		}

		return string;
	}

	/**
	 * Sends the opposite of the button's state, "0" when activated and "1" otherwise. On success,
	 * device.dst and the button take the "dst" value the server returns rather than the value
	 * sent, and the clock shifts by an hour on its next tick.
	 */
	Runnable setDSTRunnable = new Runnable() {
		@Override
		public void run() {
			String dst;
			if (viewHolder.dst_button.isActivated()) {
				dst = "0";
			} else {
				dst = "1";
			}
			RetrofitAPI.setDeviceDST(device.id, dst, new RetrofitAPI.RetrofitCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result).getJSONObject("resData");
						device.dst = jsonObject.getBoolean("dst");
						viewHolder.dst_button.setActivated(device.dst);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String code) {

				}
			});
		}
	};


	@Override
	public String getTitle() {
		return mContext.getResources().getString(R.string.off_time);
	}

	@Override
	public SubScreenType getType() {
		return SubScreenType.SubScreenScheduler;
	}

	@Override
	public void updateView() {
		super.updateView();

		if (device != null) {
			initViews();
			if (timerListAdapter != null) {
				timerListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Greys out the timer list at 30% opacity and disables it, only while device.timezone is null;
	 * once a timezone is set it does nothing.
	 */
	public void setMaskVisible() {
		if (device.timezone == null) {
			if (viewHolder != null) {
				Log.v("timezone", device.id+"null");
				if (viewHolder.timerView != null) {
					viewHolder.timerView.setEnabled(false);
					viewHolder.timerView.setClickable(false);
					viewHolder.timerView.setAlpha(0.3f);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (handler != null) {
			handler.removeCallbacks(setTimeRunnable);
			handler.postDelayed(setTimeRunnable, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The catch covers a handler that was never created because onCreateView did not run.
			handler.removeCallbacks(setTimeRunnable);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			handler.removeCallbacks(setTimeRunnable);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void becomeActive() {
		super.becomeActive();
		isActivate = true;
	}

	@Override
	public void becomeInactive() {
		super.becomeInactive();
		isActivate = false;
	}

}
