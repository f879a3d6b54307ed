/*
 * MenuActivity hosts the main screen: a five-tab bottom bar whose taps swap fragments into one
 * container, plus a refresh loop that keeps the visible fragment current. onCreate loads the
 * stored user id and session and builds the bar. It starts the device list and picks the first tab
 * from saved state, the "page" intent extra or Common.AppID, then checks the session and starts
 * the camera SDK login. onResume refreshes the push token and schedules refreshDataRunnable, which
 * reposts itself every appInterval ms until onPause or onStop removes it. The activatedButton
 * index ties together the open methods, the bar colouring, click handling and saved state.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.solrinor.bean.ImageBean;
import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKUserAccountManager;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Fragment.AllDeviceFragment;
import hk.com.quavonex.netzhome.Fragment.CameraFragment;
import hk.com.quavonex.netzhome.Fragment.GridFragment;
import hk.com.quavonex.netzhome.Fragment.GridViewFragment;
import hk.com.quavonex.netzhome.Fragment.ProfileFragment;
import hk.com.quavonex.netzhome.Fragment.RoomFragment;
import hk.com.quavonex.netzhome.Fragment.RoomPagerFragment;
import hk.com.quavonex.netzhome.Fragment.RulesFragment;
import hk.com.quavonex.netzhome.Fragment.SceneFragment;
import hk.com.quavonex.netzhome.Fragment.Tag_fragment_base;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.Rule;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.utils.AlertDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuActivity extends LocalizationActivity implements View.OnClickListener {
    private DeviceManager deviceManager;
    /**
     * Delay in milliseconds between runs of refreshDataRunnable once the loop is going; 7000 means
     * one refresh about every 7 seconds.
     */
    long appInterval = 7000;
    private FragmentManager fragmentMgr;
    /**
     * Decides what refreshDataRunnable refreshes and where onBackPressed delegates; the scene,
     * room, rules, profile and room-pager openers set it, but the two openGridViewFragment
     * overloads leave it as it was.
     */
    public Fragment currentFrag;
    /**
     * Bound to the main looper, so refreshDataRunnable and its UI work run on the UI thread;
     * created lazily in both onCreate and onResume.
     */
    Handler handler;
    /**
     * Set in onCreate and returned by getInstance, so it holds the most recently created
     * MenuActivity and is null before the first one.
     */
    private static MenuActivity instance;
    public boolean mode_select_open;
    public Context mContext;
    /**
     * Index of the highlighted tab: 0 scene, 1 room, 2 rules, 3 device grid, 4 profile; it is also
     * the position into each ViewHolder array.
     */
    private int activatedButton = 0;
    /**
     * Static, so it can outlive this instance; it is created only when onCreate finds no network,
     * and it is toggled by the refresh loop and released in onDestroy only by its owner.
     */
    public static ProgressDialog progressDialog;
    /**
     * Tab fragments are created on first open and then reused, so their arguments and state carry
     * over between visits.
     */
    Fragment profileFragment;
    Fragment roomFragment;
    Fragment sceneFragment;
    Fragment rulesFragment;
    Fragment gridViewFragment;
    Fragment roomPagerFragment;

    //ITHK
    ITHKUserAccountManager ithkUserAccountManager;
    /**
     * Stays null until the login listener gets status 0; refreshDataRunnable only refreshes a
     * CameraFragment once it is set.
     */
    ITHKDeviceManager ithkDeviceManager;

    private ViewHolder viewHolder;


    /**
     * Unlike the other openers this does not change activatedButton, so the bottom bar keeps
     * highlighting the previous tab.
     */
    public void openRoomPagerFragment() {
        if (roomPagerFragment == null)
            roomPagerFragment = new RoomPagerFragment();
        putArgsTofragments(roomPagerFragment);
        setFragment(roomPagerFragment);
        currentFrag = roomPagerFragment;
    }

    public void openSceneFragment() {
        // Each opener sets the tab index first, reuses or creates its fragment, merges the shared
        // arguments and then replaces the container; recolouring the bar is left to the caller
        // (onClick) or to onResume.
        activatedButton = 0;
        if (sceneFragment == null)
            sceneFragment = new SceneFragment();
        putArgsTofragments(sceneFragment);
        setFragment(sceneFragment);
        currentFrag = sceneFragment;
    }

    public void openRoomFragment() {
        activatedButton = 1;
        if (roomFragment == null)
            roomFragment = new RoomFragment();
        putArgsTofragments(roomFragment);
        setFragment(roomFragment);
        currentFrag = roomFragment;
    }

    public void openRulesFragment() {
        activatedButton = 2;
        if (rulesFragment == null)
            rulesFragment = new RulesFragment();
        putArgsTofragments(rulesFragment);
        setFragment(rulesFragment);
        currentFrag = rulesFragment;
    }

    /**
     * Does not update currentFrag, so the refresh loop and back handling keep acting on whatever
     * fragment was recorded before.
     */
    public void openGridViewFragment() {
        activatedButton = 3;
        if (gridViewFragment == null)
            gridViewFragment = new GridViewFragment();
        putArgsTofragments(gridViewFragment);
        setFragment(gridViewFragment);
    }

    /**
     * Any deviceType stored here stays in the reused fragment's arguments after a later
     * no-argument open, because that overload merges its bundle without removing keys.
     */
    public void openGridViewFragment(String _deviceType) {
        activatedButton = 3;
        if (gridViewFragment == null) {
            gridViewFragment = new GridViewFragment();
            Log.v("putArgsToGridView", "hi");
        }
        putArgsTofragments(gridViewFragment, _deviceType);
        setFragment(gridViewFragment);
    }

    public void openProfileFragment() {
        activatedButton = 4;
        if (profileFragment == null)
            profileFragment = new ProfileFragment();
        putArgsTofragments(profileFragment);
        setFragment(profileFragment);
        currentFrag = profileFragment;
    }

    /**
     * show() creates and displays the dialog first, and the transparent layout is swapped in
     * afterwards; it cannot be cancelled by the user and is dismissed by refreshDataRunnable once
     * the network is back.
     */
    private void createProgressDialog() {
        progressDialog = ProgressDialog.show(this, null, null, true);
        progressDialog.setOwnerActivity(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(null);
        progressDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog_trans);
    }

    /**
     * The checks below are separate ifs, not else-ifs, so each type test runs on every pass. A
     * NullPointerException anywhere jumps past the repost at the end, which stops the loop until
     * the next onResume schedules it again.
     */
    final private Runnable refreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mContext != null) {
                    // Offline runs toast each cycle and re-show the shared dialog, and online runs
                    // dismiss it, so the dialog tracks connectivity roughly every appInterval ms.
                    if (!API_Resources.isOnline(mContext)) {
                        Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_LONG).show();
                        if (progressDialog != null)
                            progressDialog.show();
                    } else if (progressDialog != null)
                        progressDialog.dismiss();
                }
                if (currentFrag != null) {
                    if (currentFrag instanceof GridFragment) {
                        deviceManager.updateDeviceList();
                    }

                    if (currentFrag instanceof ProfileFragment) {
                        // Polls the server count each cycle while the profile tab is visible; the
                        // result is pushed into profileFragment asynchronously.
                        getRecevicedDeviceCount();
                    }
                    // Casts the roomFragment field rather than currentFrag; openRoomFragment
                    // assigns both to the same instance, so they match when this branch runs.
                    if (currentFrag instanceof RoomFragment) {
                        ((RoomFragment) roomFragment).refresh();
                    }

                    if (currentFrag instanceof CameraFragment) {
                        deviceManager.updateDeviceList();
                        if (ithkDeviceManager != null) {
                            ((CameraFragment) currentFrag).refresh();
                            Log.v("solrinor", "get Device");
                        }
                        // Retries the camera SDK login on every cycle until the shared
                        // DeviceManager reports the camera initialized; for app ids that skip the
                        // SDK, onCreate sets that flag up front, so this never fires.
                        try {
                            if (!deviceManager.getSharedManager().isInitCamera())
                                initCamSDK();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (currentFrag instanceof SceneFragment)
                        ((SceneFragment) currentFrag).refresh();

                    if (currentFrag instanceof RulesFragment)
                        ((RulesFragment) currentFrag).refresh();

                    if (currentFrag instanceof AllDeviceFragment) {
                        // currentFrag is tested again inside the callback because the device list
                        // may arrive after the user has switched tabs.
                        deviceManager.updateDeviceList(new DeviceManager.DeviceManagerInterface() {
                            @Override
                            public void onUpdateDeviceList() {
                                if (currentFrag instanceof AllDeviceFragment)
                                    ((AllDeviceFragment) currentFrag).refresh();
                            }
                        });
                    }
                }

                // Removing before posting keeps at most one pending copy of the runnable, even if
                // onResume has already queued one.
                if (handler != null) {
                    handler.removeCallbacks(refreshDataRunnable);
                    handler.postDelayed(refreshDataRunnable, appInterval);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shown only while the stored flag is true and the app id is not "200"; dismissing clears the
     * flag, so the reminder appears at most once per flag reset (logout sets it false too).
     */
    private void showReminder() {
        if (SPUtils.getBoolean(this, "REMIND_LOCAL_ALERT") && !Common.AppID.equals("200")) {
            AlertDialog alertDialog = new AlertDialog(mContext, R.string.remind_local_alert);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SPUtils.putBoolean(MenuActivity.this, "REMIND_LOCAL_ALERT", false);
                }
            });
            alertDialog.show();
            alertDialog.setTitle(" ");
        }
    }

    /**
     * mContext and instance are set before initView because setActivatedButtonColor reads
     * mContext; the stored user id and session go into Common before any of the calls below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Log.v("MenuActivity", "onCreate");
        mContext = this;
        instance = this;
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        fragmentMgr = getSupportFragmentManager();
        Common.UserID = SPUtils.getString(getApplication(), "USERID");
        Common.PW_Session = SPUtils.getString(getApplication(), "PW_SESSION");
        showReminder();
        initView();
        try {
            // Starting offline puts up the blocking transparent dialog, which refreshDataRunnable
            // dismisses when connectivity returns.
            if (!API_Resources.isOnline(mContext))
                createProgressDialog();

            deviceManager = DeviceManager.getSharedManager(getApplication());
            deviceManager.updateDeviceList();

            // Both callbacks are empty, so the rule list fetched here is not used by this
            // activity.
            RetrofitAPI.listRule(new RetrofitAPI.RetrofitCallback<ArrayList<Rule>>() {
                @Override
                public void onSuccess(ArrayList<Rule> result) {

                }

                @Override
                public void onFail(String statusCode) {

                }
            });
            // Returning here also skips checkPwSession, the camera SDK login and the listScene
            // call at the end of onCreate.
            if (savedInstanceState != null) {
                activatedButton = savedInstanceState.getInt("activatedButton");
                // a restored state only reopens the saved tab and ends onCreate here
                switch (activatedButton) {
                    case 0:
                        openSceneFragment();
                        return;
                    case 1:
                        openRoomFragment();
                        return;
                    case 2:
                        openRulesFragment();
                        return;
                    case 3:
                        openGridViewFragment();
                        return;
                    case 4:
                        openProfileFragment();
                        return;
                    default:
                        openSceneFragment();
                        return;
                }
            } else {
                // A "page" extra of "device" opens the device grid, filtered by deviceType when
                // that names a known type; any other page value opens the unfiltered grid.
                if (getIntent().getStringExtra("page") != null) {
                    switch (getIntent().getStringExtra("page")) {
                        case "device":
                            String deviceType = getIntent().getStringExtra("deviceType");
                            Log.v("deviceTypeMenuActivity", deviceType);
                            if (!deviceType.isEmpty()) {
                                // Maps the type name to an index and back: "Light" gives 1, which
                                // opens the grid with "Light"; an unknown name such as "Fan" stays
                                // -1 and falls to the unfiltered grid.
                                int index = -1;
                                switch (deviceType) {
                                    case "Socket":
                                        index = 0;
                                        break;
                                    case "Light":
                                        index = 1;
                                        break;
                                    case "Sensor":
                                        index = 2;
                                        break;
                                    case "Camera":
                                        index = 3;
                                }
                                switch (index) {
                                    case 0:
                                        openGridViewFragment("Socket");
                                        break;
                                    case 1:
                                        openGridViewFragment("Light");
                                        break;
                                    case 2:
                                        openGridViewFragment("Sensor");
                                        break;
                                    case 3:
                                        openGridViewFragment("Camera");
                                        break;
                                    default:
                                        openGridViewFragment();
                                        break;
                                }
                            } else {
                                openGridViewFragment();
                            }
                            break;
                        default:
                            openGridViewFragment();
                            break;
                    }
                } else {
                    // With no page extra, the listed app ids start on the device grid and every
                    // other id starts on the scene tab.
                    switch (Common.AppID) {
                        case "110":
                        case "111":
                        case "112":
                        case "115":
                        case "200":
                            openGridViewFragment();
                            break;
                        default:
                            openSceneFragment();
                            break;
                    }
                }
                // Only runs on a fresh start; a mismatch between the server session and the stored
                // one leads to callLogout.
                checkPwSession();
                try {
                    // The account manager must exist and have its listener registered before
                    // initCamSDK, because the login result only arrives through that listener.
                    ithkUserAccountManager = new ITHKUserAccountManager(this);
                    initListener();

                    if (Common.AppID.equals("102") || Common.AppID.equals("110") || Common.AppID.equals("112") || Common.AppID.equals("115")) {
                        // Logs any previous SDK session out before logging in again.
                        clearSDK();
                        initCamSDK();
                    } else {
                        // Marks the camera as initialized so the refresh loop never attempts the
                        // SDK login for these app ids.
                        DeviceManager.getSharedManager().setIsInitCamera(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The callbacks are empty, so listScene's result is not handled here.
        QuavonexAPI quavonexAPI = new QuavonexAPI(new QuavonexAPI.Callback() {
            @Override
            public void onSuccess(QuavonexAPI.QuavonexAPICallback quavonexAPICallbackName) {

            }

            @Override
            public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback quavonexAPICallbackName, JSONObject result) {

            }

            @Override
            public void onFail(QuavonexAPI.QuavonexAPICallback quavonexAPICallbackName) {

            }
        });
        quavonexAPI.listScene();
    }

    public static MenuActivity getInstance() {
        return instance;
    }

    /**
     * Stopping the loop here and in onPause keeps refreshes and network polling from running while
     * the screen is not visible.
     */
    protected void onStop() {
        super.onStop();
        if (handler != null)
            handler.removeCallbacks(refreshDataRunnable);
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Delegates to the visible fragment's own onBackPress and never calls super, so the back-stack
     * entries pushed by setFragment are not popped here. Only an unlisted fragment type, such as
     * ProfileFragment, or a null currentFrag finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (currentFrag instanceof GridFragment)
            ((Tag_fragment_base) currentFrag).onBackPress();
        else if (currentFrag instanceof RoomFragment)
            ((RoomFragment) currentFrag).onBackPress();
        else if (currentFrag instanceof SceneFragment)
            ((SceneFragment) currentFrag).onBackPress();
        else if (currentFrag instanceof RulesFragment)
            ((RulesFragment) currentFrag).onBackPress();
        else
            finish();
    }

    public void onResume() {
        super.onResume();
        Log.v("MenuActivity", "onResume");
        // Runs on every resume, so a token that changed while the app was away is sent to the
        // server the next time the screen shows.
        getTokenInBackground();
        if (deviceManager == null) {
            deviceManager = DeviceManager.getSharedManager(getApplication());
        }
        // Recolours the bar because activatedButton may have changed through state restore or an
        // opener since initView.
        setActivatedButtonColor();
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(refreshDataRunnable);
        // The first run is scheduled after 200 ms instead of appInterval, so data refreshes almost
        // immediately on resume.
        handler.postDelayed(refreshDataRunnable, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacks(refreshDataRunnable);
    }

    @Override
    protected void onDestroy() {
        // The dialog is static, so the owner check keeps this instance from dismissing a dialog
        // that belongs to another MenuActivity.
        if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Each call pushes a back-stack entry tagged with the class string, for example "class
     * hk.com.quavonex.netzhome.Fragment.RoomFragment". Reused fragment instances are replaced in and
     * out rather than recreated.
     */
    public void setFragment(Fragment frag) {
        fragmentMgr.beginTransaction().replace(R.id.container, frag, frag.getClass().
                toString()).addToBackStack(frag.getClass().toString()).commit();
    }

    /**
     * The ViewHolder must exist before initBotBtns fills it and setActivatedButtonColor reads it.
     */
    private void initView() {
        if (viewHolder == null)
            viewHolder = new ViewHolder();
        initBotBtns();
        setActivatedButtonColor();
    }

    /**
     * Array positions 0 to 4 follow the activatedButton numbering; every layout found gets this
     * activity as click listener, and a missing view stays null and is skipped.
     */
    private void initBotBtns() {
        viewHolder.bottomBtnLayouts[0] = (LinearLayout) findViewById(R.id.menu_scene_layout);
        viewHolder.bottomBtnLayouts[1] = (LinearLayout) findViewById(R.id.menu_group_layout);
        viewHolder.bottomBtnLayouts[2] = (LinearLayout) findViewById(R.id.menu_rules_layout);
        viewHolder.bottomBtnLayouts[3] = (LinearLayout) findViewById(R.id.menu_device_layout);
        viewHolder.bottomBtnLayouts[4] = (LinearLayout) findViewById(R.id.menu_profile_layout);

        viewHolder.bottomBtnText[0] = (TextView) findViewById(R.id.menu_scene_text);
        viewHolder.bottomBtnText[1] = (TextView) findViewById(R.id.menu_group_text);
        viewHolder.bottomBtnText[2] = (TextView) findViewById(R.id.menu_rules_text);
        viewHolder.bottomBtnText[3] = (TextView) findViewById(R.id.menu_device_text);
        viewHolder.bottomBtnText[4] = (TextView) findViewById(R.id.menu_profile_text);

        viewHolder.bottomBtns[0] = (ImageView) findViewById(R.id.menu_scene);
        viewHolder.bottomBtns[1] = (ImageView) findViewById(R.id.menu_group);
        viewHolder.bottomBtns[2] = (ImageView) findViewById(R.id.menu_rules);
        viewHolder.bottomBtns[3] = (ImageView) findViewById(R.id.menu_device);
        viewHolder.bottomBtns[4] = (ImageView) findViewById(R.id.menu_profile);

        for (LinearLayout layout : viewHolder.bottomBtnLayouts)
            if (layout != null) {
                layout.setOnClickListener(this);
                Log.v("layout", String.valueOf(layout.isClickable()));
                Log.v("layout", String.valueOf(layout.isEnabled()));
                Log.v("layout", String.valueOf(layout.isPressed()));
            }
    }

    /**
     * Expects a response like {"resData":{"deviceid":[...]}}, and the count is the array length,
     * so three ids give 3; a parse error or a failed call leaves the profile count unchanged.
     */
    private void getRecevicedDeviceCount() {
        RetrofitAPI.getReceivedDevices(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    if (API_Resources.checkSuccess(responseJson)) {
                        JSONArray array = responseJson.getJSONObject("resData").getJSONArray("deviceid");
                        if (profileFragment != null)
                            ((ProfileFragment) profileFragment).setReceivedDeivceCount(array.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String statusCode) {

            }
        });
    }

    /**
     * Builds a fresh bundle of stored user values on each open. A fragment that already has
     * non-empty arguments gets them merged in place, so keys absent here (such as deviceType)
     * survive, while a fragment with null or empty arguments receives this bundle as its
     * arguments.
     */
    void putArgsTofragments(Fragment fragment) {
        Bundle globalData = new Bundle();
        globalData.putString("USERID", SPUtils.getString(mContext, "USERID"));
        globalData.putString("APPINTERVAL", SPUtils.getString(mContext, "APPINTERVAL"));
        globalData.putString("TOKEN", SPUtils.getString(mContext, "TOKEN"));
        globalData.putString("USERNAME", SPUtils.getString(mContext, "USERNAME"));
        globalData.putString("PASSWORD", SPUtils.getString(mContext, "PASSWORD"));
        globalData.putString("SAVED_DEVICE_LIST", SPUtils.getString(mContext, "SAVED_DEVICE_LIST"));
        globalData.putString("NICKNAME", SPUtils.getString(mContext, "NICKNAME"));
        Log.v("globaldata", globalData.keySet().toString());
        //add app version
        try {
            // If the package cannot be found, APPVERSION is simply left out of the bundle.
            globalData.putString("APPVERSION", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (fragment.getArguments() != null && !fragment.getArguments().isEmpty()) {
            fragment.getArguments().putAll(globalData);
        } else {
            fragment.setArguments(globalData);
        }
    }

    /**
     * Same as the overload above plus the deviceType key, which overwrites any earlier value in a
     * reused fragment.
     */
    void putArgsTofragments(Fragment fragment, String _deviceType) {
        Bundle globalData = new Bundle();
        globalData.putString("USERID", SPUtils.getString(mContext, "USERID"));
        globalData.putString("APPINTERVAL", SPUtils.getString(mContext, "APPINTERVAL"));
        globalData.putString("TOKEN", SPUtils.getString(mContext, "TOKEN"));
        globalData.putString("USERNAME", SPUtils.getString(mContext, "USERNAME"));
        globalData.putString("PASSWORD", SPUtils.getString(mContext, "PASSWORD"));
        globalData.putString("SAVED_DEVICE_LIST", SPUtils.getString(mContext, "SAVED_DEVICE_LIST"));
        globalData.putString("NICKNAME", SPUtils.getString(mContext, "NICKNAME"));
        globalData.putString("deviceType", _deviceType);
        Log.v("globaldata", globalData.keySet().toString());
        //add app version
        try {
            globalData.putString("APPVERSION", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (fragment.getArguments() != null && !fragment.getArguments().isEmpty()) {
            fragment.getArguments().putAll(globalData);
        } else {
            fragment.setArguments(globalData);
        }
    }

    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Resets all labels to the normal colour and then highlights the active index; the length
     * check keeps an index of 5 or more from indexing past the arrays.
     */
    private void setActivatedButtonColor() {
        for (TextView text : viewHolder.bottomBtnText)
            if (text != null)
                text.setTextColor(ContextCompat.getColor(mContext, R.color.bottom_btn_text_color));
        if (viewHolder.bottomBtnText.length > activatedButton && viewHolder.bottomBtnText[activatedButton] != null)
            viewHolder.bottomBtnText[activatedButton].setTextColor(ContextCompat.getColor(mContext, R.color.bottom_btn_text_color_activated));
        // App id "200" swaps each icon between off and on drawables; an index outside 0 to 4
        // matches no case and leaves all icons off.
        if (Common.AppID.equals("200")) {
            viewHolder.bottomBtns[0].setImageDrawable(getResources().getDrawable(R.drawable.scene_off));
            viewHolder.bottomBtns[1].setImageDrawable(getResources().getDrawable(R.drawable.home_off));
            viewHolder.bottomBtns[2].setImageDrawable(getResources().getDrawable(R.drawable.auto_off));
            viewHolder.bottomBtns[3].setImageDrawable(getResources().getDrawable(R.drawable.devices_off));
            viewHolder.bottomBtns[4].setImageDrawable(getResources().getDrawable(R.drawable.profile_off));
            switch (activatedButton) {
                case 0:
                    viewHolder.bottomBtns[0].setImageDrawable(getResources().getDrawable(R.drawable.scene_on));
                    break;
                case 1:
                    viewHolder.bottomBtns[1].setImageDrawable(getResources().getDrawable(R.drawable.home_on));
                    break;
                case 2:
                    viewHolder.bottomBtns[2].setImageDrawable(getResources().getDrawable(R.drawable.auto_on));
                    break;
                case 3:
                    viewHolder.bottomBtns[3].setImageDrawable(getResources().getDrawable(R.drawable.devices_on));
                    break;
                case 4:
                    viewHolder.bottomBtns[4].setImageDrawable(getResources().getDrawable(R.drawable.profile_on));
                    break;
            }
        } else {
            // Other app ids clear every tint and then tint only the active icon, using SRC_ATOP so
            // the colour fills the icon's opaque pixels.
            for (ImageView imageBtn : viewHolder.bottomBtns)
                if (imageBtn != null)
                    imageBtn.setColorFilter(null);
            if (viewHolder.bottomBtns.length > activatedButton && viewHolder.bottomBtns[activatedButton] != null)
                viewHolder.bottomBtns[activatedButton].setColorFilter(ContextCompat.getColor(mContext, R.color.button_tint_color_on), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tapping the tab that is already active does nothing; the opener runs before the recolour
     * because it is the opener that changes activatedButton.
     */
    @Override
    public void onClick(View v) {
        Log.v("class", v.getClass() + String.valueOf(v.getId()));
        switch (v.getId()) {
            case R.id.menu_scene_layout:
                if (activatedButton != 0) {
                    openSceneFragment();
                    setActivatedButtonColor();
                }
                break;
            case R.id.menu_group_layout:
                if (activatedButton != 1) {
                    openRoomFragment();
                    setActivatedButtonColor();
                    // Every tab except the scene tab sets this static SceneFragment flag when it
                    // is selected.
                    SceneFragment.quitEditMode = true;
                }
                break;
            case R.id.menu_rules_layout:
                if (activatedButton != 2) {
                    openRulesFragment();
                    setActivatedButtonColor();
                    SceneFragment.quitEditMode = true;
                }
                break;
            case R.id.menu_device_layout:
                if (activatedButton != 3) {
                    openGridViewFragment();
                    setActivatedButtonColor();
                    SceneFragment.quitEditMode = true;
                }
                break;
            case R.id.menu_profile_layout:
                if (activatedButton != 4) {
                    openProfileFragment();
                    setActivatedButtonColor();
                    SceneFragment.quitEditMode = true;
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with onCreate's savedInstanceState branch, this reopens the same tab after the
        // activity is recreated.
        outState.putInt("activatedButton", activatedButton);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart and before onResume, so the recolour in onResume uses the restored
        // index.
        if (savedInstanceState != null)
            activatedButton = savedInstanceState.getInt("activatedButton");
    }

    //==============================================================================================
    //Push Notifications
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Written on the AsyncTask thread and read later in the update callback, which stores it as
     * the new TOKEN.
     */
    String token;

    /**
     * Returns true only on SUCCESS; for a user-recoverable error it also shows the Play Services
     * dialog, and it still returns false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("token", "Get token error.");
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i("token", "This device is NOT supported.");
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * getToken blocks, so it runs off the UI thread. The server is sent both the stored and new
     * tokens only when they differ, and the new one is saved only on success, so a failed update
     * is retried on the next resume.
     */
    private void getTokenInBackground() {
        Log.i("token", "getTokenInBackground");
        if (checkPlayServices()) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    Log.i("token", "getTokenInBackground AsyncTask");
                    InstanceID instanceID = InstanceID.getInstance(mContext);
                    try {
                        token = instanceID.getToken(Common.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                        if (token != null && !token.equals(SPUtils.getString(mContext, "TOKEN"))) {
                            RetrofitAPI.updateUserToken(SPUtils.getString(mContext, "TOKEN"), token, new RetrofitAPI.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    SPUtils.putString(mContext, "TOKEN", token);
                                }

                                @Override
                                public void onFail(String statusCode) {

                                }
                            });
                        }
                        Log.i("token", token != null ? "token received" : "no token");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute(new Object());
        }
    }

    //==============================================================================================
    //logout
    public void callLogout() {
        // Logs out on the server with the stored user id and token; only resCode "200" leads to
        // the local logout, while any other code, a parse error or a failed call shows the error
        // toast.
        RetrofitAPI.logout(SPUtils.getString(mContext, "USERID"), SPUtils.getString(mContext, "TOKEN"), new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.getString("resCode").equals("200")) {
                        logout();
                    } else {
                        Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String statusCode) {
                Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Compares the server's pw_session with the stored PW_SESSION and calls callLogout on any
     * mismatch. The nickname is still stored and pushed to whichever of the scene and profile
     * fragments already exist, even when a logout has just been started.
     */
    private void checkPwSession() {
        RetrofitAPI.getUserMode(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("resCode").equals("200")) {
                        String pw_session = json.getJSONObject("resData").getString("pw_session");
                        if (!pw_session.equals(SPUtils.getString(mContext, "PW_SESSION")))
                            callLogout();
                        if (!json.getJSONObject("resData").isNull("nickname")) {
                            String nickName = json.getJSONObject("resData").getString("nickname");
                            Log.v("nickname", nickName);
                            SPUtils.putString(mContext, "NICKNAME", nickName);
                            if (sceneFragment != null)
                                ((SceneFragment) sceneFragment).updateNickName();
                            if (profileFragment != null)
                                ((ProfileFragment) profileFragment).updateNickName();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFail(String statusCode) {

            }
        });
    }

    /**
     * Clears notifications first and then does all remaining work on the UI thread; the AsyncTask
     * only posts that runnable.
     */
    private void logout() {
        NotificationManager nMgr = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancelAll();
        }
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the stored account and resets the first-open and reminder
                            // flags before the login screen is chosen by app id.
                            SPUtils.clearAccount(mContext);
                            SPUtils.putBoolean(mContext, "FIRSTOPEN", false);
                            SPUtils.putBoolean(mContext, "REMIND_LOCAL_ALERT", false);
                            Intent intent;

                            if (Common.AppID.equals("102") || Common.AppID.equals("200")) {
                                intent = new Intent(MenuActivity.this, hk.com.quavonex.netzhome.Activity.LoginActivity2.class);
                            } else {
                                intent = new Intent(MenuActivity.this, hk.com.quavonex.netzhome.Activity.LoginActivity.class);
                            }
                            // CLEAR_TASK with NEW_TASK empties the task before starting login, so
                            // back cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(new Object());
    }

    /**
     * Each array has five slots matching the activatedButton indexes 0 to 4.
     */
    private class ViewHolder {
        ImageView[] bottomBtns = new ImageView[5];
        LinearLayout[] bottomBtnLayouts = new LinearLayout[5];
        ImageView background_image;
        TextView[] bottomBtnText = new TextView[5];
    }

    //==============================================================================================
    //solrinor camera SDK
    //自定义初始化
    private void initCamSDK() {
        // Starts the SDK login with the stored username; the outcome is delivered asynchronously
        // to the listener set in initListener.
        String accountName = SPUtils.getString(mContext, "USERNAME");

        ithkUserAccountManager.userLogin(accountName, "", 0, Common.pCode);
    }

    /**
     * Safe to call before the account manager exists; it does nothing in that case.
     */
    public void clearSDK() {
        if (ithkUserAccountManager != null) {
            ithkUserAccountManager.userLogout();
        }
    }

    /**
     * Status 0 marks the camera initialized, creates the device manager and requests the first
     * page of up to 500 devices. Status 1 logs the SDK out, and any other status is only logged.
     */
    private void initListener() {
        ithkUserAccountManager.setUserLoginUListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int i) {
                Log.i("initsss", "初始化状态码: " + i);
                //通过状态码判断初始化结果
                if (i == 0) {
                    Log.i("初始化SDK", "ithkStatus: 》》》初始化成功");
                    if (deviceManager.getSharedManager() != null)
                        deviceManager.getSharedManager().setIsInitCamera(true);
                    ithkDeviceManager = new ITHKDeviceManager(mContext);
                    ithkDeviceManager.setGetDeivceListListener(new ITHKStatusListener() {
                        @Override
                        public void ithkStatus(int i) {
                            if (i == 0) {
                                System.out.println("摄像机列表->" + ithkDeviceManager.deviceListJsonChar);
                            }
                        }
                    });
                    ithkDeviceManager.getDeviceListPage(1, 500);
                } else if (i == 1) {
                    clearSDK();
                    Log.i("初始化SDK", "ithkStatus: 1");
                } else if (i == 2) {
                    Log.i("初始化SDK", "ithkStatus: 》》》厂商代码错误");
                } else {
                    Log.i("初始化SDKlala", "ithkStatus: 》》》提交参数错误");
                }
            }
        });
    }

    /**
     * Runs for every returned activity regardless of request or result code, so any stored camera
     * snapshot is written to the cache.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        saveCameraImage();
    }

    /**
     * Writes a file only when both the session id and the bitmap are present, for example sid
     * "abc" produces "thumbnail_abc.png".
     */
    private void saveCameraImage() {
        try {
            String sid = ImageBean.getInstance().getSid();
            Bitmap cameraBp = ImageBean.getInstance().getBitmap();
            if (sid != null && cameraBp != null) {
                saveBitmap("thumbnail_" + sid + ".png", cameraBp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The file path is plain string concatenation, so CAM_CACHE_PATH needs a trailing separator
     * for the file to land inside the created directory. PNG is lossless, so the quality value 80
     * is ignored, and the stream is closed in finally even if compress fails.
     */
    private void saveBitmap(String myCaptureFile, Bitmap bmp) {
        FileOutputStream fos = null;
        try {
            File fileDir = new File(Common.CAM_CACHE_PATH);
            if (fileDir.exists() == false)
                fileDir.mkdirs();
            Log.v("CAM_CACHE_PATH+filename", Common.CAM_CACHE_PATH + myCaptureFile);
            fos = new FileOutputStream(Common.CAM_CACHE_PATH + myCaptureFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
