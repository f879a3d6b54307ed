/*
 * Shows the devices of one type (sensors, sockets or lights) in a grid with drag support through
 * an ItemTouchHelper, and switches between normal, edit, share and delete modes. onCreate picks
 * the device list and mode from the "deviceType" argument and registers a receiver for device-list
 * broadcasts. onCreateView builds the grid, adapter and drag helper. Each mode method updates the
 * adapter and pushes a five-flag button array to the GridViewFragment found by tag, and refresh
 * switches between the grid and an empty-state image by the list's size.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector;
import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappySmoothScroller;

import hk.com.quavonex.netzhome.Adapter.RecyclerAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class GridFragment extends Tag_fragment_base implements RecyclerAdapter.OnStartDragListener {
    //Arguments
    protected class Arguments {
        String UserId;
        String Token;
        String Username;
        String Password;
        String AppInterval;
        String AppVersionCode;
        String SavedDeviceList;
    }

    private class ViewHolder {
        View rootView;
        //RecyclerView
        RecyclerView rvDevice;
        ImageView no_device;


    }

    public static GridFragment newInstance() {
        return new GridFragment();

    }
    /**
     * Registered with the activity in onCreate and unregistered in both onDetach and onDestroy; a
     * repeat unregister or a missing activity throws, and the catch absorbs it.
     */
    DeviceListUpdatedReceiver receiver;
    IntentFilter deviceListUpdatedFilter;
    //ViewHolder
    ViewHolder viewHolder;
    //Arguments
    GridFragment.Arguments arguments;
    GridLayoutManager gridLayoutManager;
    RecyclerAdapter adapter;
    /**
     * Replaced in onCreate by the manager's list for the chosen type and handed to the adapter;
     * refresh reads its size to choose between the grid and the empty image.
     */
    ArrayList devices = new ArrayList();
    DeviceManager manager;

    SimpleItemTouchHelperCallback mItemTouchHelper;
    ItemTouchHelper itemTouchHelper;


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Set to "Sensor", "Socket" or "Light" when onCreate matches the argument, and left empty
     * otherwise.
     */
    String mode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = DeviceManager.getSharedManager();
        // Registered before any view exists, so the receiver checks the adapter for null.
        IntentFilter deviceListUpdatedFilter = new IntentFilter(DeviceManager.BroadcastFilterDeviceListUpdated);
        receiver = new DeviceListUpdatedReceiver();
        getActivity().registerReceiver(receiver, deviceListUpdatedFilter);


        // Init Arguments
        initArguments();


        // A missing "deviceType" makes getString return null and equalsIgnoreCase throw; the catch
        // leaves devices empty and mode "".
        if (getArguments() != null) {
            try {
                if (getArguments().getString("deviceType").equalsIgnoreCase("Sensor")) {
                    devices = manager.wtDevices();
                    mode = "Sensor";
                    // Sensors get one more true flag than sockets and lights; normalMode restores
                    // the same values.
                    btnArray = new boolean[]{true, true, false ,true, false};
                }
                if (getArguments().getString("deviceType").equalsIgnoreCase("Socket")) {
                    devices = manager.wpDevices();
                    mode = "Socket";
                    btnArray = new boolean[]{true, true, false ,false, false};
                }
                if (getArguments().getString("deviceType").equalsIgnoreCase("Light")) {
                    devices = manager.wlDevices();
                    mode = "Light";
                    btnArray = new boolean[]{true, true, false ,false, false};
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void normalMode() {
        super.normalMode();
        if (mode != null) {
            switch (mode) {
                case "Sensor":
                    btnArray = new boolean[]{true, true, false ,true, false};
                    break;
                case "Socket":
                    btnArray = new boolean[]{true, true, false ,false, false};
                    break;
                case "Light":
                    btnArray = new boolean[]{true, true, false ,false, false};
                    break;
                default:
                    break;

            }
        }
        if (adapter != null) {
            adapter.normalMode();
        }
        refresh();
        // The host is found by the tag GridViewFragment.class.toString(), which is "class " plus
        // the full class name; if it is absent or of another type, the exception is caught and the
        // flags go unsent.
        try {
            ((GridViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).updateBtns(btnArray);
            ((GridViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).setPagingEnable(true);
            Log.v("onResume", mode);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        // Init Arguments
        initArguments();

        // The root is inflated once and reused by later onCreateView calls, while the child
        // lookups below run each time.
        if (viewHolder.rootView == null) {
            viewHolder.rootView = inflater.inflate(R.layout.fragment_device_2, container, false);
        }

        //Find ViewHolders
        viewHolder.no_device = (ImageView) viewHolder.rootView.findViewById(R.id.fragment2_no_device);
        viewHolder.rvDevice = (RecyclerView) viewHolder.rootView.findViewById(R.id.fragment2_recyclerview);

        //Init Adapters and Layout
        if (viewHolder.rvDevice != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Physical size in inches is pixels over dots per inch, and only width decides the
            // column count. Example: 1080 px at 420 dpi is about 2.6 inches, giving 3 columns,
            // while 1600 px at 320 dpi is 5 inches, giving 5.
            double x = dm.widthPixels / dm.xdpi;
            double y = dm.heightPixels / dm.ydpi;
            Log.d("debug", "Screen inches : " + x + y);
            int spanCount = 3;
            if (x > 4) {
                spanCount = 5;
            }

            // Replaces the default smooth scroll so that a scrolled-to item snaps to the start of
            // the grid.
            gridLayoutManager = new GridLayoutManager(getActivity(), spanCount) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    SnappySmoothScroller scroller = new SnappySmoothScroller.Builder()
                            .setPosition(position).setSnapType(SnapType.START)
                            .setScrollVectorDetector(new LinearLayoutScrollVectorDetector(this))
                            .build(recyclerView.getContext());
                    startSmoothScroll(scroller);
                }
            };

            // A new adapter is built on each view creation with the current list and mode; this
            // fragment is its drag listener, so onStartDrag hands drags to itemTouchHelper.
            adapter = new RecyclerAdapter(getActivity(), devices, mode, this);
            mItemTouchHelper = new SimpleItemTouchHelperCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(viewHolder.rvDevice);

            viewHolder.rvDevice.setAdapter(adapter);
            viewHolder.rvDevice.setLayoutManager(gridLayoutManager);
        }

        return viewHolder.rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            getActivity().unregisterReceiver(receiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(receiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initArguments() {
        arguments = new GridFragment.Arguments();
        arguments.UserId = getArguments().getString("USERID");
        arguments.Token = getArguments().getString("TOKEN");
        arguments.Username = getArguments().getString("USERNAME");
        arguments.Password = getArguments().getString("PASSWORD");
        // AppInterval defaults to "6000" when the key is absent; the other fields are null when
        // missing.
        arguments.AppInterval = getArguments().getString("APPINTERVAL", "6000");
        arguments.AppVersionCode = getArguments().getString("APPVERSION");
        arguments.SavedDeviceList = getArguments().getString("SAVED_DEVICE_LIST");
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        deviceListUpdatedFilter = new IntentFilter(DeviceManager.BroadcastFilterDeviceListUpdated);

    }

    /**
     * Refreshes on each device-list broadcast, so the grid and the empty image follow
     * DeviceManager changes while the receiver is registered.
     */
    private class DeviceListUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            refresh();
        }
    }
    /**
     * Does nothing before onCreateView creates the adapter. Otherwise the adapter reloads from the
     * manager; a non-empty devices list shows the grid and hides the empty image, and an empty one
     * does the reverse.
     */
    private void refresh() {
        if (adapter != null) {
            adapter.refreshDevices(manager);
            if (devices.size() > 0) {
                if (viewHolder.rvDevice != null) {
                    viewHolder.rvDevice.setVisibility(View.VISIBLE);
                }
                if (viewHolder.no_device != null) {
                    viewHolder.no_device.setVisibility(View.GONE);
                }
            } else {
                if (viewHolder.rvDevice != null) {
                    viewHolder.rvDevice.setVisibility(View.GONE);
                }
                if (viewHolder.no_device != null) {
                    viewHolder.no_device.setVisibility(View.VISIBLE);
                }
            }
        }


    }


    @Override
    public void editMode() {
        super.editMode();
        // With no devices, edit mode changes no buttons or adapter state beyond the base call.
        if (devices.size() != 0) {
            if (adapter != null) {
                adapter.setEdit(true);
            }
            btnArray = new boolean[]{false, false, true ,false, false};
            try {
                ((GridViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).updateBtns(btnArray);
                // Updates both the host's buttons and this fragment's own through the base
                // updateBtn.
                updateBtn(btnArray);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void shareMode() {
        super.shareMode();
        if (adapter != null) {
            adapter.setShare(true);
            adapter.notifyDataSetChanged();
        }
        // Unlike edit mode, share mode applies even when the list is empty.
        btnArray = new boolean[]{false, false, true, false, false};
        try {
            ((GridViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).updateBtns(btnArray);
            updateBtn(btnArray);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteMode() {
        super.deleteMode();
        if (adapter != null) {
            adapter.setDelete(true);
        }
        btnArray = new boolean[]{false, false, true, false, false};
        try {
            ((GridViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).updateBtns(btnArray);
            updateBtn(btnArray);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doneBtnClicked() {
        super.doneBtnClicked();
        if (adapter != null) {
            adapter.doneClick();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onBackPress() {
        super.onBackPress();

        // Back leaves any special mode for normal mode first; it closes the activity only from
        // normal mode.
        if (editMode || shareMode || deleteMode) {
            normalMode();
        } else {
            getActivity().finish();
        }

    }

    @Override
    public int getIcon(boolean activated) {
        // Maps the mode to an index (0 socket, 1 light, 2 sensor) and then to the on or off
        // drawable; an unknown mode gives -1 and the base icon, and a null mode gives 0.
        int iconInt = 0;
        if (mode != null) {
            switch (mode) {
                case "Sensor":
                    iconInt = 2;
                    break;
                case "Socket":
                    iconInt = 0;
                    break;
                case "Light":
                    iconInt = 1;
                    break;
                default:
                    iconInt = -1;
                    break;

            }
            switch (iconInt) {
                case 0: // socket
                    if (activated) {
                        return R.drawable.socket_on;
                    } else {
                        return R.drawable.socket_off;
                    }
                case 1: // Light
                    if (activated) {
                        return R.drawable.light_on;
                    } else {
                        return R.drawable.light_off;
                    }
                case 2: // Sensor
                    if (activated) {
                        return R.drawable.sensor_on;
                    } else {
                        return R.drawable.sensor_off;
                    }
                default:
                    return super.getIcon(activated);
            }
        } else {
            return 0;
        }
    }
}
