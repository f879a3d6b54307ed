/*
 * Lists a device's timers in a ListView, one row per NexusWPDevice.Timer, showing its number, its
 * start and end times and its weekdays. The low 7 bits of each timer's dayFlag choose which
 * weekdays are highlighted, and toggleEnable sets or clears bit 7 according to getIsEnable.
 * Tapping a row opens RuleTimerActivity for that timer. Tapping its switch changes the timer in
 * place and sends the change to the device through setTimers or setScheduler, restoring the old
 * flag if the call fails. The caller must set device, and subID for sockets and lights, before the
 * list is drawn.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Activity.RuleTimerActivity;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class TimerListAdapter extends ArrayAdapter<NexusWPDevice.Timer> {

    /**
     * Switch images shared by all rows, chosen from device.deviceType whenever a row is first
     * inflated; device types not listed there leave them at 0.
     */
    private int buttonOnResID;
    private int buttonOffResID;

    private ArrayList<NexusWPDevice.Timer> timers;
    public NexusDevice device;
    public int subID;
    Context context;

    /**
     * objects must hold NexusWPDevice.Timer items; timers is the same list the base ArrayAdapter
     * shows, so positions match.
     */
    public TimerListAdapter(Context _context, int resource, ArrayList objects) {
        super(_context, resource, objects);
        timers = objects;
        context = _context;
    }

    private Boolean getIs24Format() {
        return DateFormat.is24HourFormat(context);
    }

    private void updateCell(ViewHolder holder, int position) {
        NexusWPDevice.Timer t = timers.get(position);
        // Only bits 0 to 6 stand for weekdays, and bit i matches weekdays[i] counting from Sunday;
        // for example, 0x41 highlights Sunday and Saturday.
        byte dayFlag = (byte) (t.dayFlag & 0x7F);
        String dayFlagInHTML = "";
        String[] weekdays = {
                getContext().getResources().getString(R.string.weekdays_sun_1digit)
                , getContext().getResources().getString(R.string.weekdays_mon_1digit)
                , getContext().getResources().getString(R.string.weekdays_tue_1digit)
                , getContext().getResources().getString(R.string.weekdays_wed_1digit)
                , getContext().getResources().getString(R.string.weekdays_thu_1digit)
                , getContext().getResources().getString(R.string.weekdays_fri_1digit)
                , getContext().getResources().getString(R.string.weekdays_sat_1digit) };
        for (int i=0;i<7; i++) {
            if ( (dayFlag >> i & 1) == 1){
                int colorActive = getContext().getResources().getColor(R.color.detail_activity_dayflag_colorActive);
                // Masking off the alpha turns the color into a six-digit hex code that the font
                // tag accepts.
                dayFlagInHTML += "<font color=" + String.format("#%06X", (0xFFFFFF & colorActive)) + ">" + weekdays[i] +"</font> ";
            } else {
                int colorInactive = getContext().getResources().getColor(R.color.detail_activity_dayflag_colorInactive);
                dayFlagInHTML += "<font color=" + String.format("#%06X", (0xFFFFFF & colorInactive)) + ">" + weekdays[i] +"</font> ";
            }
        }
        // Rows are numbered from 1.
        holder.timerID.setText(String.format("%d.", position+1));
        if (getIs24Format()) {
            holder.timerDetail.setText(String.format("%s - %s", t.start.debugString(), t.end.debugString()));
        } else {
            String start = t.start.debugString();
            // Times that contain "-" are shown unchanged. Other times are read as starting with a
            // two-digit hour, so "00:15" becomes 12:15 AM, "12:00" becomes 12:00 PM, "13:30"
            // becomes 1:30 PM and "09:05" becomes 9:05 AM.
            if (!start.contains("-")) {
                switch (Integer.parseInt(start.substring(0, 2))) {
                    case 0: {
                        start = "12" + start.substring(2) + " AM";
                        break;
                    }
                    case 12: {
                        start = "12" + start.substring(2) + " PM";
                        break;
                    }
                    default: {
                        if (Integer.parseInt(start.substring(0, 2)) > 12)
                            start = Integer.parseInt(start.substring(0, 2)) % 12 + start.substring(2) + " PM";
                        else
                            start = Integer.parseInt(start.substring(0, 2)) + start.substring(2) + " AM";
                        break;
                    }
                }
            }
            // The end time goes through the same 12-hour conversion as the start time.
            String stop = t.end.debugString();
            if (!stop.contains("-")) {
                switch (Integer.parseInt(stop.substring(0, 2))) {
                    case 0: {
                        stop = "12" + stop.substring(2) + " AM";
                        break;
                    }
                    case 12: {
                        stop = "12" + stop.substring(2) + " PM";
                        break;
                    }
                    default: {
                        if (Integer.parseInt(stop.substring(0, 2)) > 12)
                            stop = Integer.parseInt(stop.substring(0, 2)) % 12 + stop.substring(2) + " PM";
                        else
                            stop = Integer.parseInt(stop.substring(0, 2)) + stop.substring(2) + " AM";
                        break;
                    }
                }
            }
            holder.timerDetail.setText(String.format("%s - %s", start, stop));
        }
        holder.timerDesctiption.setText(Html.fromHtml(dayFlagInHTML));
        // The switch image follows getIsEnable, and the accent tint is applied only to enabled
        // timers when Common.AppID is not "200".
        holder.btnSwitch.setImageResource(t.getIsEnable() ? buttonOnResID : buttonOffResID);

        if (t.getIsEnable()) {
            if (!Common.AppID.equals("200")) {
                holder.btnSwitch.setColorFilter(ContextCompat.getColor(context, R.color.accent));
            }

        }
        else {

            holder.btnSwitch.setColorFilter(null);
        }
        // Both views carry the timer, so listeners created once at inflation reach the row's
        // current timer; the row click reads t.id and t.toString() from it.
        holder.btnSwitch.setTag(t);
        holder.linearLayout.setTag(t);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {



        ViewHolder viewHolder = null;
        // New rows get their views and listeners once; recycled rows reuse the ViewHolder kept in
        // the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.timer_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.timerID = (TextView) convertView.findViewById(R.id.lblTimerID);
            viewHolder.timerDetail = (TextView) convertView.findViewById(R.id.lblDetail);
            viewHolder.timerDesctiption = (TextView) convertView.findViewById(R.id.lblDesctiption);
            viewHolder.btnSwitch = (ImageView)convertView.findViewById(R.id.btnSwitch);
            viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.timer_cell_linearLayout);
            viewHolder.btnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the timer currently bound to this (possibly recycled) row
                    toggleEnable((NexusWPDevice.Timer) v.getTag());
                }
            });

            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NexusWPDevice.Timer t = (NexusWPDevice.Timer) v.getTag();
                    Log.v("time", "hi" + Integer.toString(position));
                    Intent intent = new Intent(context, RuleTimerActivity.class);
                    intent.putExtra("isDeviceTimer", true);
                    intent.putExtra("timerId",t.id);
                    // device must already be set, because its id goes into the extras along with
                    // the timer's id and string form.
                    intent.putExtra("id",device.id);
                    intent.putExtra("timerString",t.toString());

                    context.startActivity(intent);
                }
            });
            convertView.setTag(viewHolder);

            // The device type picks the switch images; sensors use cross images, with cross_red as
            // the "on" image when Common.AppID is "200".
            switch (device.deviceType)
            {
                case DeviceSocket:
                    buttonOnResID = R.drawable.tick;
                    buttonOffResID = R.drawable.cross;
                    break;
                case DeviceLight:
                    buttonOnResID = R.drawable.tick;
                    buttonOffResID = R.drawable.cross;
                    break;
                case DeviceSensor:
                {
                    if (Common.AppID.equals("200")) buttonOnResID = R.drawable.cross_red;
                    else buttonOnResID = R.drawable.cross_on;

                    buttonOffResID = R.drawable.cross_off;
                }
                default:
                    break;
            }

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        ViewGroup.LayoutParams params = convertView.getLayoutParams();

        // Each row takes 24.5% of the list's height, so 1000 px gives 245 px; while the parent's
        // measured height is 0, the inflated height is kept.
        int height = (int)(parent.getMeasuredHeight() * 0.245F);

        if (height != 0)
        {
            params.height = height;
            convertView.setLayoutParams(params);
        }



        updateCell(viewHolder, position);
        return convertView;
    }

    private class ViewHolder {
        TextView timerID;
        TextView timerDetail;
        TextView timerDesctiption;
        ImageView btnSwitch;
        LinearLayout linearLayout;
    }

    private void toggleEnable(final NexusWPDevice.Timer timer) {
        // Sets bit 7 when getIsEnable is false and clears it when it is true, keeping the weekday
        // bits; for example, an enabled timer with 0x85 becomes 0x05.
        byte newDayFlag = (byte)(timer.getIsEnable() ? 0x00 : 0x80);
        newDayFlag |= (byte)(timer.dayFlag & 0x7F);
        // The timer is changed in place; push the timer list to the device
        final byte previousFlag = timer.dayFlag;
        timer.dayFlag = newDayFlag;
        // Sockets and lights send the change through NexusWPDevice.setTimers with subID, and
        // sensors use setScheduler; other device types only redraw.
        switch (device.deviceType)
        {
            case DeviceSocket:
            case DeviceLight:
                ((NexusWPDevice)device).setTimers(subID, new NexusWPDevice.SetTimerInterface() {
                    @Override
                    public void onSuccess() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFail() {
                        timer.dayFlag = previousFlag;
                        notifyDataSetChanged();
                    }
                });
                break;
            case DeviceSensor:
                device.setScheduler(new NexusDevice.SetTimerInterface() {
                    @Override
                    public void onSuccess() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFail() {
                        timer.dayFlag = previousFlag;
                        notifyDataSetChanged();
                    }
                });
                break;
            default:
                break;
        }
        // Redraws at once with the new flag; the callbacks redraw again once the device reports
        // the outcome.
        notifyDataSetChanged();
    }
}
