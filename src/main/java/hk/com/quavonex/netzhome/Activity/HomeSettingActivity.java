/*
 * Shows the user's place groups as a list that can be reordered, and keeps it in step with the
 * server by polling. A main-thread Handler reruns refreshHomeListRunnable every 14 seconds between
 * onResume and onPause. Each run asks QuavonexAPI for the list, and its onSuccess callback refills
 * homeList and redraws the adapter. The edit button turns on drag mode, in which polling skips its
 * fetch. The text button sends the new order, and the onUpdatePlaceOrder success ends drag mode
 * and fetches again.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.HomeSettingListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class HomeSettingActivity extends LocalizationActivity implements QuavonexAPI.Callback,HomeSettingListAdapter.OnStartDragListener {

    private class ViewHolder {
        RecyclerView recyclerView;
        ImageView editBtn;
        ImageView backBtn;
        TextView textBtn;
    }

    ViewHolder viewHolder;
    Context mContext;
    Handler handler;
    QuavonexAPI quavonexAPI;
    LinearLayoutManager linearLayoutManager;
    ArrayList<PlaceGroup> homeList = new ArrayList<>();
    /**
     * True while the user is reordering; the poll reads it, and both the save button and the
     * onUpdatePlaceOrder success clear it.
     */
    boolean isDragging;
    HomeSettingListAdapter homeSettingListAdapter ;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    ItemTouchHelper itemTouchHelper;

    Runnable refreshHomeListRunnable =new  Runnable() {
        @Override
        public void run() {
            // Skipping the fetch while dragging stops a server reply from clearing and refilling
            // homeList during an edit. The timer keeps running, so fetching resumes on the first
            // tick after editing ends.
            if(isDragging == false){
                quavonexAPI.listPlaceGroup();
            }
            if(handler != null) {
                // Removing before posting leaves at most one pending run, so startRefresh and the
                // runnable never stack into faster polling. 14000 ms gives one fetch every 14
                // seconds.
                handler.removeCallbacks(refreshHomeListRunnable);
                handler.postDelayed(refreshHomeListRunnable,14000);
            }

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting);
        mContext =this;
        if(handler == null){
            // The main looper makes the runnable, and the UI work its fetch triggers, run on the
            // UI thread.
            handler = new Handler(Looper.getMainLooper());
        }
        quavonexAPI = new QuavonexAPI(this);

        if(homeList == null){
            homeList = new ArrayList<>();
        }
        // Seeds the list from what getPlaceGroups already holds, so rows appear before the first
        // listPlaceGroup reply.
        homeList.addAll(quavonexAPI.getPlaceGroups());

        homeSettingListAdapter =  new HomeSettingListAdapter(mContext,homeList,this);
        if(viewHolder == null){
            viewHolder = new ViewHolder();
        }
        viewHolder.recyclerView = (RecyclerView) findViewById(R.id.home_setting_recyclerView);
        viewHolder.editBtn = (ImageView) findViewById(R.id.home_setting_editBtn);
        viewHolder.backBtn = (ImageView) findViewById(R.id.home_setting_backBtn);
        viewHolder.textBtn =  (TextView) findViewById(R.id.home_setting_textBtn);
        if( viewHolder.recyclerView!=null) {

            viewHolder.recyclerView.setHasFixedSize(true);

            linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            viewHolder.recyclerView.setLayoutManager(linearLayoutManager);

            // The callback wraps the adapter so drag gestures reach it. itemTouchHelper stays null
            // when the RecyclerView is missing, and onStartDrag relies on this branch having run.
            mItemTouchHelper = new SimpleItemTouchHelperCallback(homeSettingListAdapter);
            itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);

            viewHolder.recyclerView.setAdapter(homeSettingListAdapter);
        }
        if(viewHolder.backBtn !=null){
            viewHolder.backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        if( viewHolder.editBtn != null){
            viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isDragging = true;
                    homeSettingListAdapter.setIsDragging(true);
                    Log.v("isDragging", "" + isDragging);
                    viewHolder.textBtn.setVisibility(View.VISIBLE);
                    viewHolder.editBtn.setVisibility(View.GONE);
                }
            });
        }
        if( viewHolder.textBtn != null){
            viewHolder.textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends homeList in whatever order the drags left it. Local edit state is
                    // reset here and again when onUpdatePlaceOrder succeeds.
                    quavonexAPI.updatePlaceGroupOrder(homeList);
                    isDragging = false;
                    homeSettingListAdapter.setIsDragging(false);
                    viewHolder.textBtn.setVisibility(View.GONE);
                    viewHolder.editBtn.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {

    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        switch (successCode){
            case onListPlace:
                // The list is refilled in place rather than reassigned, keeping the object handed
                // to the adapter in onCreate.
                homeList.clear();
                homeList.addAll(quavonexAPI.getPlaceGroups());
                homeSettingListAdapter.notifyDataSetChanged();
                break;
            case onUpdatePlaceOrder:
                isDragging = false;
                homeSettingListAdapter.setIsDragging(false);
                // Refetches after saving so the list shows the order the server now holds.
                quavonexAPI.listPlaceGroup();
                break;
        }

    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject jsonResponse) {

    }
    public void startRefresh(){
        if(handler!= null){
            handler.removeCallbacks(refreshHomeListRunnable);
            // post runs the runnable on the next loop pass, so the first fetch happens at once and
            // the runnable then schedules itself.
            handler.post(refreshHomeListRunnable);
        }
    }
    public void stopRefresh(){
        if(handler!= null){
            handler.removeCallbacks(refreshHomeListRunnable);
        }
    }
    @Override
    public void onResume() {
        super.onResume();


        // Pushes the chosen language into the base context's resources before polling resumes, so
        // strings loaded later follow it.
        Locale locale = getCurrentLanguage();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        startRefresh();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means polling runs only while the screen is in the foreground.
        stopRefresh();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
