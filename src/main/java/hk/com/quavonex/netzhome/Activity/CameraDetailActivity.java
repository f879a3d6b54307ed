/*
 * Displays one camera's details, passed in as intent extras, and lets the user edit the camera's
 * name or remarks. onCreate reads the extras, binds the views in initView and then fills them in
 * reloadView, so initView must run first. A tap on the name or remark row opens a
 * ChangeCameraDetailsDialog for the camera's sid. The dialog's onFinish callback writes the new
 * text straight into the matching TextView.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.ChangeCameraDetailsDialog;

public class CameraDetailActivity extends LocalizationActivity implements View.OnClickListener {
    Context mContext;
    TextView tvName, tvRemark, tvIP, tvVer, tvMAC;
    String sid, name, remark, innerIP, ver, mac;

    View title_left_ll;
    ImageView title_left_img;
    TextView title_center_txt;
    TextView title_left_txt;
    View devName_ll, devStatus_ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detail);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        // Without extras every string stays null, and TextView.setText(null) then shows empty text
        // instead of failing.
        if(bundle!=null){
            sid = bundle.getString("sid");
            name = bundle.getString("name");
            remark = bundle.getString("remark");
            innerIP = bundle.getString("ip");
            mac = bundle.getString("mac");
            ver = bundle.getString("ver");
        }

        initView();
        reloadView();
    }

    @Override
    public void onResume(){
        super.onResume();

    }


    /**
     * Every view here is looked up and used without a null check, so each id must exist in
     * activity_camera_detail.
     */
    private void initView(){
        title_left_ll = findViewById(R.id.title_left_ll);
        title_left_img = (ImageView)findViewById(R.id.title_left_img);
        title_center_txt = (TextView)findViewById(R.id.title_center_txt);
        title_left_txt = (TextView)findViewById(R.id.title_left_txt);
        title_left_img.setImageResource(R.drawable.backward);
        title_center_txt.setText(R.string.camera_details_title);

        devName_ll = findViewById(R.id.devName_ll);
        devStatus_ll = findViewById(R.id.devStatus_ll);
        devName_ll.setOnClickListener(this);
        devStatus_ll.setOnClickListener(this);
        title_left_ll.setOnClickListener(this);

        tvName = (TextView)findViewById(R.id.tvDevName);
        tvRemark = (TextView)findViewById(R.id.tvRemarks);
        tvIP = (TextView)findViewById(R.id.tvIP);
        tvMAC = (TextView)findViewById(R.id.tvMacAddress);
        tvVer = (TextView)findViewById(R.id.tvFirmware);


    }

    /**
     * Only onCreate calls this, and later edits made through the dialogs change the TextViews but
     * not these fields.
     */
    private void reloadView(){
        tvName.setText(name);
        tvRemark.setText(remark);
        tvIP.setText(innerIP);
        tvMAC.setText(mac);
        tvVer.setText(ver);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity with the rows bound in initView. The
        // dialogs receive the sid from the extras, which is null when none were given.
        if(v==devName_ll){
            ChangeCameraDetailsDialog changeCameraDetailsDialog = new ChangeCameraDetailsDialog(mContext,sid, ChangeCameraDetailsDialog.DialogMode.changeDeviceName,new ChangeCameraDetailsDialog.DialogInterface() {
                @Override
                public void onFinish(String newName) {
                    tvName.setText(newName);
                }
            });
            changeCameraDetailsDialog.show();
        }
        if(v==devStatus_ll){
            ChangeCameraDetailsDialog changeCameraDetailsDialog = new ChangeCameraDetailsDialog(mContext,sid, ChangeCameraDetailsDialog.DialogMode.changeDeviceRemarks,new ChangeCameraDetailsDialog.DialogInterface() {
                @Override
                public void onFinish(String newName) {
                    tvRemark.setText(newName);
                }
            });
            changeCameraDetailsDialog.show();
        }
        if(v==title_left_ll){
            finish();
        }

    }
}
