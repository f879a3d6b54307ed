/*
 * Device sub-screen that lists a device's history records in a RecyclerView. onCreateView resolves
 * the device from the "deviceID" argument and binds an adapter to the histories list. Each
 * becomeActive fetches the history through RetrofitAPI.listDeviceHistory, rebuilds that same list
 * from the "resData" array and notifies the adapter. The adapter and the callback share one list
 * instance, so the list is cleared and refilled in place rather than replaced.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Adapter.HistoryRecyclerAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceHistory extends DeviceSubScreenFragment {
    final String Tag = getClass().getSimpleName();
    RecyclerView recyclerView;
    HistoryRecyclerAdapter historyRecyclerAdapter;
    /**
     * Shared by reference with HistoryRecyclerAdapter, so it must be changed in place.
     */
    ArrayList<HistoryRecord> histories = new ArrayList<>();
    NexusDevice device;
    Context mContext;

    private void getHistory(){

        // Skips the fetch when offline; if mContext is still null, the check is bypassed and the
        // fetch goes ahead.
        if(mContext != null && !API_Resources.isOnline(mContext)) return;


        // The host DeviceDetailActivity's device replaces the one found from the arguments.
        if(getActivity() instanceof DeviceDetailActivity){
            device = ((DeviceDetailActivity)getActivity()).getNexusDevice();
        }

        if(device != null){
            RetrofitAPI.listDeviceHistory(device.id, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.d("History",jsonObject.toString());

                        //check Success or not
                        if(!API_Resources.checkSuccess(jsonObject)) return;

                        // Each element needs string "status" and "time" keys; a missing key
                        // throws, which is caught after histories was already cleared, so the
                        // adapter is not notified.
                        JSONArray resData = jsonObject.getJSONArray("resData");

                        histories.clear();
                        for(int i=0;i<resData.length();i++){
                            HistoryRecord historyRecord = new HistoryRecord();
                            historyRecord.status = resData.getJSONObject(i).getString("status");
                            historyRecord.time = resData.getJSONObject(i).getString("time");
                            histories.add(historyRecord);
                        }

                        //Pad a non-empty list with blank records up to 9 entries
                        if(resData.length() < 9 && resData.length() != 0){
                            // Example: 4 records get 5 blank ones to reach 9, 0 records stay
                            // empty, and 12 records stay at 12.
                            for(int i=0;i<9-resData.length();i++){
                                histories.add(new HistoryRecord());
                            }
                        }

                        historyRecyclerAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed call leaves the current list and the screen unchanged.
                @Override
                public void onFail(String code) {
                }
            });

        }
    }

    private void refreshHistories(){
        historyRecyclerAdapter.notifyDataSetChanged();
    }

    public DeviceHistory() {
        // Required empty public constructor
    }

    /**
     * Padding rows leave both fields null.
     */
    public class HistoryRecord{
        String status;
        String time;

        public String getTime(){
            return time;
        }

        public String getStatus(){
            return status;
        }

        public Date getDate(){
            // time holds Unix seconds as text, scaled to milliseconds; for example "60" gives
            // 60000 ms. A null time returns null, and non-numeric text throws
            // NumberFormatException.
            return time == null ? null : new Date(Long.parseLong(time) * 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_history, container, false);
        try {

            mContext = getActivity();

            // With no arguments or an unknown ID, initViews is skipped and the list has no
            // adapter.
            device = DeviceManager.getSharedManager().getDeviceByID( getArguments().getString("deviceID"));

            if(device != null){
                //Init view
                initViews(view);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initViews(View view){
        recyclerView = (RecyclerView)view.findViewById(R.id.deviceHistory_recyclerView);
        historyRecyclerAdapter = new HistoryRecyclerAdapter(mContext,device.id,histories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(historyRecyclerAdapter);
    }

    @Override
    public String getTitle() {
        // Depends on mContext, which is only set in onCreateView.
        return mContext.getString(R.string.History);
    }

    @Override
    public SubScreenType getType() {
        return SubScreenType.SubScreenHistory;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void becomeActive(){
        super.becomeActive();

        try {
            isActivate = true;

            // Refetches every time the sub-screen becomes active.
            getHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void becomeInactive() {
        super.becomeInactive();
        isActivate = false;
    }

}
