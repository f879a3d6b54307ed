/*
 * Shows a device's history records in a RecyclerView, each row with a status label and a colored
 * dot, a clock time, and a day header that appears only where the day changes. The status wording
 * depends on a two-character type code cut from the device id, so the same "ON" or "OFF" value
 * reads differently for each device type. Rows read the list passed to the constructor directly,
 * in its order. Day grouping compares each record's date with the previous record's date, so
 * headers group correctly only when records from the same day sit next to each other.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Fragment.DeviceHistory;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder> {
    private String deviceId;
    private ArrayList<DeviceHistory.HistoryRecord> histories;
    private Context mContext;

    public HistoryRecyclerAdapter(Context context, String _deviceId, ArrayList<DeviceHistory.HistoryRecord> _histories) {
        mContext = context;
        histories = _histories;
        deviceId = _deviceId;
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public HistoryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();

        View v = LayoutInflater.from(context)
                .inflate(R.layout.history_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Storing data  into ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView alert_type;
        private TextView time;
        private TextView group_date;
        private RelativeLayout group_date_layout;
        private ImageView image;

        public ViewHolder(View v) {
            super(v);
            this.image = (ImageView) v.findViewById(R.id.history_listitem_image);
            this.alert_type = (TextView) v.findViewById(R.id.history_listitem_status);
            this.time = (TextView) v.findViewById(R.id.history_listitem_date);
            this.group_date = (TextView) v.findViewById(R.id.history_listitem_group_date);
            this.group_date_layout = (RelativeLayout) v.findViewById(R.id.history_listitem_group_date_layout);
        }
    }

    /**
     * True only when the position is inside the list and the record has a status; an empty status
     * still counts as present, so the dot and label are shown but the status switch below is
     * skipped.
     */
    private boolean checkStatus(int position) {
        return (histories.size() > position) && histories.get(position).getStatus() != null;
    }

    /**
     * Same bounds-and-null test as checkStatus, applied to the time string.
     */
    private boolean checkTime(int position) {
        return (histories.size() > position) && histories.get(position).getTime() != null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Missing parts are made INVISIBLE rather than GONE so the row keeps its height and
        // alignment; only the day header collapses with GONE.
        holder.image.setVisibility(checkStatus(position) ? View.VISIBLE : View.INVISIBLE);
        holder.alert_type.setVisibility(checkStatus(position) ? View.VISIBLE : View.INVISIBLE);
        holder.group_date.setVisibility(checkTime(position) ? View.VISIBLE : View.INVISIBLE);
        holder.time.setVisibility(checkTime(position) ? View.VISIBLE : View.INVISIBLE);
        holder.group_date_layout.setVisibility(checkTime(position) ? View.VISIBLE : View.GONE);

        if (histories.get(position).getStatus() != null && !histories.get(position).getStatus().isEmpty()){
            String status;

            // The characters at index 5 and 6 of the device id select the device type, so the id
            // must be at least seven characters long; an id whose sixth and seventh characters are
            // "1A" takes the first case.
            switch (this.deviceId.substring(5, 7)){

                case "1A":
                    status = this.histories.get(position).getStatus();
                    // Status values other than "ON" and "OFF" fall to the generic alert label and
                    // keep whatever dot the view already holds.
                    switch (status) {
                        case "ON":
                            holder.alert_type.setText(R.string.wt21_one_click);
                            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_red));
                            break;
                        case "OFF":
                            holder.alert_type.setText(R.string.wt21_double_click);
                            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_red));
                            break;
                        default:
                            holder.alert_type.setText(R.string.Alert);
                    }

                    break;
                // For door sensors, ON reads as open with a red dot and OFF as close with a green
                // dot.
                case NexusDevice.DoorSensor:
                    status = this.histories.get(position).getStatus();
                    switch (status) {
                        case "ON":
                            holder.alert_type.setText(R.string.history_open);
                            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_red));
                            break;
                        case "OFF":
                            holder.alert_type.setText(R.string.history_close);
                            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_green));
                            break;
                        default:
                            holder.alert_type.setText(R.string.Alert);
                    }

                    break;
                // Any other device type gets the generic alert label with a green dot, whatever
                // its status value.
                default:
                    holder.alert_type.setText(R.string.Alert);
                    holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_green));
            }

        }

        // The shown time is formatted from the record's Date, not from the time string, so both
        // must be present; the string is only tested for being non-empty.
        if (histories.get(position).getTime() != null && !histories.get(position).getTime().isEmpty() && histories.get(position).getDate() != null){
            Date recordDate = histories.get(position).getDate();

            SimpleDateFormat localFormat;
            // Follows the device's 12/24-hour setting: a record at 14:05:09 shows as "14:05:09" in
            // 24-hour mode and "02:05:09 PM" otherwise, with Locale.US fixing the AM/PM text.
            if(getIs24Format()){
                localFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            }else {
                localFormat = new SimpleDateFormat("hh:mm:ss aa", Locale.US);
            }
            String formattedDate = localFormat.format(recordDate);
            holder.time.setText(formattedDate);


            // Position 0 always starts a group; later rows start one only when their day differs
            // from the day of the row above.
            if (position == 0 || checkPreviousDate(position)){
                // Days are compared as formatted text in this pattern, so any two times on the
                // same calendar day in the device's time zone give equal strings.
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

                String day = dayFormat.format(recordDate);

                Date today = new Date();

                // A record from the current calendar day gets the "today" label instead of the day
                // text.
                if (dayFormat.format(today).equals(day)){
                    holder.group_date.setText(R.string.today);
                }else {
                    holder.group_date.setText(day);
                }
            }else {
                // Rows on the same day as the row above collapse their header, overriding the
                // VISIBLE set at the top of the bind.
                holder.group_date_layout.setVisibility(View.GONE);
            }

        }
        Log.v("getItemCount", "" + histories.size());

    }

    /**
     * Read on every bind, so a change to the system 12/24-hour setting applies to rows bound after
     * it.
     */
    private Boolean getIs24Format() {
        return android.text.format.DateFormat.is24HourFormat(mContext);

    }

    /**
     * Returns true when row i should start a new day group: always for i equal to 0, never when
     * either date is null, and otherwise when the two day strings differ.
     */
    private boolean checkPreviousDate(int i){

        if (i != 0){
            Date previousDate = histories.get(i-1).getDate();
            Date date = histories.get(i).getDate();

            SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

            if (previousDate != null && date!= null){
                String previousDay = dayFormat.format(previousDate);
                String day = dayFormat.format(date);

                return  !(previousDay.equals(day));
            }else {
                return false;
            }
        }

        return true;
    }

    /**
     * Delegates to the default, so all rows share one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


}
