/*
 * Shows a mode-selection bubble over the current screen. Creating the view starts getMode, which
 * fetches the user's mode from the server. On a "200" reply it hands the JSON to ModeBubble, which
 * maps the mode to a highlighted row, fills the drag-sort list with two choices and wires the row
 * and Cancel clicks. Picking a row calls setMode, which sends the new mode and pops the back stack
 * when the server answers "200". The progress dialog is shown in onCreateView and closed only by
 * getMode's callbacks.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Adapter.MasterModeAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONObject;

public class BubbleFragment extends Fragment {

    ProgressDialog dialog;
    DragSortListView dragSortListView;
    MasterModeAdapter alarmAdapter;
    /**
     * Row index passed to the adapter as the highlighted choice: 0 for the preset row, 1 for the
     * off row. An unrecognised mode string leaves it at its earlier value, which is 0 on a new
     * fragment.
     */
    int activatedItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_bubble_notification, container, false);
        getMode();

        // Runs once after the first layout pass. It copies the laid-out view's drawing cache into
        // bubble_background_behind with a translucent grey background, then unregisters itself so
        // later layouts don't repeat the capture.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getView().setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(view
                                .getDrawingCache());
                        ImageView imgV = (ImageView) view
                                .findViewById(R.id.bubble_background_behind);
                        imgV.setImageBitmap(bitmap);
                        imgV.setBackgroundColor(Color.parseColor("#66666666"));
                        imgV.setOnClickListener(null);
                        // The removal method was renamed in API 16, so older devices go through
                        // the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        // dragSortListView is first assigned here, after layout; ModeBubble reads
                        // it when it builds the list.
                        dragSortListView = (DragSortListView) view.findViewById(R.id.bubble_bottom);
                    }
                });

//      widget initialize
        dialog = ProgressDialog.show(getActivity(),null,null,true);
        // The dialog is non-cancelable, with a transparent window and a custom layout, so the user
        // can't back out while getMode is pending; only getMode's callbacks dismiss it.
        dialog.setCancelable(false);
        dialog.setMessage(null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog_trans);


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {

        super.onDetach();
    }


    /**
     * Blurs the image in place. Blurry captures img, downsamples by 2, blurs with radius 10 and
     * tints it with a light grey overlay. It works off the main thread and fades the result in
     * over 1000 ms.
     */
    public void BlurBackground(ImageView img) {
        Blurry.with(getActivity()).radius(10)
                .sampling(2).color(Color.argb(66, 200, 200, 200))
                .async().animate(1000)
                .capture(img).into(img);
    }

    /**
     * Sends the chosen mode string ("SAFE" or "OFF" from the list) only when API_Resources reports
     * the device online; otherwise nothing is sent. On a "200" resCode it pops the back stack of
     * the activity's getFragmentManager. Other codes and JSON errors are only printed.
     */
    void setMode(String mode){
        if (API_Resources.isOnline(getActivity())) {
            RetrofitAPI.updateUserMode(mode, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String datas) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(datas);
                        if (object.getString("resCode").equals("200")) {
                            getActivity().getFragmentManager().popBackStack();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String e) {

                }
            });
        }
    }

    /**
     * Re-requests on any non-"200" reply or parse failure, with no limit or delay. onFail ends the
     * loop and dismisses the spinner.
     */
    public void getMode() {
        RetrofitAPI.getUserMode(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String datas) {
                try {
                    JSONObject object = new JSONObject(datas);
                    if (object.getString("resCode").equals("200")) {
                        ModeBubble(object);
                    }
                    else{
                        // retry until the mode is loaded
                        getMode();
                    }
                    // This is reached after ModeBubble or after a retry has been issued. The
                    // spinner therefore closes as soon as the first reply is read, even while a
                    // retry is still pending.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    getMode();
                }
            }

            @Override
            public void onFail(String e) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Turns resData.mode into the highlighted row and builds the list. Example: "SILENT" maps to
     * mode 2, which is shown as row 0, while "OFF" maps to 3 and row 1. Any exception, such as a
     * missing resData, is printed and leaves the list unbuilt.
     */
    private void ModeBubble(JSONObject object) {

        int mode = -1;
        try {
            String mode_present = object.getJSONObject("resData").getString("mode");
            switch (mode_present) {
                case "ALERT":
                    mode = 0; //Alert
                    break;
                case "SAFE":
                    mode = 1; //Safe
                    break;
                case "SILENT":
                    mode = 2;
                    break;
                case "OFF":
                    mode = 3; //Off
                    break;
            }

            switch (mode) {
                case 0: // Alert is shown as safe
                    activatedItem = 0; //safe
                    break;
                case 1:
                    activatedItem = 0; //safe
                    break;
                case 2: // Silent is shown as safe
                    activatedItem = 0; //safe
                    break;
                case 3:// Mode is OFF
                    activatedItem = 1; //OFF
                    break;
            }


            // Row order matters: in the click handler below, position 0 sends "SAFE" and position
            // 1 sends "OFF".
            ArrayList<String> arrayList = new ArrayList<>();


            arrayList.add("Device Preset Setting"); //safe
            arrayList.add("All Device Off"); //off

            alarmAdapter = new MasterModeAdapter(getActivity(), R.layout.bubble_notification_listitem_cell, arrayList, activatedItem);
            dragSortListView.setAdapter(alarmAdapter);

            dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 0:
                            setMode("SAFE");
                            break;
                        case 1:
                            setMode("OFF");
                            break;
                    }

                    // The bubble closes at once, before setMode's reply arrives; setMode's own pop
                    // runs later and only on success.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            });

            // Cancel is looked up in the activity's view rather than the fragment's, and the cast
            // below requires the host to be a MenuActivity.
            TextView Cancel = (TextView) getActivity().findViewById(R.id.bubble_cacnel);

            Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MenuActivity) getActivity()).mode_select_open = false;

                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
