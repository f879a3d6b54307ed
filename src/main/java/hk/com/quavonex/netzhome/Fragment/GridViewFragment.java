/*
 * Hosts a swipeable pager of device pages, one for each device kind switched on in the build
 * flags, with a tab bar, an underline indicator and an action bar whose buttons follow the page in
 * view. onCreate builds the adapter and its pages once. onCreateView then wires the pager, the
 * tabs and the action bar in that order, and may jump to the page named by a deviceType argument.
 * When the page changes, and on resume, setCurrentItem returns that page to normal mode, records
 * it on MenuActivity, shows its buttons and swaps the tab icons between selected and plain. Edit,
 * delete and share choices from a bottom sheet put the current page into that mode and, on grid
 * pages, stop swiping.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.CustomViewPager;
import UI.Layout_Tools.UIListeners;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;

import hk.com.quavonex.netzhome.Activity.AlarmMessageActivity;
import hk.com.quavonex.netzhome.Activity.BeforePairActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.ArrayList;

/**
 * setCurrentItem and the button handlers read viewHolder without a null check, so they rely on
 * onCreateView having run first.
 */
public class GridViewFragment extends Fragment {


    ViewHolder viewHolder;
    /**
     * Holds one tab icon per page, appended in the same order the pages are added, so index i here
     * matches pager position i; setupTabIcons reads it by that index.
     */
    ArrayList<Integer> resIds = new ArrayList<>();

    private MyPageAdapter myPageAdapter;

    /**
     * The page fragments are kept as fields so that initGridFragments builds each one only once
     * per instance; a null field means the page has not been built yet.
     */
    CameraFragment cameraFragment;
    GridFragment light_fragment, socket_fragment, sensor_fragment;
    AllDeviceFragment allDeviceFragment;

    /**
     * Brings the indicator, page mode, action bar and tab icons back in line with the current page
     * when the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        setCurrentItem();
    }

    /**
     * Returns a fragment with no arguments, so the deviceType jump in onCreateView is skipped
     * unless a caller adds arguments.
     */
    public static GridViewFragment newInstance() {
        GridViewFragment gridViewFragment = new GridViewFragment();
        return gridViewFragment;
    }

    Context mContext;

    DeviceManager deviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held for the intents and the dialog created later; onCreate runs while the fragment is
        // attached, so getActivity() is available here.
        mContext = getActivity();
        deviceManager =DeviceManager.getSharedManager();
        // Uses the child fragment manager because the pages live inside this fragment rather than
        // in the activity.
        myPageAdapter = new MyPageAdapter(getChildFragmentManager());

        initGridFragments();
    }

    /**
     * The add order fixes the page positions: all, socket, light, sensor, camera, each only if its
     * build flag is on. For example, with only HAS_SOCKET and HAS_CAMERA on, socket is position 0
     * and camera is position 1, which the index arithmetic in onCreateView assumes.
     */
    private void initGridFragments() {
        if (BuildConfig.HAS_ALL_TAB) {
            if (allDeviceFragment ==null){
                allDeviceFragment = new AllDeviceFragment();
                // The icon is added only when the page is first built, which keeps resIds
                // one-to-one with the adapter's pages.
                resIds.add(R.drawable.all_off);

            }
            myPageAdapter.add(allDeviceFragment);
        }
        if (BuildConfig.HAS_SOCKET) {
            if (socket_fragment==null) {
                socket_fragment = new GridFragment();
                // The arguments are set before the page is added; the three grid pages differ only
                // by this deviceType string.
                putArgsTofragments(socket_fragment, "Socket");
                resIds.add(R.drawable.socket_off);
            }
            myPageAdapter.add(socket_fragment);
        }
        if (BuildConfig.HAS_LIGHT) {
            if (light_fragment==null) {
                light_fragment = new GridFragment();
                putArgsTofragments(light_fragment, "Light");
                resIds.add(R.drawable.light_off);
            }
            myPageAdapter.add(light_fragment);
        }
        if (BuildConfig.HAS_SENSOR) {

            if (sensor_fragment==null) {
                sensor_fragment = new GridFragment();
                putArgsTofragments(sensor_fragment, "Sensor");

                resIds.add(R.drawable.sensor_off);
            }
            myPageAdapter.add(sensor_fragment);
        }

        if (BuildConfig.HAS_CAMERA) {
            if (cameraFragment ==null) {
                cameraFragment = new CameraFragment();
                resIds.add(R.drawable.cam_off);
            }
            myPageAdapter.add(cameraFragment);
        }
    }

    /**
     * Holds the views looked up in onCreateView. The five actionBarBtns slots are add, edit, done,
     * reset and alarm message, and updateBtns indexes each page's btnArray against them in that
     * order.
     */
    private class ViewHolder {
        CustomViewPager pager;
        UnderlinePageIndicator underlinePageIndicator;
        TabLayout tabLayout;
        View[] actionBarBtns = new View[5];
        ImageView cam_button;

    }

    /**
     * Binds the pager to the adapter and the indicator to the pager; both are null-checked, so a
     * layout without one of them skips that wiring.
     */
    private void initView(final View view){
        if (viewHolder==null)
        {
            viewHolder = new ViewHolder();
        }

        viewHolder.pager = (CustomViewPager) view.findViewById(R.id.grid_viewPager);
        if (viewHolder.pager != null) {
            viewHolder.pager.setAdapter(myPageAdapter);
            // The page listener is attached in a posted run, after onCreateView returns, so the
            // direct setCurrentItem jump in onCreateView does not fire it; onViewCreated calls
            // setCurrentItem itself to cover that first page.
            viewHolder.pager.post(new Runnable() {
                @Override
                public void run() {
                    viewHolder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Errors are caught and logged, so a failing sync does not propagate
                            // out of the page-selection callback.
                            try{
                                setCurrentItem();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            });
        }

        viewHolder.underlinePageIndicator = (UnderlinePageIndicator) view.findViewById(R.id.grid_indicator);
        if (viewHolder.underlinePageIndicator != null && viewHolder.pager != null) {
            viewHolder.underlinePageIndicator.setViewPager(viewHolder.pager);
            viewHolder.underlinePageIndicator.setSelectedColor(getResources().getColor(R.color.accent));
        }


        // Runs once after the first layout pass to show the current page's buttons, then removes
        // itself so it does not run again on every later layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (viewHolder.pager != null)
                            updateBtns(((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).btnArray);

                        // The remove method was renamed at API 16, so older devices need the
                        // deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
        );

        viewHolder.cam_button = (ImageView) view.findViewById(R.id.grid_cam_button);



        // For these two app IDs the camera button shows only when the named package has a launch
        // intent, that is, when it is installed; other IDs keep the visibility set in the layout.
        if (Common.AppID.equals("112")) {
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.tvTech.domosCam");
            if (launchIntent == null) {
                viewHolder.cam_button.setVisibility(View.GONE);
            } else {
                 viewHolder.cam_button.setVisibility(View.VISIBLE);
            }
        }

        if (Common.AppID.equals("102")) {
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("hk.com.quavonex.NetzGuard");
            if (launchIntent == null) {
                viewHolder.cam_button.setVisibility(View.GONE);
            } else {
                 viewHolder.cam_button.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.cam_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For "112" this launches the companion app, or opens its store listing in a
                // browser if it is missing; for "102" it launches the app only if it is installed.
                // Any other app ID ignores the tap.
                switch (Common.AppID) {
                    case "112": {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.tvTech.domosCam");
                        if (launchIntent != null) {
                            startActivity(launchIntent);//null pointer check in case package name was not found
                        } else {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tvTech.domosCam"));
                            startActivity(browserIntent);
                        }
                    }
                    break;

                    case "102": {
                        if (Common.AppID.equals("102")) {
                            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("hk.com.quavonex.NetzGuard");
                            if (launchIntent != null) {
                                startActivity(launchIntent);//null pointer check in case package name was not found
                            }

                        }
                    }
                    break;
                }
            }
        });

    }


    /**
     * The view now exists, so the first sync of buttons and icons can run here; the page listener
     * has not been attached yet at this point.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCurrentItem();
    }

    /**
     * Runs from onViewCreated, onResume and each page selection.
     */
    void setCurrentItem(){
        if (viewHolder.underlinePageIndicator != null) {
            viewHolder.underlinePageIndicator.setCurrentItem(viewHolder.pager.getCurrentItem());
        }

        // The page now in view is returned to normal mode, which clears any edit, delete or share
        // mode it was left in.
        if (viewHolder.pager != null && myPageAdapter != null) {
            ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).normalMode();

            // The page in view is recorded on the MenuActivity instance for code outside this
            // fragment.
            MenuActivity.getInstance().currentFrag = myPageAdapter.getItem(viewHolder.pager.getCurrentItem());
        }


        if (viewHolder.pager != null)
            updateBtns(((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).btnArray);

        // Each tab gets its selected icon when i is the current position and its plain icon
        // otherwise; getIconResId returns 0 past the page count, and that leaves the tab's icon as
        // it is.
        if (viewHolder.tabLayout != null) {
            for (int i = 0; i < viewHolder.tabLayout.getTabCount(); i++) {
                try {
                    if (myPageAdapter.getIconResId(i, viewHolder.pager.getCurrentItem() == i) != 0) {
                        viewHolder.tabLayout.getTabAt(i).setIcon(myPageAdapter.getIconResId(i, viewHolder.pager.getCurrentItem() == i));
                    }
                    // For app IDs "112" and "115" the selected icon is also tinted with the accent
                    // colour, and the filter is cleared on the other tabs so a tint from an
                    // earlier selection does not linger.
                    if (Common.AppID.equals("112")||(Common.AppID.equals("115"))){
                        if (viewHolder.pager.getCurrentItem() == i) {
                            viewHolder.tabLayout.getTabAt(i).getIcon().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
                        }
                        else {
                            viewHolder.tabLayout.getTabAt(i).getIcon().setColorFilter(null);
                        }
                    }

                } catch (Exception e) {
                    // Caught per tab, so one failure does not stop the remaining tabs from
                    // updating.
                    e.printStackTrace();
                }
            }
        }
    }





    /**
     * Gives the tabs their starting icons from resIds by position and swaps in the custom tab
     * view. After one second it replaces those icons with each page's own selected or plain icon.
     */
    void setupTabIcons() {
        for (int i = 0 ; i< resIds.size();i++){
            viewHolder.tabLayout.getTabAt(i).setIcon(resIds.get(i));
        }


        for (int i = 0; i < viewHolder.tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = viewHolder.tabLayout.getTabAt(i);
            if (tab != null)
            tab.setCustomView(R.layout.tab_bar_custom_view);
        }

        // Unlike setCurrentItem, this block applies the tint only when the page returned a
        // non-zero icon.
        viewHolder.tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < viewHolder.tabLayout.getTabCount(); i++) {
                    try {
                        if (myPageAdapter.getIconResId(i, viewHolder.pager.getCurrentItem() == i) != 0) {
                            viewHolder.tabLayout.getTabAt(i).setIcon(myPageAdapter.getIconResId(i, viewHolder.pager.getCurrentItem() == i));

                            if (Common.AppID.equals("112")||(Common.AppID.equals("115"))) {
                                if (viewHolder.pager.getCurrentItem() == i) {
                                    viewHolder.tabLayout.getTabAt(i).getIcon().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    viewHolder.tabLayout.getTabAt(i).getIcon().setColorFilter(null);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },1000);
    }

    /**
     * Must run after initView: setupWithViewPager builds one tab per adapter page, so the pager
     * needs its adapter first, and setupTabIcons then expects those tabs to exist.
     */
    void initTextViews(View view) {
        viewHolder.tabLayout = (TabLayout) view.findViewById(R.id.fragment_grid_view_tabLayout);
        viewHolder.tabLayout.setupWithViewPager(viewHolder.pager);

        setupTabIcons();
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after {@link #onDestroy()}.
     */

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Copies the stored session values, such as the user ID, token, credentials and saved device
     * list, plus deviceType into the fragment's arguments. A fragment that is already added only
     * gets a log line and keeps its existing arguments.
     */
    void putArgsTofragments(Fragment fragment, String deviceType) {


        if (fragment.isAdded()) {
            Log.v("fragment","isAdded");
        } else {
            Bundle globalData = new Bundle();
            // Each value is read from SPUtils under the same key it is put into the bundle with.
            globalData.putString("USERID", SPUtils.getString(getActivity(),"USERID"));
            globalData.putString("APPINTERVAL", SPUtils.getString(getActivity(),"APPINTERVAL"));
            globalData.putString("TOKEN", SPUtils.getString(getActivity(),"TOKEN"));
            globalData.putString("USERNAME", SPUtils.getString(getActivity(),"USERNAME"));
            globalData.putString("PASSWORD", SPUtils.getString(getActivity(),"PASSWORD"));
            globalData.putString("SAVED_DEVICE_LIST", SPUtils.getString(getActivity(),"SAVED_DEVICE_LIST"));
            globalData.putString("NICKNAME", SPUtils.getString(getActivity(),"NICKNAME"));
            globalData.putString("deviceType",deviceType );
            // only the keys are logged, the values hold credentials
            Log.v("globaldata", globalData.keySet().toString());
            try {
                // If the package info lookup fails, APPVERSION is simply absent from the bundle.
                globalData.putString("APPVERSION", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            fragment.setArguments(globalData);
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the tab bar needs the pager wired by initView, and initActionBar
        // fills the button slots that the layout listener and setCurrentItem later show or hide.
        View view =  inflater.inflate(R.layout.fragment_grid_view, container, false);
        initView(view);
        initTextViews(view);
        initActionBar(view);
        if (getArguments()!= null &&getArguments().getString("deviceType")!= null) {
            String deviceType = getArguments().getString("deviceType");
            Log.v("deviceType", deviceType);
            // The target position counts the enabled pages that come before the requested kind,
            // matching the order in initGridFragments. For example, "Sensor" with the all, socket
            // and light tabs on gives 3, and with only light on it gives 1. An unknown type goes
            // to the first page.
            if (deviceType != null) switch (deviceType) {
                case "Socket":
                    getPager().setCurrentItem(BuildConfig.HAS_ALL_TAB ? 1 : 0);
                    break;
                case "Light": {
                    int item = 0;
                    if (BuildConfig.HAS_ALL_TAB) item++;
                    if (BuildConfig.HAS_SOCKET) item++;
                    getPager().setCurrentItem(item);
                    break;
                }
                case "Sensor": {
                    int item = 0;
                    if (BuildConfig.HAS_ALL_TAB) item++;
                    if (BuildConfig.HAS_SOCKET) item++;
                    if (BuildConfig.HAS_LIGHT) item++;
                    getPager().setCurrentItem(item);
                    break;
                }
                case "Camera": {
                    int item = 0;
                    if (BuildConfig.HAS_ALL_TAB) item++;
                    if (BuildConfig.HAS_SOCKET) item++;
                    if (BuildConfig.HAS_LIGHT) item++;
                    if (BuildConfig.HAS_SENSOR) item++;
                    getPager().setCurrentItem(item);
                    break;
                }
                default:
                    getPager().setCurrentItem(0);
                    break;
            }
        }
        Log.v("onCreateView", "GridViewFragment");
        return view;
    }

    /**
     * Returns the pager held by viewHolder, so it is only set once onCreateView has run.
     */
    public ViewPager getPager() {
        return viewHolder.pager;
    }


    /**
     * Serves a fixed list of pre-built pages. getItem returns the stored instance instead of
     * creating a new one, so the objects built in initGridFragments are the ones shown, and they
     * can be cast back to Tag_fragment_base.
     */
    class MyPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        MyPageAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();

        }

        /**
         * Only Tag_fragment_base pages are accepted, and this is what lets callers cast getItem
         * results to that type.
         */
        public void add(Tag_fragment_base tag_fragment_base) {
            fragments.add(tag_fragment_base);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
        /**
         * Returns the page's icon for the selected or plain state; positions at or past the count
         * give 0, which callers treat as no icon.
         */
        public int getIconResId(int postion, boolean activated) {
            return getCount() > postion ? ((Tag_fragment_base) fragments.get(postion)).getIcon(activated) : 0;
        }
    }

    /**
     * The cast is needed because getPager exposes the plain ViewPager type; the edit, delete and
     * share options call this with false on grid pages.
     */
    public void setPagingEnable(boolean state) {
        ((CustomViewPager) getPager()).setPagingEnabled(state);
    }



    /**
     * A new dialog is created on every tap of the edit button; the field lets the option handlers
     * dismiss the sheet they came from.
     */
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Fills the five button slots in the order updateBtns relies on and attaches their handlers; a
     * slot whose view is missing from the layout stays null and is skipped both here and in
     * updateBtns.
     */
    private void initActionBar(View view) {
        viewHolder.actionBarBtns[0] = view.findViewById(R.id.action_bar_addBtn);
        viewHolder.actionBarBtns[1] = view.findViewById(R.id.action_bar_editBtn);
        viewHolder.actionBarBtns[2] = view.findViewById(R.id.action_bar_done_textView);
        viewHolder.actionBarBtns[3] = view.findViewById(R.id.action_bar_resetBtn);
        viewHolder.actionBarBtns[4] = view.findViewById(R.id.action_bar_alarm_message);
        if (viewHolder.actionBarBtns[0] != null) {
            viewHolder.actionBarBtns[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BeforePairActivity.class);
                    startActivity(intent);
                }
            });
        }

        if (viewHolder.actionBarBtns[1] != null) {

            viewHolder.actionBarBtns[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet offers three modes. Each one sets the done button's label to
                    // match, switches the current page into that mode and, on grid pages, stops
                    // swiping so the mode stays on one page.
                    mBottomSheetDialog = new BottomSheetDialog(mContext);
                    final View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
                    sheetView.findViewById(R.id.bottom_sheet_editOrder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((TextView) viewHolder.actionBarBtns[2]).setText(R.string.Done);
                            ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).editMode();
                            if(myPageAdapter.getItem(viewHolder.pager.getCurrentItem()) instanceof GridFragment)
                                setPagingEnable(false);
                            mBottomSheetDialog.dismiss();
                        }
                    });

                    sheetView.findViewById(R.id.bottom_sheet_deleteDevice).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((TextView) viewHolder.actionBarBtns[2]).setText(R.string.Delete);
                            ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).deleteMode();
                            mBottomSheetDialog.dismiss();

                            if(myPageAdapter.getItem(viewHolder.pager.getCurrentItem()) instanceof GridFragment)
                                setPagingEnable(false);
                        }
                    });

                    // For app ID "200" the share row is hidden and gets no handler.
                    if (Common.AppID.equals("200")) {
                        sheetView.findViewById(R.id.bottom_sheet_shareDevice_ll).setVisibility(View.GONE);
                    } else {
                        sheetView.findViewById(R.id.bottom_sheet_shareDevice).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ((TextView) viewHolder.actionBarBtns[2]).setText(R.string.Share);
                                ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).shareMode();
                                mBottomSheetDialog.dismiss();
                                if(myPageAdapter.getItem(viewHolder.pager.getCurrentItem()) instanceof GridFragment)
                                    setPagingEnable(false);
                            }
                        });
                    }

                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.show();
                }
            });
        }
        if (viewHolder.actionBarBtns[2] != null) {
            viewHolder.actionBarBtns[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is passed to the current page, which handles it for whatever mode it
                    // is in; a detached page is skipped.
                    if (!myPageAdapter.getItem(viewHolder.pager.getCurrentItem()).isDetached())
                        ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).doneBtnClicked();
                }
            });
        }

        if (viewHolder.actionBarBtns[3] != null) {
            viewHolder.actionBarBtns[3].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alarm reset goes straight to the shared DeviceManager, not through the
                    // current page.
                    deviceManager.resetDeviceAlarm();
                }
            });
        }

        if (viewHolder.actionBarBtns[4] != null) {
            viewHolder.actionBarBtns[4].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alarm message screen opens only when the shared manager exists and
                    // isInitCamera reports true; otherwise the tap does nothing.
                    if (hk.com.quavonex.netzhome.Model.DeviceManager.getSharedManager() != null &&hk.com.quavonex.netzhome.Model.DeviceManager.getSharedManager().isInitCamera())
                    {
                        Intent intent = new Intent(mContext, AlarmMessageActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }


        // Touch feedback is added only to ImageView slots; the done slot is cast to TextView
        // elsewhere, so an ImageView check skips it.
        for (View btn: viewHolder.actionBarBtns) {
            if (btn instanceof ImageView)
                UIListeners.setBtnOnTouch(mContext,R.color.transparent_white2,(ImageView)btn);
        }
    }


    /**
     * Shows slot i when btns[i] is true and hides it otherwise; for example,
     * {true,true,false,false,false} shows only add and edit. The loop runs over the length of
     * btns, so btns must hold at most five entries, and slots beyond its length keep their current
     * visibility.
     */
    public void updateBtns(boolean[] btns) {
        Log.v("btns", btns.toString());
        for (int i = 0; i < btns.length; i++) {
            if (viewHolder.actionBarBtns[i] != null)
                viewHolder.actionBarBtns[i].setVisibility(btns[i] ? View.VISIBLE : View.GONE);
        }
    }


}
