/*
 * Lists devices received through sharing and lets the user accept all of them in one request.
 * onCreate wires the views, builds a ReceivedDeviceAdapter over device_ids, then fetches the ids
 * from the server when online. The fetch refills device_ids in place, tells the adapter and sets a
 * message saying whether any devices are waiting. Accept All joins the ids with commas and sends
 * them; a reply that API_Resources.checkSuccess accepts clears the adapter.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.ReceivedDeviceAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared device details for acceptance.
 */
public class SharedDeviceActivity extends LocalizationActivity {

    ReceivedDeviceAdapter receivedDeviceAdapter;
    /**
     * Replaced in initViews, so this first instance is never used for views.
     */
    ViewHolder holder = new ViewHolder();
    /**
     * The adapter holds this same list, so it must be changed in place, never reassigned.
     */
    List<String> device_ids = new ArrayList<>();
    private Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_device);

        mContext = this;
        initViews();
        getReceivedDevicesViaInternet();

    }

    /**
     * Initial Views */
    void initViews(){
        holder = new ViewHolder();
        holder.Back = (ImageView)findViewById(R.id.received_devices_back);
        holder.DevicesListView = (ListView)findViewById(R.id.received_devices_list);
        holder.AcceptAll = (ImageView)findViewById(R.id.received_devices_accept_all);
        holder.message = (TextView)findViewById(R.id.shared_device_message);
        holder.topView = (RelativeLayout)findViewById(R.id.shared_device_topView);

        holder.Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Because the adapter gets device_ids itself, the clear and add calls in the fetch
        // callback change what the list shows.
        receivedDeviceAdapter = new ReceivedDeviceAdapter(this,R.layout.received_device_list_item,device_ids);
        holder.DevicesListView.setAdapter(receivedDeviceAdapter);
        holder.DevicesListView.setDividerHeight(1);
        holder.AcceptAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast does not end the handler; the accept request is still sent, with an
                // empty id string.
                if(receivedDeviceAdapter.isEmpty()) {
                    Toast.makeText(mContext,"You have no devices",Toast.LENGTH_SHORT).show();
                }
                // Builds a comma-separated list, e.g. ids a, b, c give "a,b,c"; the i+1 check
                // keeps a comma off the end.
                String _device_ids = "";
                for(int i =0 ; i < device_ids.size();i++){
                    _device_ids+=device_ids.get(i);
                    if(i+1<device_ids.size()){
                        _device_ids+=",";
                    }
                }
                RetrofitAPI.acceptReceivedDevice(_device_ids, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try{
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a reply that passes checkSuccess clears the list; a failed call
                            // reaches onFail, which does nothing, and the message text is not
                            // changed either way.
                            if(API_Resources.checkSuccess(jsonObject)){
                                receivedDeviceAdapter.clear();
                                receivedDeviceAdapter.notifyDataSetInvalidated();
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
            }
        });

    }

    /**
     * Fetch received devices via network call */
    void getReceivedDevicesViaInternet(){
        // Offline, nothing is fetched and the list and message stay as the layout left them.
        if(API_Resources.isOnline(mContext)){
            RetrofitAPI.getReceivedDevices(new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if(API_Resources.checkSuccess(jsonObject)){
                            // The reply must hold resData.deviceid as an array of id strings; any
                            // other shape throws and is caught below, leaving the list unchanged.
                            JSONArray _ids = jsonObject.getJSONObject("resData").getJSONArray("deviceid");
                            /** Clear and assign list_of_device_ids for receiving. */
                            device_ids.clear();
                            for(int i = 0; i < _ids.length();i++){
                                device_ids.add(_ids.getString(i));
                            }
                            /** Notify adapter for number of devices*/
                            receivedDeviceAdapter.notifyDataSetInvalidated();

                            // runOnUiThread makes the text change on the main thread whichever
                            // thread the callback runs on.
                            SharedDeviceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (device_ids.size() > 0) {
                                        holder.message.setText(R.string.share_accepted_device_message);
                                    } else {
                                        holder.message.setText(R.string.share_no_device_message);
                                    }
                                }
                            });
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(String code) {

                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The white background is set again on every resume.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
    }

    class ViewHolder{
        RelativeLayout topView;
        ImageView Back;
        ImageView AcceptAll;
        ListView DevicesListView;
        TextView message;
    }
}
