/*
 * Adapts a list of DeviceBean cameras to list rows. getView inflates a row, or reuses one through
 * its ViewHolder, then fills it from the camera at that position and wires the row's two buttons.
 * Each button builds an explicit intent that carries the camera's fields as extras. Names come
 * from getName, which prefers the name DeviceManager knows for the camera's sid. The adapter works
 * on its own copy of the list, and replace does not notify the view itself.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Activity.AlarmSettingsActivity;
import hk.com.quavonex.netzhome.Activity.CameraDetailActivity;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.bean.DeviceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the camera list in CameraFragment: the camera's last picture (saved by MenuActivity on
 * return from live video), its name and whether it is online (status 0 means offline), with
 * buttons to the camera's alarm settings and details.
 */
public class CameraInfoAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to start the two activities; startActivity is called on it
     * directly.
     */
    private final Context mContext;
    private final int layoutId;
    private List<DeviceBean> list;

    public CameraInfoAdapter(Context context, List<DeviceBean> list, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
        // Copied for the same reason as in replace, so later changes to the caller's list never
        // reach the rows.
        this.list = new ArrayList<>(list);
    }

    /**
     * Takes a copy: CameraFragment passes its own list, which it clears and refills in place.
     */
    public void replace(List<DeviceBean> list) {
        this.list = new ArrayList<>(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DeviceBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a camera across replace.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.camera_listitem_thumbnail);
            holder.name = (TextView) convertView.findViewById(R.id.camera_listitem_name);
            holder.statusDot = (ImageView) convertView.findViewById(R.id.camera_listitem_status_dot);
            holder.status = (TextView) convertView.findViewById(R.id.camera_listitem_status);
            holder.alarm = convertView.findViewById(R.id.camera_listitem_alarm);
            holder.detail = convertView.findViewById(R.id.camera_listitem_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceBean device = list.get(position);
        // The file is looked up by sid, e.g. sid "abc" gives CAM_CACHE_PATH + "thumbnail_abc.png".
        // Both branches set an image, so a recycled row never keeps another camera's picture.
        File thumbnail = new File(Common.CAM_CACHE_PATH + "thumbnail_" + device.getSid() + ".png");
        if (thumbnail.exists()) {
            holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(thumbnail.getPath()));
        } else {
            holder.thumbnail.setImageResource(R.drawable.photo_default);
        }
        holder.name.setText(getName(device));
        // Any status other than 0 counts as online.
        boolean online = device.getStatus() != 0;
        holder.statusDot.setImageResource(online ? R.drawable.dot_green : R.drawable.dot_red);
        holder.status.setText(online ? R.string.camera_list_online : R.string.camera_list_offline);
        // Listeners are set on every bind, replacing those of the camera this recycled row showed
        // before. They capture the DeviceBean itself rather than the position.
        holder.alarm.setOnClickListener(v -> openAlarmSettings(device));
        holder.detail.setOnClickListener(v -> openDetails(device));
        return convertView;
    }

    /**
     * The eight extras AlarmSettingsActivity reads. deviceId is the app's id of the camera, or null
     * when the camera is not linked to a device here; owner is "1" for the camera's first user.
     */
    private void openAlarmSettings(DeviceBean device) {
        DeviceManager manager = DeviceManager.getSharedManager();
        // Without a shared DeviceManager the id is "", which the deviceId extra below turns into
        // null, just as for an unlinked camera.
        String deviceId = manager == null ? "" : manager.getDeviceIdByCameraSid(device.getSid());
        DeviceBean.AlarmDic alarm = device.getAlarmDic();
        Intent intent = new Intent(mContext, AlarmSettingsActivity.class);
        intent.putExtra("sid", device.getSid());
        intent.putExtra("deviceId", deviceId.isEmpty() ? null : deviceId);
        intent.putExtra("alarmStatus", alarm.getAlarmStatus());
        intent.putExtra("alarmSoundStatus", alarm.getAlarmSoundStatus());
        intent.putExtra("alarmStartTime", alarm.getAlarmStartTime());
        intent.putExtra("alarmEndTime", alarm.getAlarmEndTime());
        // Only ownerStatus 1 gives "1"; any other value sends "0".
        intent.putExtra("owner", device.getOwnerStatus() == 1 ? "1" : "0");
        intent.putExtra("alarmGrade", device.getAlarmGrade());
        mContext.startActivity(intent);
    }

    /**
     * Opens CameraDetailActivity with the camera's sid, display name, remark, inner IP, MAC
     * address and version. The name is resolved by getName, so it matches the row.
     */
    private void openDetails(DeviceBean device) {
        Intent intent = new Intent(mContext, CameraDetailActivity.class);
        intent.putExtra("sid", device.getSid());
        intent.putExtra("name", getName(device));
        intent.putExtra("remark", device.getRemark());
        intent.putExtra("ip", device.getInnerIP());
        intent.putExtra("mac", device.getMacAddress());
        intent.putExtra("ver", device.getVersion());
        mContext.startActivity(intent);
    }

    /**
     * The name given to the camera in this app, else its name in the camera account, else its sid.
     */
    private String getName(DeviceBean device) {
        DeviceManager manager = DeviceManager.getSharedManager();
        // Null and empty count the same at each step. For example, if DeviceManager has nothing
        // for sid "abc" and the bean's name is "", the row shows "abc".
        String name = manager == null ? "" : manager.getDeviceNameByCameraSid(device.getSid());
        if (name == null || name.isEmpty()) {
            name = device.getName();
        }
        return (name == null || name.isEmpty()) ? device.getSid() : name;
    }

    private static class ViewHolder {
        ImageView thumbnail;
        TextView name;
        ImageView statusDot;
        TextView status;
        View alarm;
        View detail;
    }
}
