/*
 * Lists the cameras on the user's camera account and keeps the server's device records in step
 * with it. normalMode calls refresh, which asks the ITHKDeviceManager for up to 500 devices. The
 * list listener registered in onCreate parses the reply, refills the shared static device list and
 * binds it through getListData. It then reconciles: any camera without a known device id triggers
 * checkCamera, and server cameras missing from the account are deleted on the server. Tapping an
 * online camera opens live video once its sid maps to a device id.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.bean.CameraModelBean;
import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKVideoView;

import hk.com.quavonex.netzhome.Adapter.CameraInfoAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.bean.DeviceBean;
import hk.com.quavonex.netzhome.bean.SolrinorBean;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CameraFragment extends Tag_fragment_base {

    /**
     * Static, so the device rows outlive any one fragment instance; it is created once and
     * afterwards only cleared and refilled.
     */
    private static ArrayList<DeviceBean> deviceInfoBeanList;

    private SolrinorBean solrinorBean;
    private ITHKDeviceManager itkDeiviceManager;

    Context mContext;
    CameraInfoAdapter adapter;

    private MyProgressDialog progressDialog;
    int index;

    /**
     * Holds the views from the latest onCreateView; the holder survives view recreation, but its
     * fields are reassigned each time.
     */
    ViewHolder viewHolder;


    public CameraFragment() {
        // Required empty public constructor
    }

    public static CameraFragment newInstance(String param1, String param2) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Five flags read by Tag_fragment_base; only the first and last are set.
        btnArray = new boolean[]{true, false, false, false, true};


        if (deviceInfoBeanList == null) {
            deviceInfoBeanList = new ArrayList<DeviceBean>();
        }

        mContext = getActivity();

        // The manager is built here so that initListener can register its callbacks before any
        // refresh request is made.
        itkDeiviceManager = new ITHKDeviceManager(mContext);

        initListener();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_camera, container, false);


        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }

        viewHolder.myListView = (ListView) v.findViewById(R.id.device_listView);

        viewHolder.noDeviceImage = (ImageView) v.findViewById(R.id.fragment_camera_no_device);
        viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.fragment_camera_progressBar);


        viewHolder.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                index = position;

                // status 0 means the camera is offline
                if (deviceInfoBeanList.get(position).getStatus() == 0) {
                    Toast.makeText(mContext, R.string.itk_media_live_dev_offline, Toast.LENGTH_SHORT).show();
                } else {


                    String sid = deviceInfoBeanList.get(position).getSid();

                    String deviceId = DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid);

                    // An empty id means the sid is not yet linked to a server device. The device
                    // list is reloaded and playback is skipped for this tap, so the user has to
                    // tap again.
                    if (deviceId.isEmpty()) {
                        DeviceManager.getSharedManager().updateDeviceList();
                    } else {
                        if (DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid).isEmpty()) {

                            DeviceManager.getSharedManager().updateDeviceList();
                        }

                        String devName = "";

                        ITHKVideoView itkVideoView = new ITHKVideoView(mContext);
                        CameraModelBean cameraModelBean = new CameraModelBean();

                        // Characters 5–6 of the device id pick the model, so the id needs at least
                        // seven characters. Example: for "ABCDE32F" the substring is "32", which
                        // hides both speaker and microphone ("1"); any pair other than "32" or
                        // "33" gives "0".
                        String model = DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid).substring(5, 7);

                        cameraModelBean.setHideSpeaker((model.equals("32") || model.equals("33")) ? "1" : "0");
                        cameraModelBean.setHideMicrophone((model.equals("32") || model.equals("33")) ? "1" : "0");

                        // devName is passed empty; only the sid and the model flags vary per
                        // camera.
                        itkVideoView.playRealTimeVideoOfDevice(sid, devName, cameraModelBean);
                    }
                }
            }

        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Registers both manager callbacks. They fire asynchronously and use viewHolder, so they
     * assume onCreateView has already run.
     */
    private void initListener() {
        if (itkDeiviceManager != null) {

            itkDeiviceManager.setDeleteDeviceListener(new ITHKStatusListener() {
                @Override
                public void ithkStatus(final int status) {
                    Log.v("status", "" + status);
                    // The delete callback closes the progress dialog on both success (0) and
                    // failure; the status itself is only logged.
                    if (status == 0) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else {
                        //delete failed
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });

            itkDeiviceManager.setGetDeivceListListener(new ITHKStatusListener() {
                @Override
                public void ithkStatus(final int status) {
                    Log.v("status", "" + status);

                    // Only status 0 processes the list; any other status leaves the progress bar
                    // and the old rows as they are.
                    if (status == 0) {

                        boolean noDevice = false;

                        viewHolder.progressBar.setVisibility(View.GONE);

                        System.out.println("摄像机列表->"
                                + itkDeiviceManager.deviceListJsonChar);

                        // deviceListJsonChar is read from the manager right after it reports
                        // success, and fastjson maps it onto SolrinorBean.
                        solrinorBean = JSON.parseObject(itkDeiviceManager.deviceListJsonChar,
                                SolrinorBean.class);


                        deviceInfoBeanList.clear();
                        deviceInfoBeanList.addAll(solrinorBean.getDeviceList());

                        noDevice = deviceInfoBeanList == null || deviceInfoBeanList.size() == 0;

                        viewHolder.noDeviceImage.setVisibility(noDevice ? View.VISIBLE : View.GONE);
                        viewHolder.myListView.setVisibility(noDevice ? View.GONE : View.VISIBLE);


                        // getListData runs before checkCamera is started, so the adapter exists by
                        // the time checkCamera's reply calls notifyDataSetChanged.
                        getListData();

                        List<DeviceBean> deviceBeanList = solrinorBean.getDeviceList();


                        ArrayList<String> stringArrayList = new ArrayList<>();

                        boolean hasUnknownCamera = false;

                        for (DeviceBean bean : deviceBeanList) {

                            stringArrayList.add(bean.getSid());

                            // The flag stops the lookups after the first unmapped sid, but every
                            // sid is still collected for the request.
                            if (!hasUnknownCamera && DeviceManager.getSharedManager() != null) {
                                if (DeviceManager.getSharedManager().getDeviceIdByCameraSid(bean.getSid()).isEmpty()) {
                                    hasUnknownCamera = true;
                                }
                            }

                        }

                        // The whole sid list is sent for checking only when at least one camera is
                        // unmapped.
                        if (hasUnknownCamera) {
                            checkCamera(stringArrayList);
                        }

                        // An empty account clears every stored camera UDID.
                        if (stringArrayList.isEmpty()) {
                            if (DeviceManager.getSharedManager() != null) {
                                DeviceManager.getSharedManager().deleteAllNexusCameraUDID();
                            }
                        }

                        if (DeviceManager.getSharedManager() != null) {

                            // remove server-side cameras that are no longer in the camera account
                            for (NexusDevice device : DeviceManager.getSharedManager().solrinorCameras()) {
                                // mac_address on a server camera is compared against the account's
                                // sids. A server camera that no longer appears in the account is
                                // deleted, using the saved user name.
                                if (!stringArrayList.contains(device.mac_address)) {
                                    RetrofitAPI.deleteCameraWithTarget(SPUtils.getString(mContext, "USERNAME"), device.user_device_id, new RetrofitAPI.RetrofitCallback<String>() {
                                        @Override
                                        public void onSuccess(String datas) {
                                            Log.v("deleteCameraWithTarget", datas);
                                        }

                                        @Override
                                        public void onFail(String e) {
                                            Log.v("deleteCameraWithTarget", e);
                                        }
                                    });
                                }
                            }

                        }

                    }
                }

            });
        }

    }


    /**
     * Sends the account's sids to the server and deletes each sid returned in resData. Example:
     * resData ["a1","b2"] becomes "a1,b2" after the quotes and brackets are stripped, then splits
     * into a1 and b2. "[]" becomes "" and yields no sids, which only closes the progress dialog.
     */
    private void checkCamera(ArrayList<String> solrinorCameraSids) {


        RetrofitAPI.checkCameraListValid(solrinorCameraSids, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String datas) {
                try {
                    JSONObject object = new JSONObject(datas);
                    Log.v("checkCameraSid", object.toString());
                    if (object.getString("resCode").equals("200")) {

                        String sidArrary = object.getString("resData").replaceAll("\"", "").replace("[", "").replace("]", "");

                        String[] sids = sidArrary.isEmpty() ? new String[0] : sidArrary.split(",");


                        if (sids.length == 0) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        for (String sid : sids) {

                            // A sid with a user device id is deleted on the server first, and is
                            // removed from the camera account only when that delete reports
                            // success. A sid without one is removed from the account at once.
                            if (DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid) != null) {

                                final String deleteSid = sid.replace("\"", "");

                                Log.v("deleteSid", deleteSid);

                                RetrofitAPI.deleteCameraWithTarget(null, DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid), new RetrofitAPI.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String datas) {
                                        try {
                                            JSONObject object = new JSONObject(datas);
                                            if (API_Resources.checkSuccess(object)) {
                                                itkDeiviceManager.deleteDeviceForSid(deleteSid);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(String e) {

                                    }
                                });
                            } else {
                                itkDeiviceManager.deleteDeviceForSid(sid);
                                Log.v("deleteSid", sid.replace("\"", ""));
                            }

                        }

                        // The device list is reloaded right after the deletes are issued, not
                        // after they finish.
                        if (DeviceManager.getSharedManager() != null) {
                            DeviceManager.getSharedManager().updateDeviceList();
                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String e) {

            }
        });

    }

    /**
     * Creates the adapter once and attaches it whenever the current ListView has none; a recreated
     * view starts without one. It then pushes the shared list and redraws, and does nothing until
     * the static list exists.
     */
    private void getListData() {
        if (deviceInfoBeanList != null) {
            if (adapter == null) {
                adapter = new CameraInfoAdapter(mContext, deviceInfoBeanList, R.layout.camera_listitem_cell);
            }
            if (viewHolder.myListView.getAdapter() == null) {
                viewHolder.myListView.setAdapter(adapter);
            }
            adapter.replace(deviceInfoBeanList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void normalMode() {
        super.normalMode();
        refresh();
    }

    /**
     * Requests page 1 with up to 500 devices; the results arrive through the list listener, not
     * here. Errors starting the request are printed, and the adapter is redrawn with its current
     * rows either way.
     */
    public void refresh() {
        try {

            if (itkDeiviceManager != null) {
                itkDeiviceManager.getDeviceListPage(1, 500);
            } else {
                itkDeiviceManager = new ITHKDeviceManager(mContext);
                itkDeiviceManager.getDeviceListPage(1, 500);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private class ViewHolder {

        private ProgressBar progressBar;
        private ListView myListView;
        private ImageView noDeviceImage;

    }

    /**
     * Restores rows from the last parsed reply, so returning to the screen shows cameras without
     * waiting for a new request. Before any reply has arrived, getListData just binds the existing
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.v("CameraFragment", "onResume");

        try {
            if (solrinorBean != null && solrinorBean.getDeviceList() != null) {
                deviceInfoBeanList.clear();
                deviceInfoBeanList.addAll(solrinorBean.getDeviceList());
                viewHolder.progressBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        getListData();

    }

    /**
     * Creates the dialog once and reuses it; each call shows it non-cancelable with an empty
     * title. The delete callback and checkCamera dismiss it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(mContext);
        }
        progressDialog.show();
        progressDialog.setProgressBarVisibility(View.VISIBLE);
        progressDialog.changeDialogTitle("");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }


    /**
     * Tab icon for the base class: cam_on when active, cam_off otherwise.
     */
    @Override
    public int getIcon(boolean active) {
        return (active ? R.drawable.cam_on : R.drawable.cam_off);
    }
}
