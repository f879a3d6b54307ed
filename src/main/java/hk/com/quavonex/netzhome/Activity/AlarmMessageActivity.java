package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.solrinor.camera.control.ITHKMessageManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKVideoView;

import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the alarm messages of the cameras in the ITHK account, newest page first, and plays the
 * recorded alarm video of a message when it is tapped. Opened from the action bar only after the
 * camera SDK has been initialised (DeviceManager.isInitCamera), since the requests use its login.
 */
public class AlarmMessageActivity extends LocalizationActivity {
    private static final int PAGE_SIZE = 20;

    Context mContext;
    ITHKMessageManager messageManager;
    ListView listView;
    ProgressBar progressBar;
    TextView emptyText;
    AlarmAdapter adapter;

    final ArrayList<AlarmMessage> messages = new ArrayList<>();
    /** The last page requested; 0 before the first request. */
    int page = 0;
    boolean loading = false;
    /** Set when a page came back shorter than PAGE_SIZE (or failed): nothing more is fetched. */
    boolean lastPageReached = false;

    private static class AlarmMessage {
        String alarmTime;
        String sid;
        String name;
        String version;
        String img;
        boolean isRead;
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
        progressBar = (ProgressBar) findViewById(R.id.alarm_message_progressBar);
        emptyText = (TextView) findViewById(R.id.alarm_message_empty);

        adapter = new AlarmAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmMessage message = messages.get(position);
                message.isRead = true;
                adapter.notifyDataSetChanged();
                // Opens the SDK player for the video recorded at the alarm time.
                new ITHKVideoView(mContext).playAlarmVideoForDevice(message.sid, message.name,
                        message.version, message.alarmTime);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });

        // Built here on the main thread: the manager's handler delivers the listener calls on it.
        messageManager = new ITHKMessageManager(mContext);
        messageManager.setGetAlarmMsgListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int status) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (status == 0) {
                    onPageLoaded(messageManager.alarmMessageListJsonChar);
                } else {
                    // Paging stops here, so a failing server is not asked again on every scroll.
                    page--;
                    lastPageReached = true;
                    Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
                }
                updateEmptyView();
            }
        });
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || lastPageReached) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        page++;
        messageManager.getAlarmMsg(page, PAGE_SIZE);
    }

    /**
     * Reads {"alarmList":[{"alarmTime","devInfo":{"img","name","sid","version"},
     * "isRead"}],"status"} as built by ITHKMessageManager.
     */
    private void onPageLoaded(String json) {
        try {
            JSONArray list = new JSONObject(json).getJSONArray("alarmList");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                JSONObject devInfo = item.getJSONObject("devInfo");
                AlarmMessage message = new AlarmMessage();
                message.alarmTime = item.optString("alarmTime");
                message.isRead = item.optInt("isRead") == 1;
                message.sid = devInfo.optString("sid");
                message.version = devInfo.optString("version");
                message.img = devInfo.optString("img");
                message.name = cameraName(message.sid, devInfo.optString("name"));
                messages.add(message);
            }
            lastPageReached = list.length() < PAGE_SIZE;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            lastPageReached = true;
        }
    }

    /** The name the user gave the camera in this app, else the one in the camera account. */
    private String cameraName(String sid, String accountName) {
        DeviceManager manager = DeviceManager.getSharedManager();
        String name = manager == null ? "" : manager.getDeviceNameByCameraSid(sid);
        if (name == null || name.isEmpty()) {
            name = accountName.isEmpty() ? sid : accountName;
        }
        return name;
    }

    private void updateEmptyView() {
        boolean empty = messages.isEmpty();
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public AlarmMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_message_listitem, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.alarm_message_listitem_image);
                holder.name = (TextView) convertView.findViewById(R.id.alarm_message_listitem_name);
                holder.time = (TextView) convertView.findViewById(R.id.alarm_message_listitem_time);
                holder.unread = (ImageView) convertView.findViewById(R.id.alarm_message_listitem_unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AlarmMessage message = messages.get(position);
            holder.name.setText(message.name);
            holder.time.setText(message.alarmTime);
            holder.unread.setVisibility(message.isRead ? View.INVISIBLE : View.VISIBLE);
            Glide.with(mContext).load(message.img).placeholder(R.drawable.cam_off).into(holder.image);
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView time;
        ImageView unread;
    }
}
