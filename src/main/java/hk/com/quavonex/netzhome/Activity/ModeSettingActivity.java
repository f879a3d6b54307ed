/*
 * Lets the user switch the alarm mode between two listed entries. onCreate shows a blocking
 * progress dialog, builds a drag-sort list of the preset and mute labels, then asks the server for
 * the current mode. ModeBubble turns the server's mode into a list position and refreshes the
 * adapter's highlight. Tapping an entry sends SAFE or OFF through updateUserMode, and a 200 reply
 * is fed through ModeBubble again.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mobeta.android.dslv.DragSortListView;

import hk.com.quavonex.netzhome.Adapter.MasterModeAdapter2;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ModeSettingActivity extends LocalizationActivity {

    ImageView backBtn;
    DragSortListView dragSortListView;
    MasterModeAdapter2 alarmAdapter;
    /**
     * The highlighted list position, defaulting to 0. ModeBubble sets it to 1 for OFF and 0 for
     * ALERT, SAFE or SILENT.
     */
    int activatedItem;
    Context mContext;
    RelativeLayout presetLayout, muteLayout;
    ImageView preset_tick, mute_tick;
    ProgressDialog dialog;

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the chosen language to the base context's resources on each resume, so
        // resource strings follow that locale.
        Locale locale = getCurrentLanguage();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_setting);

        mContext = this;

        backBtn = (ImageView) findViewById(R.id.mode_setting_backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        dragSortListView = (DragSortListView) findViewById(R.id.mode_setting_dragSortListView);

        // The dialog appears before getMode, and every path in getMode's callbacks dismisses it.
        dialog = ProgressDialog.show(mContext, null, null, true);
        dialog.setCancelable(false);
        dialog.setMessage(null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog_trans);

        initlist();
        getMode();
    }

    private void initlist() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.mode_setting_preset));
        list.add(getResources().getString(R.string.mode_setting_mute));


        // The adapter is built with activatedItem still 0, because the server's mode has not
        // arrived yet.
        alarmAdapter = new MasterModeAdapter2(mContext, R.layout.bubble_notification_listitem_cell, list, activatedItem);

        dragSortListView.setAdapter(alarmAdapter);

        dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                Log.v("OnItemClick",""+position);
                // Position 0 sends SAFE and position 1 sends OFF. Other positions do nothing.
                switch (position){
                    case 0:
                        setMode("SAFE");
                        break;
                    case 1:
                        setMode("OFF");
                        break;
                }
            }
        });
    }

    void setMode(final String value){
        // When offline, a tap sends nothing. A failed request is ignored, and no dialog is shown
        // here.
        if(API_Resources.isOnline(mContext)){

            RetrofitAPI.updateUserMode(value, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a 200 reply updates the highlight.
                        if (jsonObject.getString("resCode").equals("200")) {
                            ModeBubble(jsonObject);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(String errorMessage) {

                }
            });


        }
    }

    public void getMode() {
        RetrofitAPI.getUserMode(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("resCode").equals("200")) {
                        ModeBubble(jsonObject);
                    }
                    // Dismissed whatever the resCode, once the body parses.
                    dialog.dismiss();
                }catch (Exception e){
                    dialog.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String errorMessage) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps the server mode to an index, then to a list position. For example, "SILENT" gives index
     * 2 and activatedItem 0, while "OFF" gives index 3 and activatedItem 1. An unknown mode leaves
     * index at -1, matches no case and keeps the previous activatedItem. Any JSON error skips the
     * refresh.
     */
    private void ModeBubble(JSONObject jsonObject) {
        try{
            String modeCode = jsonObject.getJSONObject("resData").getString("mode");

            int index = -1;
            // Each later line replaces index only when its own mode matches, so the chain acts as
            // a lookup.
            index = modeCode.equals("ALERT") ? 0 : index;
            index = modeCode.equals("SAFE") ? 1 : index;
            index = modeCode.equals("SILENT") ? 2 : index;
            index = modeCode.equals("OFF") ? 3 : index;


            switch (index){
                case 0:
                    activatedItem = 0;
                    break;
                case 1:
                    activatedItem = 0;
                    break;
                case 2:
                    activatedItem = 0;
                    break;
                case 3:
                    activatedItem = 1;
                    break;
            }
            alarmAdapter.setActivedItem(activatedItem);
            alarmAdapter.notifyDataSetChanged();
        }catch(Exception e){

        }


    }

}
