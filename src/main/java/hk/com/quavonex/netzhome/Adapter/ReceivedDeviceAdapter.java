/*
 * Lists received device ids, each row offering accept and reject buttons, and drops an id once the
 * server confirms the reply. getView inflates a row, caches its views in a ViewHolder, labels the
 * row and tints a thumbnail whose placeholder icon comes from the id's product code. A button tap
 * calls ReplyReceivedDeviceViaInternet with the row's position, which reads the id from mDeviceIDs
 * and sends the matching RetrofitAPI request. mDeviceIDs is the same list object handed to the
 * superclass, so removing an id and invalidating changes what the list shows.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.List;

import org.json.JSONObject;

public class ReceivedDeviceAdapter extends ArrayAdapter<String> {
    /**
     * Log tag, the runtime class's simple name, used when binding a row fails.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Shared with the ArrayAdapter base; the reply callbacks remove ids from it directly.
     */
    private List<String> mDeviceIDs;
    private final Context mContext;
    /**
     * Views of one row, found once at inflation and kept as the row's tag so recycled rows skip
     * the lookups.
     */
    private class ViewHolder {
        ImageView Accept;
        ImageView Reject;
        ImageView thumbnail;
        TextView DeviceId;
    }

    public ReceivedDeviceAdapter(Context context, int resourceId, List<String> _DeviceIDs) {
        super(context, resourceId, _DeviceIDs);
        mDeviceIDs = _DeviceIDs;
        mContext = context;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Read before the null check so it serves new and recycled rows alike.
        String device_id = getItem(position);

        if (convertView == null) {
            // Inflated with a null parent, so the layout_ attributes on the XML root are not
            // applied against the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.received_device_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.Accept = (ImageView) convertView.findViewById(R.id.received_devices_accept);
            holder.Reject = (ImageView) convertView.findViewById(R.id.received_devices_reject);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.received_devices_thumbnail);

            holder.DeviceId = (TextView) convertView.findViewById(R.id.received_devices_id);
            // The tag is set only on fresh rows; a recycled convertView already carries the holder
            // it got here.
            convertView.setTag(holder);
        }

        try {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Bound on every call so a recycled row acts on its current position
            holder.Accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyReceivedDeviceViaInternet(true, position);
                }
            });
            holder.Reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyReceivedDeviceViaInternet(false, position);
                }
            });
            // Only for app id "200" is a device type name shown above the id; any other app shows
            // the bare id.
            if (Common.AppID.equals("200")) {
                // The product code sits at characters 5-6 of the device id
                String product_code = "04";
                // For an id such as "abcde21xyz", characters 5 and 6 give "21", which picks
                // device_default_name_21; ids of seven characters or fewer keep "04".
                if (device_id.length() > 7) {
                    product_code = device_id.substring(5, 7);
                }

                String title = "";
                // Several codes share one name, e.g. "91" to "96" all use device_default_name_11,
                // and a code with no case falls back to the same name as "04".
                switch (product_code) {
                    case "04":
                        title = mContext.getString(R.string.device_default_name_04);
                        break;
                    case "14":
                        title = mContext.getString(R.string.device_default_name_14);
                        break;
                    case "05":
                    case "01":
                        title = mContext.getString(R.string.device_default_name_05);
                        break;
                    case NexusDevice.DoorSensor:
                        title = mContext.getString(R.string.device_default_name_06);
                        break;
                    case "11":
                    case "91":
                    case "92":
                    case "93":
                    case "94":
                    case "95":
                    case "96":
                        title = mContext.getString(R.string.device_default_name_11);
                        break;
                    case "21":
                    case "22":
                    case "24":
                    case "25":
                        title = mContext.getString(R.string.device_default_name_21);
                        break;
                    case "23":
                        title = mContext.getString(R.string.device_default_name_23);
                        break;
                    case NexusDevice.PanicKnob:
                        title = mContext.getString(R.string.device_default_name_07);
                        break;
                    case "15":
                        title = mContext.getString(R.string.device_default_name_15);
                        break;
                    case "17":
                        title = mContext.getString(R.string.device_default_name_17);
                        break;
                    case "12":
                        title = mContext.getString(R.string.device_default_name_12);
                        break;
                    case "19":
                        title = mContext.getString(R.string.device_default_name_19);
                        break;
                    case "08":
                        title = mContext.getString(R.string.device_default_name_08);
                        break;
                    case "18":
                        title = mContext.getString(R.string.device_default_name_18);
                        break;
                    case "09":
                        title = mContext.getString(R.string.device_default_name_09);
                        break;
                    case "10":
                        title = mContext.getString(R.string.device_default_name_10);
                        break;
                    case "20":
                        title = mContext.getString(R.string.device_default_name_20);
                        break;
                    case "13":
                        title = mContext.getString(R.string.device_default_name_13);
                        break;
                    case "1A":
                        title = mContext.getString(R.string.device_default_name_1A);
                        break;
                    default:
                        title = mContext.getString(R.string.device_default_name_04);
                        break;
                }

                // Type name and id go on two lines of one TextView.
                holder.DeviceId.setText(String.format("%s\n%s", title, device_id));
            } else {
                holder.DeviceId.setText(device_id);
            }


            holder.thumbnail.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
            // The placeholder is the icon NexusDevice.getIconResId gives for the product code;
            // substring(5, 7) has no length check here, so an id under seven characters throws and
            // the catch below runs after the text is already set.
            Glide.with(mContext)
                    .load("")
                    .override(200, 200)
                    .centerCrop()
                    .placeholder(NexusDevice.getIconResId(device_id.substring(5, 7)))
                    .into(holder.thumbnail);
        } catch (Exception e) {
            // Any failure while binding is only logged, and the row is returned with whatever was
            // bound before it.
            Log.i(TAG, e.getMessage());
        }

        return convertView;
    }
    /**
     * Does nothing when API_Resources.isOnline reports no connection. The position is the one
     * captured at bind time, so the id is read from mDeviceIDs by that index when the button is
     * tapped.
     */
    private void ReplyReceivedDeviceViaInternet(final boolean isAccepted, final int position) {
        if (API_Resources.isOnline(mContext)) {
            final String device_id = mDeviceIDs.get(position);
            if (isAccepted) {
                // On a response that parses as JSON and passes checkSuccess, the id is removed and
                // the view invalidated so the list redraws without it.
                RetrofitAPI.acceptReceivedDevice(device_id, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (API_Resources.checkSuccess(jsonObject)) {
                                // remove(Object) drops only the first equal entry, so an id listed
                                // twice stays once more.
                                mDeviceIDs.remove(device_id);
                                notifyDataSetInvalidated();
                            }
                        } catch(Exception e) {
                            // An unparseable response is only printed and the list is left
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(String msg) {

                    }
                });
            } else {
                // Reject follows the same path through rejectReceivedDevice; a failed call leaves
                // the list as it is.
                RetrofitAPI.rejectReceivedDevice(device_id, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (API_Resources.checkSuccess(jsonObject)) {
                                mDeviceIDs.remove(device_id);
                                notifyDataSetInvalidated();
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
            }
        }
    }
}
