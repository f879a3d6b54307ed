/*
 * Shows one list of camera alarms, fetched once per creation. onCreate wires the views, registers
 * a listener on an ITHKMessageManager and asks it for the first page. The listener reads the
 * manager's JSON text into the shared alarms list, which AlarmAdapter renders, and a tap hands the
 * alarm's device fields and time to an ITHKVideoView. Nothing reloads the list later, so it only
 * changes on that one answer.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKMessageManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKVideoView;

import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the alarm messages of the cameras in the camera account (the first page, newest first as
 * the camera cloud sends them) and plays the alarm's clip when one is tapped. Opened from the
 * devices tab's bell only once the camera SDK is set up (DeviceManager.isInitCamera), since the
 * request uses its login.
 */
public class AlarmMessageActivity extends LocalizationActivity {
    /**
     * Sent to getAlarmMsg beside the page number 1; no later page is ever requested.
     */
    private static final int PAGE_SIZE = 20;

    ITHKMessageManager messageManager;
    TextView emptyText;
    /** The alarms as ITHKMessageManager puts them in its JSON: alarmTime and devInfo (name, sid, version). */
    final ArrayList<JSONObject> alarms = new ArrayList<>();
    final AlarmAdapter adapter = new AlarmAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_message);

        findViewById(R.id.alarm_message_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.alarm_message_listView);
        emptyText = (TextView) findViewById(R.id.alarm_message_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches the alarms index because the adapter maps row i to
                // alarms.get(i) and adds no header rows.
                JSONObject alarm = alarms.get(position);
                JSONObject device = alarm.optJSONObject("devInfo");
                // Opens the SDK's player for the video the camera recorded at the alarm time.
                new ITHKVideoView(AlarmMessageActivity.this).playAlarmVideoForDevice(device.optString("sid"),
                        device.optString("name"), device.optString("version"), alarm.optString("alarmTime"));
            }
        });

        // Built here on the main thread: the manager's handler delivers the listener calls on it.
        messageManager = new ITHKMessageManager(this);
        messageManager.setGetAlarmMsgListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int status) {
                // The spinner is hidden for every status, success or failure.
                findViewById(R.id.alarm_message_progressBar).setVisibility(View.GONE);
                if (status == 0) {
                    try {
                        // The answer is read from the manager's field, not from a callback
                        // argument. A parse error is logged and keeps whatever was added before
                        // it, and the list is still refreshed.
                        JSONArray list = new JSONObject(messageManager.alarmMessageListJsonChar).getJSONArray("alarmList");
                        for (int i = 0; i < list.length(); i++) {
                            alarms.add(list.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // -1: no answer from the camera cloud; any other status is its error
                    emptyText.setText(status == -1 ? R.string.camera_timeout : R.string.camera_server_error);
                }
                // Shown whenever there are no rows: on success with an empty alarmList it keeps
                // the layout's own text, and on failure it shows the error text set just above.
                emptyText.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        // Started only after the listener is set, so the answer cannot arrive without one.
        messageManager.getAlarmMsg(1, PAGE_SIZE);
    }

    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the JSON objects carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and both text fields are overwritten each time, so no stale
            // text remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.alarm_message_listitem, parent, false);
            }
            JSONObject alarm = alarms.get(position);
            ((TextView) convertView.findViewById(R.id.alarm_message_listitem_name)).setText(
                    alarm.optJSONObject("devInfo").optString("name"));
            ((TextView) convertView.findViewById(R.id.alarm_message_listitem_time)).setText(alarm.optString("alarmTime"));
            return convertView;
        }
    }
}
