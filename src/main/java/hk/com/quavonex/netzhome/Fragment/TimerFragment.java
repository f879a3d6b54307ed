/*
 * Edits one timer of a device (a start time, an end time and the weekdays it repeats on) and hands
 * it back to the device object to send. onCreateView finds the timer through DeviceManager from
 * the fragment arguments, binds views and handlers in init, and after the first layout blurs a
 * captured background and fills the times in initTime. The circular TimePicker edits one field at
 * a time, chosen by isFROM and editingHour. setTimeString turns the picker's 12-hour values plus
 * the AM/PM flags into the four 24-hour text fields, which convertTo12 shows on screen. OK first
 * switches from the time page to the day page, and on its second press saveTimer writes the times
 * and a day bit mask and pops the back stack on success.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.TimePicker;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.R;

import java.util.Arrays;

import jp.wasabeef.blurry.Blurry;

/**
 * Hosted by DeviceDetailActivity: onCreate, onCreateView, onViewCreated and onDetach all cast
 * getActivity() to it to toggle its edit flag.
 */
public class TimerFragment extends Fragment {

    /**
     * View references filled by init; every handler and helper below reads views through this
     * holder, so init must run before any of them.
     */
    ViewsHolder holder;

    // -------------- timepicker ---------------//

    String startHourText;
    /**
     * This field, startHourText above and the two end fields hold the times as 24-hour two-digit
     * strings, e.g. "19" and "05", or "--" once a side is cleared. Every parse below checks for
     * "--" first.
     */
    String startMinuteText;
    String endHourText;
    String endMinuteText;

    /**
     * Index into the sensor's scheduler list or the first plug's timer list, parsed from the
     * "SubID" argument.
     */
    int timerID;
    /**
     * isAM is the meridiem of the start time and isEndAM that of the end time. isFROM picks which
     * side the picker, the AM/PM buttons and the clear button act on.
     */
    boolean isAM = true;
    boolean isEndAM = true;
    boolean isFROM = true;

    /**
     * False while the time page is shown and true on the repeat-day page; OK and Cancel branch on
     * it.
     */
    private boolean isClickedOK = false;
    /**
     * Whether the picker is editing the hour (true) or the minute (false) of the side chosen by
     * isFROM.
     */
    private boolean editingHour = true;

    /**
     * The timer being edited. saveTimer fetches it again through initTimer before writing to it.
     */
    private NexusWPDevice.Timer timer;
    private NexusDevice device;

    /**
     * Index i mirrors bit i of the timer's dayFlag: index 0 is Sunday and 1 to 6 are Monday to
     * Saturday, as the day-button click handler maps them.
     */
    private boolean[] btn_timeflag = {false, false, false, false, false, false, false};
    /**
     * Button order is Monday to Sunday, so holder.btn[k] pairs with btn_timeflag[(k + 1) % 7],
     * e.g. btn[6] (Sunday) with btn_timeflag[0].
     */
    private int[] btn_id = {R.id.Mon, R.id.Tue, R.id.Wed, R.id.Thu,
            R.id.Fri, R.id.Sat, R.id.Sun};
    Context context = getActivity();

    /**
     * Marks the host activity as editing. onDetach clears the flag again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DeviceDetailActivity) getActivity()).setEdit(true);
    }

    /**
     * Runs after onCreateView, so it depends on holder having been filled by init. Sizes are
     * applied on the first global layout, scaled from the screen width rather than from dp.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DeviceDetailActivity) getActivity()).setEdit(true);
        final ViewTreeObserver vto = holder.timePicker.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        // For a 1080-pixel-wide screen: arc width 108, padding 154 on each side,
                        // hour and minute text 86.4 px, colons 64.8 px, FROM/TO labels 48.6 px.
                        holder.timePicker.setArcWidth(width / 10);
                        holder.timePicker.setPadding(width / 7, width / 7, width / 7, width / 7);
                        holder.startTimeHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.08f);
                        holder.startTimeMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.08f);
                        holder.startColon.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.06f);
                        holder.endColon.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.06f);
                        holder.endTimeHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.08f);
                        holder.endTimeMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.08f);
                        holder.FROM_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.045f);
                        holder.TO_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.045f);

                        // AM/PM buttons become squares 13.5% of the screen width (145 px at width
                        // 1080), replacing the density-based size set in init.
                        holder.buttonAM.getLayoutParams().height = (int) (width * 0.135f);
                        holder.buttonAM.getLayoutParams().width = (int) (width * 0.135f);
                        holder.buttonPM.getLayoutParams().height = (int) (width * 0.135f);
                        holder.buttonPM.getLayoutParams().width = (int) (width * 0.135f);
                        holder.buttonAM.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.045f);
                        holder.buttonPM.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.045f);

                        // Uses the screen height, e.g. 1920 / 40 = 48.
                        holder.timePicker.setScaledSize(height / 40);
                        // Removing the listener makes this sizing run only once. The method name
                        // changed in API 16, hence the version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            holder.timePicker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            holder.timePicker.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }
                });
    }

    /**
     * Reads the "SubID" index and the "DEVICEID" key from the fragment arguments and picks the
     * matching timer for the device type. Integer.parseInt throws on a non-numeric SubID, and a
     * missing device fails at the switch. onCreateView catches both.
     */
    private void initTimer() {
        timerID = Integer.parseInt(getArguments().getString("SubID"));
        device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("DEVICEID"));

        switch (device.deviceType) {
            case DeviceSensor:
                // If the sensor has no scheduler list, timer keeps whatever value it already had.
                if (device.scheduler != null)
                    timer = device.scheduler.get(timerID);
                break;

            case DeviceSocket:
                if (((NexusWPDevice) device).plugs != null)
                    timer = ((NexusWPDevice) device).plugs.get(0).timers.get(timerID);
                break;
            case DeviceLight:
                if (((NexusWPDevice) device).plugs != null) {
                    timer = ((NexusWPDevice) device).plugs.get(0).timers.get(timerID);

                }
                break;

            default:
                // Other device types get a fresh Timer, so the edit starts from its default
                // values.
                timer = new NexusWPDevice.Timer();
                break;

        }
    }

    /**
     * Order matters here: initTimer must set device and timer before init reads timer.dayFlag, and
     * init must fill holder before the layout listener and BlinkHourAndMin use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (getActivity() != null) {
            ((DeviceDetailActivity) getActivity()).setEdit(true);
        }
        try {

            initTimer();
            view = inflater.inflate(R.layout.fragment_timer, container, false);
            init(view);
            // Takes a snapshot of what the container currently draws and puts it behind this
            // fragment, so the blur below works on the screen the user came from.
            container.setDrawingCacheEnabled(true);
            final Bitmap bitmap = container.getDrawingCache();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            ImageView imageView = (ImageView) view.findViewById(R.id.Time_ImageView_bg);
            imageView.setBackgroundDrawable(bitmapDrawable);
            final View TimerView = view;
            // The blur and initTime wait for the first layout so the ImageView has a size to
            // capture and the picker is measured. The listener then removes itself so this runs
            // once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            ImageView imageView = (ImageView) getView().findViewById(R.id.Time_ImageView_bg);
                            BlurBackground(imageView);
                            initTime();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                TimerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else
                                TimerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    });
            // Index 0 starts the start hour blinking, matching the defaults isFROM = true and
            // editingHour = true.
            BlinkHourAndMin(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Binds every view into a new ViewsHolder, wires the picker, field, AM/PM, OK, Cancel, clear
     * and day buttons, and applies the timer's day flags to the day buttons.
     */
    private void init(View view) {
        holder = new ViewsHolder();
        holder.FROM_layout = (LinearLayout) view.findViewById(R.id.FROM_Layout);
        holder.TO_layout = (LinearLayout) view.findViewById(R.id.TO_Layout);
        holder.buttonOK = (Button) view.findViewById(R.id.button_ok);
        holder.background = (FrameLayout) view.findViewById(R.id.background);
        holder.Timer_button_layout = (RelativeLayout) view.findViewById(R.id.timer_button_layout);
        holder.imageView = (ImageView) view.findViewById(R.id.Time_ImageView_bg);
        holder.timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        holder.Time_repeat_layout = (LinearLayout) view.findViewById(R.id.time_repeat_layout);
        holder.time_setting_layout = (LinearLayout) view.findViewById(R.id.time_setting_layout);
        holder.startAMPM = (TextView) view.findViewById(R.id.start_AMPM);
        holder.endAMPM = (TextView) view.findViewById(R.id.end_AMPM);
        holder.FROM_Text = (TextView) view.findViewById(R.id.timer_from_text);
        holder.TO_Text = (TextView) view.findViewById(R.id.timer_to_text);
        holder.startColon = (TextView) view.findViewById(R.id.start_colon);
        holder.endColon = (TextView) view.findViewById(R.id.end_colon);
        holder.startTimeHour = (TextView) view.findViewById(R.id.start_hour);
        holder.startTimeMinute = (TextView) view.findViewById(R.id.start_minute);
        holder.endTimeHour = (TextView) view.findViewById(R.id.end_hour);
        holder.endTimeMinute = (TextView) view.findViewById(R.id.end_minute);

        holder.buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        holder.buttonAM = (Button) view.findViewById(R.id.button_AM);
        holder.buttonPM = (Button) view.findViewById(R.id.button_PM);
        holder.from_clear = (ImageButton) view.findViewById(R.id.from_clear);
        holder.to_clear = (ImageButton) view.findViewById(R.id.to_clear);

        // Starts on the time page. The repeat-day page appears only after the first OK.
        holder.Time_repeat_layout.setVisibility(View.GONE);
        holder.time_setting_layout.setVisibility(View.VISIBLE);
        final float density = holder.timePicker.getDensity();
        // The picker drives the field chain: dragging updates the text for the current field, and
        // lifting the finger moves to the next field.
        holder.timePicker.setOnSeekArcChangeListener(new TimePicker.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(TimePicker seekArc) {
            }

            @Override
            public void onStopTrackingTouch(TimePicker seekArc) {
                // Next must run before timeClick: Next changes isFROM and editingHour, and
                // timeClick then passes the new field to the picker and moves the clear button.
                Next();
                timeClick();
                holder.timePicker.updateInformation();
            }

            @Override
            public void onProgressChanged(TimePicker seekArc, int progress, boolean fromUser) {
                holder.timePicker.updateInformation();
                // Only user drags rewrite the time strings. Calls to setProgress from the field
                // handlers do not change the stored text.
                if (fromUser)
                    setTimeString(holder.timePicker, holder.startTimeHour, holder.startTimeMinute, holder.endTimeHour, holder.endTimeMinute);
                setLayoutTimeString();
            }
        });
        // Each of the four field handlers selects its side and unit, points the picker at the
        // stored value, makes that field blink and shows that side's clear button.
        holder.startTimeHour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editingHour = true;
                isFROM = true;
                timeClick();
                // The hour goes to the picker modulo 12, e.g. "15" gives progress 3. A cleared
                // "--" starts at 0.
                if (!startHourText.equals("--"))
                    holder.timePicker.setProgress(Integer.parseInt(startHourText) % 12);
                else
                    holder.timePicker.setProgress(0);
                BlinkHourAndMin(0);
                setClearButton();
            }
        });
        holder.startTimeMinute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editingHour = false;
                isFROM = true;
                timeClick();
                // The minute goes to the picker modulo 60, e.g. "45" gives 45. A cleared "--"
                // starts at 0.
                if (!startMinuteText.equals("--"))
                    holder.timePicker.setProgress(Integer.parseInt(startMinuteText) % 60);
                else
                    holder.timePicker.setProgress(0);
                BlinkHourAndMin(1);
                setClearButton();
            }
        });
        holder.endTimeHour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editingHour = true;
                isFROM = false;
                timeClick();
                if (!endHourText.equals("--"))
                    holder.timePicker.setProgress(Integer.parseInt(endHourText) % 12);
                else
                    holder.timePicker.setProgress(0);
                BlinkHourAndMin(2);
                setClearButton();
            }
        });
        holder.endTimeMinute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editingHour = false;
                isFROM = false;
                timeClick();
                if (!endMinuteText.equals("--"))
                    holder.timePicker.setProgress(Integer.parseInt(endMinuteText) % 60);
                else
                    holder.timePicker.setProgress(0);
                BlinkHourAndMin(3);
                setClearButton();
            }
        });
        // The cast applies to density alone, so it is truncated before the multiply: density 2.625
        // gives 2 × 40 = 80 px. onViewCreated later resizes these buttons from the screen width.
        holder.buttonAM.getLayoutParams().width = (int) density * 40;
        holder.buttonAM.getLayoutParams().height = (int) density * 40;
        holder.buttonAM.setBackgroundResource(R.drawable.button_background_stroke);
        holder.buttonAM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ampmClick(true);
            }
        });
        holder.buttonPM.getLayoutParams().width = (int) density * 40;
        holder.buttonPM.getLayoutParams().height = (int) density * 40;
        holder.buttonPM.setBackgroundResource(R.drawable.button_background_stroke);
        holder.buttonPM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ampmClick(false);
            }
        });
        // A two-step button. The first press hides the picker and time rows and shows the day
        // page, relabelled OK/Back. The second press saves.
        holder.buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    holder.FROM_layout.clearAnimation();
                    holder.TO_layout.clearAnimation();
                    holder.timePicker.setVisibility(View.INVISIBLE);
                    holder.FROM_layout.setVisibility(View.INVISIBLE);
                    holder.TO_layout.setVisibility(View.INVISIBLE);
                    holder.Timer_button_layout.setVisibility(View.INVISIBLE);
                    holder.timePicker.clearAnimation();
                    holder.timePicker.setVisibility(View.INVISIBLE);
                    isClickedOK = true;
                    holder.buttonOK.setText(R.string.OK);
                    holder.buttonCancel.setText(R.string.Back);
                    holder.Time_repeat_layout.setVisibility(View.VISIBLE);
                    holder.time_setting_layout.setVisibility(View.GONE);
                    holder.from_clear.setVisibility(View.INVISIBLE);
                    holder.to_clear.setVisibility(View.INVISIBLE);
                } else {
                    // Only sensors, sockets and lights are saved. For any other type the second
                    // press does nothing.
                    switch (device.deviceType) {
                        case DeviceSensor:
                            saveTimer(holder);
                            break;
                        case DeviceSocket:
                            saveTimer(holder);
                            break;
                        case DeviceLight:
                            saveTimer(holder);
                            break;

                    }
                }
            }
        });
        // On the time page this leaves the fragment. On the day page it goes back to the time page
        // and restores the Next/Cancel labels.
        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    getFragmentManager().popBackStackImmediate();
                }
                if (isClickedOK) {
                    holder.FROM_layout.setVisibility(View.VISIBLE);
                    holder.TO_layout.setVisibility(View.VISIBLE);
                    holder.timePicker.setVisibility(View.VISIBLE);
                    holder.Timer_button_layout.setVisibility(View.VISIBLE);
                    isClickedOK = false;
                    holder.Time_repeat_layout.setVisibility(View.GONE);
                    holder.time_setting_layout.setVisibility(View.VISIBLE);
                    Log.v("isClickedOK", isClickedOK + "");
                    // Only the clear button of the side being edited comes back, as setClearButton
                    // would show it.
                    if (isFROM) {
                        holder.from_clear.setVisibility(View.VISIBLE);
                    } else {
                        holder.to_clear.setVisibility(View.VISIBLE);
                    }
                    holder.buttonOK.setText(R.string.Next);
                    holder.buttonCancel.setText(R.string.Cancel);
                }
            }
        });
        ButtonAnim(holder.buttonAM, holder.buttonPM);

        // Stays 0, so no day is selected, for device types other than the three listed.
        byte flag = 0;
        switch (device.deviceType) {
            case DeviceSensor:
                flag = timer.dayFlag;
                break;
            case DeviceSocket:
                flag = timer.dayFlag;
                break;
            case DeviceLight:
                flag = timer.dayFlag;
                break;
        }
        // Decodes bit i into btn_timeflag[i], e.g. flag 0b0000_0011 sets Sunday and Monday. Bit 7,
        // which saveTimer always sets, is not read.
        for (int i = 0; i < 7; i++) {
            btn_timeflag[i] = (((1 << i) & flag) != 0);
            Log.v("" + i, "" + btn_timeflag[i]);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // Each day button is a third of the screen width with text 5% of the width, and toggles
        // its own flag bit.
        for (int i = 0; i < holder.btn.length; i++) {
            holder.btn[i] = (Button) view.findViewById(btn_id[i]);
            holder.btn[i].getLayoutParams().width = width / 3;
            holder.btn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.05f);
            holder.btn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The buttons are indexed from Monday, but the flags are indexed from Sunday,
                    // so each case toggles the flag one index above its button, wrapping Sunday to
                    // index 0.
                    switch (view.getId()) {
                        case R.id.Mon:
                            btn_timeflag[1] = !btn_timeflag[1];
                            setFocus(holder.btn[0], btn_timeflag[1]);

                            break;
                        case R.id.Tue:
                            btn_timeflag[2] = !btn_timeflag[2];
                            setFocus(holder.btn[1], btn_timeflag[2]);

                            break;
                        case R.id.Wed:
                            btn_timeflag[3] = !btn_timeflag[3];
                            setFocus(holder.btn[2], btn_timeflag[3]);

                            break;
                        case R.id.Thu:
                            btn_timeflag[4] = !btn_timeflag[4];
                            setFocus(holder.btn[3], btn_timeflag[4]);

                            break;
                        case R.id.Fri:
                            btn_timeflag[5] = !btn_timeflag[5];
                            setFocus(holder.btn[4], btn_timeflag[5]);

                            break;
                        case R.id.Sat:
                            btn_timeflag[6] = !btn_timeflag[6];
                            setFocus(holder.btn[5], btn_timeflag[6]);

                            break;
                        case R.id.Sun:
                            btn_timeflag[0] = !btn_timeflag[0];
                            setFocus(holder.btn[6], btn_timeflag[0]);

                            break;

                    }
                }
            });

        }

        // Both clear buttons share one listener, and clearTimeString acts on the side chosen by
        // isFROM, not on which button was pressed.
        holder.from_clear.setOnClickListener(clearTime);
        holder.to_clear.setOnClickListener(clearTime);

        // Runs after the loop because it reads holder.btn, which the loop fills.
        initFlagButton();

        setClearButton();
    }

    /**
     * Shared by from_clear and to_clear.
     */
    View.OnClickListener clearTime = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearTimeString();
        }
    };


    /**
     * Paints each day button on or off from its flag, using the same offset as the click handler:
     * buttons 0 to 5 read flags 1 to 6 and button 6 reads flag 0.
     */
    private void initFlagButton() {
        for (int i = 0; i < 6; i++) {
            setFocus(holder.btn[i], btn_timeflag[i + 1]);
        }
        setFocus(holder.btn[6], btn_timeflag[0]);
    }

    /**
     * Sets the meridiem of the side being edited, repaints the AM/PM buttons, then rebuilds that
     * side's 24-hour text from the picker's current values under the new meridiem.
     */
    private void ampmClick(boolean _isAM) {
        if (isFROM) {
            isAM = _isAM;
        }
        if (!isFROM) {
            isEndAM = _isAM;
        }
        ButtonAnim(holder.buttonAM, holder.buttonPM);
        setTimeString(holder.timePicker, holder.startTimeHour, holder.startTimeMinute, holder.endTimeHour, holder.endTimeMinute);
        setLayoutTimeString();

        // Writes the 12-hour display again for the edited side, from the text setTimeString just
        // produced.
        if (isFROM) {
            holder.startTimeHour.setText(convertTo12(startHourText));
            holder.startTimeMinute.setText(startMinuteText);
        } else {
            holder.endTimeHour.setText(convertTo12(endHourText));
            holder.endTimeMinute.setText(endMinuteText);
        }
    }

    /**
     * Passes the current field to the picker (first argument true when minutes are being edited)
     * and stops the other side's layout animation. It does not change isFROM or editingHour.
     */
    private void timeClick() {
        holder.timePicker.setState(!editingHour, isFROM);
        if (isFROM)
            holder.TO_layout.clearAnimation();
        else
            holder.FROM_layout.clearAnimation();
        ButtonAnim(holder.buttonAM, holder.buttonPM);
        setClearButton();
    }

    /**
     * Exactly one clear button is visible: the one for the side named by isFROM.
     */
    private void setClearButton() {
        if (isFROM) {
            holder.from_clear.setVisibility(View.VISIBLE);
            holder.to_clear.setVisibility(View.INVISIBLE);
        } else {
            holder.from_clear.setVisibility(View.INVISIBLE);
            holder.to_clear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the four text fields from the timer and loads the picker's start and end hour and
     * minute, the AM/PM flags and the on-screen labels.
     */
    private void initTime() {
        String from_String, to_String;
        switch (device.deviceType) {
            case DeviceSensor:
                // Takes characters 0–1 of debugString() as the hour and 3–4 as the minute, so that
                // string must start in the form HH?MM.
                startHourText = timer.start.debugString().substring(0, 2);
                startMinuteText = timer.start.debugString().substring(3, 5);
                endHourText = timer.end.debugString().substring(0, 2);
                endMinuteText = timer.end.debugString().substring(3, 5);
                Log.v("devicetype", "deviceSocket");
                break;
            case DeviceSocket:
                startHourText = timer.start.debugString().substring(0, 2);
                startMinuteText = timer.start.debugString().substring(3, 5);
                endHourText = timer.end.debugString().substring(0, 2);
                endMinuteText = timer.end.debugString().substring(3, 5);
                Log.v("devicetype", "deviceSocket");

                break;
            case DeviceLight:
                startHourText = timer.start.debugString().substring(0, 2);
                startMinuteText = timer.start.debugString().substring(3, 5);
                endHourText = timer.end.debugString().substring(0, 2);
                endMinuteText = timer.end.debugString().substring(3, 5);
                Log.v("devicetype", "deviceLight");
                break;
            default:
                break;

        }


        Log.v("abcd", startHourText + startMinuteText + endHourText + endMinuteText);

        holder.startTimeMinute.setText(startMinuteText);
        holder.startTimeHour.setText(convertTo12(startHourText));
        holder.endTimeMinute.setText(endMinuteText);
        holder.endTimeHour.setText(convertTo12(endHourText));

        from_String = convertTo12(startHourText) + ":" + startMinuteText;
        to_String = convertTo12(endHourText) + ":" + endMinuteText;

        if (!startHourText.equals("--")) {
            if (Integer.parseInt(startHourText) > 12) {
                if (Integer.parseInt(startHourText) > 21)
                    from_String = (Integer.parseInt(startHourText) - 12) + ":" + startMinuteText;
                else
                    from_String = "0" + (Integer.parseInt(startHourText) - 12) + ":" + startMinuteText;
            }
            if (Integer.parseInt(startHourText) == 12) {
                from_String = "00:" + startMinuteText;
            }
        }

        if (!endHourText.equals("--")) {
            if (Integer.parseInt(endHourText) > 12) {
                if (Integer.parseInt(endHourText) > 21)
                    to_String = (Integer.parseInt(endHourText) - 12) + ":" + endMinuteText;
                else
                    to_String = "0" + (Integer.parseInt(endHourText) - 12) + ":" + endMinuteText;
            }
            if (Integer.parseInt(endHourText) == 12) {
                to_String = "00:" + endMinuteText;
            }
        }

        // A 24-hour hour below 12 is AM, e.g. "00" gives AM and "12" gives PM.
        if (!startHourText.equals("--"))
            if (Integer.parseInt(startHourText) < 12) {
                isAM = true;
                from_String += " AM";
            } else {
                isAM = false;
                from_String += " PM";
            }

        // The picker holds 12-hour values, e.g. "15" becomes startHour 3, with PM kept in isAM.
        if (!startHourText.equals("--"))
            holder.timePicker.startHour = Integer.parseInt(startHourText) % 12;
        if (!endHourText.equals("--"))
            if (Integer.parseInt(endHourText) < 12) {
                isEndAM = true;
                to_String += " AM";
            } else {
                isEndAM = false;
                to_String += " PM";
            }
        if (!endHourText.equals("--"))
            holder.timePicker.endHour = Integer.parseInt(endHourText) % 12;

        // Must follow the isAM and isEndAM updates above, since ButtonAnim paints from them.
        ButtonAnim(holder.buttonAM, holder.buttonPM);
        if (!startMinuteText.equals("--"))
            holder.timePicker.startMinute = Integer.parseInt(startMinuteText) % 60;

        if (!endMinuteText.equals("--"))
            holder.timePicker.endMinute = Integer.parseInt(endMinuteText) % 60;

        // The picker's fields are loaded first, and progress is then put on the start hour, which
        // is the field that blinks first.
        holder.timePicker.updateInformation();

        if (!startHourText.equals("--"))
            holder.timePicker.setProgress(Integer.parseInt(startHourText) % 12);

        if (isAM) {
            holder.startAMPM.setText("AM");
        } else {
            holder.startAMPM.setText("PM");
        }
        if (isEndAM) {
            holder.endAMPM.setText("AM");
        } else {
            holder.endAMPM.setText("PM");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Clears the host's edit flag set in onCreate and onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((DeviceDetailActivity) getActivity()).setEdit(false);
    }

    /**
     * Plain field bag of view references, filled once by init.
     */
    private class ViewsHolder {
        Button buttonOK;
        Button buttonAM;
        Button buttonPM;
        Button buttonCancel;
        FrameLayout background;
        RelativeLayout Timer_button_layout;
        LinearLayout Time_repeat_layout;
        LinearLayout time_setting_layout;
        TimePicker timePicker;
        TextView startTimeHour;
        TextView startTimeMinute;
        TextView startAMPM;
        TextView startColon;
        TextView endColon;
        TextView endTimeHour;
        TextView endTimeMinute;
        TextView endAMPM;
        LinearLayout FROM_layout;
        LinearLayout TO_layout;
        TextView FROM_Text;
        TextView TO_Text;
        ImageButton from_clear;
        ImageButton to_clear;

        ImageView imageView;
        /**
         * Day buttons in Monday-to-Sunday order, set by the loop in init from btn_id.
         */
        Button[] btn = new Button[7];
    }

    /**
     * Highlights the AM/PM button that matches the side being edited. That button fades from the
     * stroke background to the white one over 1000 ms and gets accent text, while the other gets
     * the stroke background and white text.
     */
    private void ButtonAnim(Button button, Button button2) {
        Drawable[] color = {getResources().getDrawable(R.drawable.button_background_stroke),
                getResources().getDrawable(R.drawable.button_background_white)};
        int ColorAccent = getResources().getColor(R.color.accent);
        int ColorWhite = getResources().getColor(R.color.white);
        Drawable drawable;
        TransitionDrawable trans = new TransitionDrawable(color);

        // For a given isFROM, exactly one of the two conditions holds, so exactly one branch runs
        // each call.
        if ((isAM && isFROM) || ((isEndAM && !isFROM))) {
            drawable = getResources().getDrawable(R.drawable.button_background_stroke);
            button.setBackgroundDrawable(trans);
            button2.setBackgroundDrawable(drawable);
            button.setTextColor(ColorAccent);
            button2.setTextColor(ColorWhite);
        }
        if ((!isAM && isFROM) || (!isEndAM && !isFROM)) {
            drawable = getResources().getDrawable(R.drawable.button_background_stroke);
            button.setBackgroundDrawable(drawable);
            button2.setBackgroundDrawable(trans);
            button.setTextColor(ColorWhite);
            button2.setTextColor(ColorAccent);
        }
        trans.startTransition(1000);
    }

    /**
     * Off: fades from bg_button to bg_button_stroke over 500 ms with the off text colour. On:
     * fades the other way over 1000 ms with the on colour.
     */
    private void SingleButtonAnim(Button button, Boolean isSet) {
        if (!isSet) {
            Drawable[] color = {getResources().getDrawable(R.drawable.bg_button),
                    getResources().getDrawable(R.drawable.bg_button_stroke)};
            TransitionDrawable trans = new TransitionDrawable(color);
            button.setBackgroundDrawable(trans);
            button.setTextColor(getResources().getColor(R.color.timer_btn_off));
            trans.startTransition(500);
        } else {
            Drawable[] color2 = {getResources().getDrawable(R.drawable.bg_button_stroke),
                    getResources().getDrawable(R.drawable.bg_button)};

            TransitionDrawable trans = new TransitionDrawable(color2);
            button.setBackgroundDrawable(trans);
            button.setTextColor(getResources().getColor(R.color.timer_btn_on));
            trans.startTransition(1000);
        }
    }

    /**
     * Pulses alpha between 0.4 and 0.8 until clearAnimation is called, which BlinkHourAndMin does
     * before starting a new blink.
     */
    private void Blink(View view) {
        Animation anim = new AlphaAnimation(0.4f, 0.8f);
        anim.setDuration(200); // You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }

    /**
     * Resets only the side named by isFROM: text "--", picker values 0 and meridiem AM. On save,
     * parseTimeString turns each "--" into -1.
     */
    private void clearTimeString() {
        if (isFROM) {
            holder.startTimeHour.setText("--");
            holder.startTimeMinute.setText("--");
            holder.timePicker.startHour = 0;
            holder.timePicker.startMinute = 0;
            startHourText = "--";
            startMinuteText = "--";
            isAM = true;
            ButtonAnim(holder.buttonAM, holder.buttonPM);
            holder.startAMPM.setText("AM");


        } else {

            holder.endTimeHour.setText("--");
            holder.endTimeMinute.setText("--");
            holder.timePicker.endHour = 0;
            holder.timePicker.endMinute = 0;
            endHourText = "--";
            endMinuteText = "--";
            isEndAM = true;
            ButtonAnim(holder.buttonAM, holder.buttonPM);
            holder.endAMPM.setText("AM");
        }

    }

    /**
     * Only the side named by isFROM is rebuilt from the picker. The AM/PM labels for both sides
     * are refreshed at the end.
     */
    private void setTimeString(TimePicker timePicker, TextView startHour, TextView startMinute, TextView endHour, TextView endMinute) {


        if (isFROM) {
            // The picker can report 60 minutes, which is shown as "00". Values below 10 get a
            // leading zero, e.g. 5 gives "05".
            switch (timePicker.startMinute) {
                case 0:
                    startMinuteText = "00";
                    break;
                case 60:
                    startMinuteText = "00";
                    break;

                default:
                    startMinuteText = Integer.toString(timePicker.startMinute);
                    if (timePicker.startMinute < 10) {
                        startMinuteText = "0" + Integer.toString(timePicker.startMinute);
                    }
                    break;
            }

            // Picker hour 0 or 12 means midnight when AM ("00") and noon when PM ("12"). Other
            // hours are zero-padded when AM, e.g. 7 gives "07", and shifted by 12 when PM, e.g. 7
            // gives "19".
            switch (timePicker.startHour) {
                case 0:
                    if (isAM) {
                        startHourText = "00";
                        break;
                    } else {
                        startHourText = "12";
                        break;
                    }
                case 12:
                    if (isAM) {
                        startHourText = "00";
                        break;
                    } else {
                        startHourText = "12";
                        break;
                    }

                default:
                    if (isAM) {
                        if (timePicker.startHour < 10) {
                            startHourText = "0" + Integer.toString(timePicker.startHour);

                        } else {
                            startHourText = Integer.toString(timePicker.startHour);
                        }
                    } else {
                        startHourText = Integer.toString(timePicker.startHour + 12);
                    }
                    break;
            }

            // The display is 12-hour, e.g. "19" shows as "07".
            startHour.setText(convertTo12(startHourText));
            startMinute.setText(startMinuteText);
        } else {
            switch (timePicker.endMinute) {
                case 0:
                    endMinuteText = "00";
                    break;
                case 60:
                    endMinuteText = "00";
                    break;

                default:
                    endMinuteText = Integer.toString(timePicker.endMinute);
                    if (timePicker.endMinute < 10) {
                        endMinuteText = "0" + Integer.toString(timePicker.endMinute);
                    }
                    break;
            }

            switch (timePicker.endHour) {
                case 0:
                    if (isEndAM) {
                        endHourText = "00";
                        break;
                    } else {
                        endHourText = "12";
                        break;
                    }
                case 12:

                    if (isEndAM) {
                        endHourText = "00";
                        break;
                    } else {
                        endHourText = "12";
                        break;
                    }
                default:
                    if (isEndAM) {
                        if (timePicker.endHour < 10) {
                            endHourText = "0" + Integer.toString(timePicker.endHour);
                        } else {
                            endHourText = Integer.toString(timePicker.endHour);
                        }
                    } else {
                        endHourText = Integer.toString(timePicker.endHour + 12);
                    }
                    break;
            }

            endHour.setText(convertTo12(endHourText));
            endMinute.setText(endMinuteText);
        }

        // Both labels come from the flags, so a label for the side not being edited stays as it
        // was.
        if (isAM) {
            holder.startAMPM.setText("AM");
        } else {
            holder.startAMPM.setText("PM");
        }
        if (isEndAM) {
            holder.endAMPM.setText("AM");
        } else {
            holder.endAMPM.setText("PM");
        }

    }

    /**
     * Runs after every picker move and AM/PM press. It parses the hour texts, so any text other
     * than digits or "--" throws NumberFormatException here.
     */
    private void setLayoutTimeString() {
        String from_String, to_String;

        from_String = convertTo12(startHourText) + ":" + startMinuteText;
        to_String = convertTo12(endHourText) + ":" + endMinuteText;

        if (!startHourText.equals("--")) {
            if (Integer.parseInt(startHourText) > 12) {
                if (Integer.parseInt(startHourText) > 21)
                    from_String = (Integer.parseInt(startHourText) - 12) + ":" + startMinuteText;
                else
                    from_String = "0" + (Integer.parseInt(startHourText) - 12) + ":" + startMinuteText;
            }
            if (Integer.parseInt(startHourText) == 12) {
                from_String = convertTo12(startHourText) + ":" + startMinuteText;
            }
        }

        if (!endHourText.equals("--")) {
            if (Integer.parseInt(endHourText) > 12) {
                if (Integer.parseInt(endHourText) > 21) {
                    to_String = (Integer.parseInt(endHourText) - 12) + ":" + endMinuteText;
                } else {
                    to_String = "0" + (Integer.parseInt(endHourText) - 12) + ":" + endMinuteText;
                }
            }
            if (Integer.parseInt(endHourText) == 12) {
                to_String = convertTo12(endHourText) + ":" + endMinuteText;
            }
        }


        if (!startHourText.equals("--") && !startMinuteText.equals("--") && !(startHourText.equals("--") && startMinuteText.equals("--")))
            if (isAM) {
                from_String += " AM";
            } else {
                from_String += " PM";
            }

        if (!endHourText.equals("--") && !endMinuteText.equals("--") && !(endHourText.equals("--") && endMinuteText.equals("--")))
            if (isEndAM) {
                to_String += " AM";
            } else {
                to_String += " PM";
            }
    }

    /**
     * Blurry captures the ImageView's own content (the snapshot set in onCreateView), blurs it at
     * radius 10 on a half-size sample, tints it with a translucent grey, and fades the result into
     * the same view over 1000 ms off the UI thread.
     */
    public void BlurBackground(ImageView imageView) {
        Blurry.with(getActivity())
                .radius(10)
                .sampling(2)
                .color(Color.argb(66, 200, 200, 200))
                .async()
                .animate(1000)
                .capture(imageView)
                .into(imageView);


    }

    // ------ save time ------//
    private int parseTimeString(String time) {
        // -1 is returned for any text Integer.parseInt rejects, e.g. "--", so a cleared time is
        // saved as hour -1 and minute -1.
        int i = -1;
        try {
            i = Integer.parseInt(time);
        } catch (Exception e) {

        }
        return i;
    }

    /**
     * Turns 24-hour text into a two-digit 12-hour hour. "--" passes through, 0 and 12 give "12",
     * and anything else non-numeric throws.
     */
    private String convertTo12(String hour) {
        String s;
        if (hour.equalsIgnoreCase("--")) {
            s = "--";
        } else {

            switch (Integer.parseInt(hour)) {
                case 0:
                    s = "12";
                    break;
                case 12:
                    s = "12";
                    break;


                default:
                    // The hour modulo 12, zero-padded below 10: "15" gives "03", "23" gives "11",
                    // "09" gives "09".
                    s = Integer.parseInt(hour) % 12 > 9 ? "" + Integer.parseInt(hour) % 12 : "0" + Integer.parseInt(hour) % 12;
                    break;
            }
        }
        return s;
    }

    /**
     * Writes the edited times and days into the timer and sends the updated list to the device.
     * The fragment is popped only from the success callback, and a failure shows a toast and keeps
     * the editor open.
     */
    private void saveTimer(ViewsHolder viewsHolder) {

        // Fetches the device and timer again through DeviceManager, so the values below go into
        // the object currently held in the device's list.
        initTimer();
        if (timer != null) {
            timer.start.hour = parseTimeString(startHourText);
            timer.start.minutes = parseTimeString(startMinuteText);
            timer.end.hour = parseTimeString(endHourText);
            timer.end.minutes = parseTimeString(endMinuteText);
        }
        // Bit 7 is always set, and bits 0 to 6 come from btn_timeflag with Sunday at bit 0.
        byte flag = (byte) 0b1000_0000;
        // E.g. Sunday and Wednesday selected: 0b1000_0000 | 1 | 8 = 0b1000_1001.
        for (int i = 0; i < 7; i++) {
            if (btn_timeflag != null && btn_timeflag.length > i)
                flag |= btn_timeflag[i] ? (1 << i) : 0;
        }

        if (timer != null)
            timer.dayFlag = flag;

        if (device != null) {
            switch (device.deviceType) {
                case DeviceSensor:
                    // Puts the timer back at its index before setScheduler sends the list. The
                    // string built next is only logged.
                    device.scheduler.set(timerID, timer);
                    String scheduler = Arrays.toString(device.scheduler.toArray()).replace("[", "").replace("]", "").replace(" ", "");

                    device.setScheduler(new NexusDevice.SetTimerInterface() {
                        @Override
                        public void onSuccess() {
                            getFragmentManager().popBackStackImmediate();
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(getActivity(), R.string.setFail, Toast.LENGTH_SHORT).show();
                        }
                    });

                    Log.d("schedulers", scheduler);
                    break;

                case DeviceSocket:
                case DeviceLight:
                    final NexusWPDevice socket = (NexusWPDevice) device;
                    // Timers live on plug 0, the same list initTimer read from, and setTimers is
                    // called for that plug index.
                    socket.plugs.get(0).timers.set(timerID, timer);
                    socket.setTimers(0, new NexusWPDevice.SetTimerInterface() {
                        @Override
                        public void onSuccess() {
                            getFragmentManager().popBackStackImmediate();
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(getActivity(), R.string.setFail, Toast.LENGTH_SHORT).show();
                        }
                    });

                    if (socket.plugs != null) {
                        // Comma-joined timer list with brackets and spaces removed, used only for
                        // the log.
                        String timers = Arrays.toString(socket.plugs.get(0).timers.toArray()).replace("[", "").replace("]", "").replace(" ", "");

                        Log.d("timers", timers);
                    }
                    break;

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Paints a day button on or off with a fade animation.
     */
    private void setFocus(Button button, boolean b) {
        SingleButtonAnim(button, b);

    }


    /**
     * Stops every field's blink, then blinks the one chosen by i: 0 start hour, 1 start minute, 2
     * end hour, 3 end minute. Any other value leaves all four still.
     */
    private void BlinkHourAndMin(int i) {
        if (holder.startTimeHour != null && holder.startTimeMinute != null && holder.endTimeHour != null && holder.endTimeMinute != null) {
            holder.startTimeHour.clearAnimation();
            holder.startTimeMinute.clearAnimation();
            holder.endTimeHour.clearAnimation();
            holder.endTimeMinute.clearAnimation();


            switch (i) {
                case 0:

                    Blink(holder.startTimeHour);
                    break;
                case 1:

                    Blink(holder.startTimeMinute);
                    break;
                case 2:

                    Blink(holder.endTimeHour);
                    break;
                case 3:

                    Blink(holder.endTimeMinute);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Moves the selection along start hour, start minute, end hour, end minute after each drag.
     * The side and unit flags change here, and timeClick passes them to the picker afterwards.
     */
    private void Next() {
        if (isFROM) {
            if (editingHour) {
                BlinkHourAndMin(1);
                editingHour = false;
            } else {
                BlinkHourAndMin(2);
                editingHour = true;
                isFROM = false;
            }
        } else {
            // From the end hour it moves to the end minute. Once there, editingHour stays false
            // and the end minute keeps blinking, so the selection stops at the last field.
            if (editingHour)
                BlinkHourAndMin(3);
            editingHour = false;
        }
    }
}
