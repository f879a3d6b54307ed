package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the alarm events of all the user's devices (each device's `deviceHist`, as its history
 * tab reads them), merged newest first.
 */
public class AlarmMessageActivity extends LocalizationActivity {

    Context mContext;
    ListView listView;
    TextView emptyText;
    final ArrayList<AlarmEvent> events = new ArrayList<>();
    final AlarmAdapter adapter = new AlarmAdapter();
    /** Devices whose history has not come back yet; onCreate's own call after the requests counts down once more. */
    int pending;

    private static class AlarmEvent {
        NexusDevice device;
        String status;
        long time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_message);
        mContext = this;

        findViewById(R.id.alarm_message_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.alarm_message_listView);
        emptyText = (TextView) findViewById(R.id.alarm_message_empty);
        listView.setAdapter(adapter);

        ArrayList<NexusDevice> devices = new ArrayList<>(DeviceManager.devices);
        pending = devices.size();
        for (final NexusDevice device : devices) {
            RetrofitAPI.listDeviceHistory(device.id, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (API_Resources.checkSuccess(jsonObject)) {
                            JSONArray resData = jsonObject.getJSONArray("resData");
                            for (int i = 0; i < resData.length(); i++) {
                                AlarmEvent event = new AlarmEvent();
                                event.device = device;
                                event.status = resData.getJSONObject(i).getString("status");
                                event.time = Long.parseLong(resData.getJSONObject(i).getString("time"));
                                events.add(event);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onDeviceDone();
                }

                @Override
                public void onFail(String code) {
                    onDeviceDone();
                }
            });
        }
        onDeviceDone();
    }

    /** Sorts the events newest first; when every device has answered, hides the progress bar. */
    private void onDeviceDone() {
        Collections.sort(events, new Comparator<AlarmEvent>() {
            @Override
            public int compare(AlarmEvent a, AlarmEvent b) {
                return Long.compare(b.time, a.time);
            }
        });
        adapter.notifyDataSetChanged();
        if (pending-- > 0) return;
        findViewById(R.id.alarm_message_progressBar).setVisibility(View.GONE);
        emptyText.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The words the device's history tab uses for the event. */
    private int statusText(AlarmEvent event) {
        switch (event.device.id.substring(5, 7)) {
            case "1A":
                return event.status.equals("ON") ? R.string.wt21_one_click : event.status.equals("OFF") ? R.string.wt21_double_click : R.string.Alert;
            case "06":
                return event.status.equals("ON") ? R.string.history_open : event.status.equals("OFF") ? R.string.history_close : R.string.Alert;
            default:
                return R.string.Alert;
        }
    }

    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public AlarmEvent getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_message_listitem, parent, false);
            }
            AlarmEvent event = events.get(position);
            String pattern = DateFormat.is24HourFormat(mContext) ? "dd MMM yyyy HH:mm:ss" : "dd MMM yyyy hh:mm:ss aa";
            ((ImageView) convertView.findViewById(R.id.alarm_message_listitem_image)).setImageResource(
                    event.status.equals("ON") ? R.drawable.dot_red : R.drawable.dot_green);
            ((TextView) convertView.findViewById(R.id.alarm_message_listitem_name)).setText(
                    event.device.title + "  " + getString(statusText(event)));
            ((TextView) convertView.findViewById(R.id.alarm_message_listitem_time)).setText(
                    new SimpleDateFormat(pattern, Locale.US).format(new Date(event.time * 1000)));
            return convertView;
        }
    }
}
