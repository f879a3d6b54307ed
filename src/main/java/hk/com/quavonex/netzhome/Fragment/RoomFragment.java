/*
 * Shows the rooms of the selected home (a place group) in a two-column grid, under a header with
 * that home's name and image. Data comes from a static QuavonexAPI that reports back through
 * onSuccess with a code. Listing homes leads to setActivatedItem, which asks for that home's
 * rooms, and the rooms callback refills room_list, the list the adapter shares. While the fragment
 * is resumed a handler reruns refresh every 30 seconds, but refresh does nothing in edit or delete
 * mode. The settings sheet switches into reorder or delete mode, and the text button then saves
 * the order or opens the delete dialog.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.UIListeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import hk.com.quavonex.netzhome.Activity.AddHomeActivity;
import hk.com.quavonex.netzhome.Activity.AddRoomActivity;
import hk.com.quavonex.netzhome.Activity.HomeSettingActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Adapter.RoomListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the API callback, the adapter's drag listener and the click handler for every header
 * button.
 */
public class RoomFragment extends Tag_fragment_base implements RoomListAdapter.OnStartDragListener, QuavonexAPI.Callback, View.OnClickListener {
    /**
     * Static, so it is replaced with a new instance, built with this fragment as its callback,
     * each time any instance creates its view. refresh checks it for null because it is only set
     * in onCreateView.
     */
    private static QuavonexAPI quavonexAPI;

    Context mContext;
    Handler handler;
    FragmentManager fragmentManager;
    RoomListAdapter roomListAdapter;
    /**
     * The adapter holds this same list object. It is cleared and refilled in place and never
     * reassigned, so the adapter sees each update.
     */
    ArrayList<PlaceGroupRoom> room_list = new ArrayList<>();
    /**
     * Null until the first onListPlace result, then replaced by the API's list on each listing.
     */
    ArrayList<PlaceGroup> placeGroups;
    /**
     * Index into placeGroups of the home being shown. onListPlace resets it to 0 when it falls out
     * of range.
     */
    int activatedItem = 0;
    /**
     * Placeholder drawable for the header image, chosen from Common.AppID in onCreate and again in
     * onViewCreated.
     */
    int backgroundResId = R.drawable.device_background;
    BottomSheetDialog mBottomSheetDialog;

    MyProgressDialog myProgressDialog;

    ViewHolder viewHolder;
    ItemTouchHelper itemTouchHelper;

    /**
     * Both are false in normal mode, and the settings sheet sets at most one of them. Either one
     * being true blocks refresh and changes what back and the text button do.
     */
    boolean isEditing, isDeleting;

    /**
     * JSON results are ignored; this fragment only reacts to plain success codes.
     */
    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject jsonObject) {

    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        Log.v("onSuccess", successCode + "");
        // Each success code drives the next UI step: homes listed lead to rooms requested, rooms
        // listed lead to the grid filled, and an order saved or a room deleted return to normal
        // mode or a reload.
        switch (successCode) {
            case onViewPlace:
                // Loads the active home's image as a bitmap straight into the header. Unlike
                // setActivatedItem, this path does not check that the file exists first.
                String path = placeGroups.get(activatedItem).getImage();
                if (path != null) {
                    Glide.with(mContext)
                            .load(path)
                            .asBitmap()
                            .dontAnimate()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    viewHolder.homeImage.setImageBitmap(resource);
                                }

                            });
                    Log.v("glide", path);
                } else {
                    // With no path and the flag off, the current header image is left unchanged
                    // here, whereas setActivatedItem clears it.
                    if (BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                        Glide.with(mContext)
                                .load("")
                                .centerCrop()
                                .placeholder(backgroundResId)
                                .dontAnimate()
                                .into(this.viewHolder.homeImage);
                    }
                }
                break;
            case onListPlace:
                // A successful listing ends any progress spinner that an earlier failure put up.
                hideProgressDialog();
                if (placeGroups == null)
                    placeGroups = new ArrayList<>();
                placeGroups = quavonexAPI.getPlaceGroups();
                //Reset activatedItem to zero if it is out of range
                if (placeGroups != null && placeGroups.size() > activatedItem) {
                    this.viewHolder.homeText.setText(placeGroups.get(activatedItem).getName());
                } else {
                    // For example, if the shown home was at index 3 and a deletion leaves three
                    // homes, the index falls back to 0. setActivatedItem below then sets the
                    // header name.
                    activatedItem = 0;
                }

                if (placeGroups != null && !placeGroups.isEmpty()) {
                    viewHolder.homeTextLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no homes, the header is hidden, the add prompt offers to add a home,
                    // and any rooms left from a previous home are cleared from the grid.
                    viewHolder.homeText.setText("");
                    viewHolder.addLayout.setVisibility(View.VISIBLE);
                    viewHolder.addLayout_text.setText(R.string.home_addHome_add);
                    viewHolder.recyclerView.setVisibility(View.GONE);
                    Log.v("placeGroups", "null");
                    if (room_list != null)
                        room_list.clear();
                    if (roomListAdapter != null)
                        roomListAdapter.notifyDataSetChanged();
                    viewHolder.homeTextLayout.setVisibility(View.INVISIBLE);
                }
                // Requests the rooms of the active home. This does nothing when placeGroups is
                // null or empty.
                setActivatedItem(activatedItem);
                break;
            case onListRoom:
                hideProgressDialog();
                // Copies the rooms into the shared list in place. An empty result shows the
                // add-room prompt instead of the grid.
                room_list.clear();
                room_list.addAll(quavonexAPI.getRooms());
                if (room_list != null && room_list.size() == 0) {
                    viewHolder.addLayout.setVisibility(View.VISIBLE);
                    viewHolder.addLayout_text.setText(R.string.room_addRoom_add);
                    viewHolder.recyclerView.setVisibility(View.GONE);
                } else {
                    viewHolder.addLayout.setVisibility(View.GONE);
                    viewHolder.recyclerView.setVisibility(View.VISIBLE);
                }
                // Needed because the adapter's list was changed directly rather than through the
                // adapter.
                roomListAdapter.notifyDataSetChanged();
                break;
            case onUpdateRoomOrder:
                Log.v("onUpdateRoomOrder", "onUpdateRoomOrder");
                // The order was saved on the server, so leave edit mode.
                normalMode();
                break;
            case onDeleteRoom:
                // Reloads the current home's rooms so that deleted rooms drop out of the grid.
                quavonexAPI.listPlaceGroupRoom(placeGroups.get(activatedItem).getId());
                break;
        }
    }

    /**
     * Every failure code puts up the spinner, and only a later successful home or room listing
     * dismisses it.
     */
    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {
        showProgressDialog();
    }

    private void hideProgressDialog() {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    /**
     * Replaces the dialog still showing, if any, so repeated failures keep one spinner that the
     * next successful load hides. It can be cancelled with back but not by touching outside.
     */
    private void showProgressDialog() {
        hideProgressDialog();
        myProgressDialog = new MyProgressDialog(mContext);
        myProgressDialog.show();
        myProgressDialog.setProgressBarVisibility(View.VISIBLE);
        myProgressDialog.changeDialogTitle("");
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.setCancelable(true);
    }

    /**
     * Stores the index even when it is out of range, but only an in-range index triggers the room
     * request, the name update and the image load.
     */
    public void setActivatedItem(int _activatedItem) {
        activatedItem = _activatedItem;

        if (placeGroups != null && placeGroups.size() > 0) {
            if (placeGroups.size() > activatedItem) {
                quavonexAPI.listPlaceGroupRoom(placeGroups.get(activatedItem).getId());
                this.viewHolder.homeText.setText(placeGroups.get(activatedItem).getName());
                {
                    String path = placeGroups.get(activatedItem).getImage();
                    if (path != null) {
                        // The path is treated as a local file here. A missing or empty file falls
                        // back to the placeholder when the build flag is set, and otherwise clears
                        // the image.
                        File file= new File(path);
                        if (file.exists()&&file.length()!=0) {
                            Glide.with(mContext)
                                    .load(path)
                                    .asBitmap()
                                    .dontAnimate()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            viewHolder.homeImage.setImageBitmap(resource);
                                        }

                                    });
                            Log.v("glide", path);
                        } else {
                            if (BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                                Glide.with(mContext)
                                        .load("")
                                        .centerCrop()
                                        .placeholder(backgroundResId)
                                        .dontAnimate()
                                        .into(viewHolder.homeImage);
                            } else {
                                viewHolder.homeImage.setImageDrawable(null);
                            }
                        }
                    } else {
                        if (BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                            Glide.with(mContext)
                                    .load("")
                                    .centerCrop()
                                    .placeholder(backgroundResId)
                                    .dontAnimate()
                                    .into(viewHolder.homeImage);
                        } else {
                            viewHolder.homeImage.setImageDrawable(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Caches the header and grid views once, so click handlers and callbacks can reach them
     * without looking them up again.
     */
    private class ViewHolder {
        ImageView settingBtn, addBtn, homeImage;
        LinearLayout addLayout, homeTextLayout;
        TextView addLayout_text, textBtn, homeText;
        RecyclerView recyclerView;
    }

    /**
     * Removing any pending copy before posting again keeps a single refresh queued. It repeats
     * every 30000 ms, that is 30 seconds, until onPause removes it.
     */
    Runnable refreshHomeRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (handler != null) {
                handler.removeCallbacks(refreshHomeRunnable);
                handler.postDelayed(refreshHomeRunnable, 30000);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (Common.AppID) {
            case "112":
            case "115":
                backgroundResId = R.drawable.home_background;
                break;
            default:
                backgroundResId = R.drawable.device_background;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room, container, false);
        // The activity context, used later for Glide, the dialogs and the bottom sheet.
        mContext = getActivity();
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        fragmentManager = getFragmentManager();

        // Every API result is delivered to this fragment's onSuccess and onFail.
        quavonexAPI = new QuavonexAPI(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewHolder == null)
            viewHolder = new ViewHolder();

       // Registers this fragment as the current fragment of MenuActivity.
       MenuActivity.getInstance().currentFrag = this;
        // Views must be looked up before listeners and the grid are set up, because both read from
        // viewHolder.
        initRoomsLayout();
        initListener();
        initRecyclerView();
        switch (Common.AppID) {
            case "112":
            case "115":
                backgroundResId = R.drawable.home_background;
                break;
            default:
                backgroundResId = R.drawable.device_background;
                break;
        }
    }

    private void initListener() {
        viewHolder.homeText.setOnClickListener(this);
        viewHolder.addBtn.setOnClickListener(this);
        viewHolder.addLayout.setOnClickListener(this);
        viewHolder.textBtn.setOnClickListener(this);
        viewHolder.settingBtn.setOnClickListener(this);
    }

    private void initRoomsLayout() {
        // Each view is found through the activity rather than through the inflated view passed to
        // onViewCreated.
        viewHolder.homeText = (TextView) getActivity().findViewById(
                R.id.fragment_room_homeText);

        viewHolder.addBtn = (ImageView) getActivity().findViewById(
                R.id.fragment_room_addBtn);
        viewHolder.homeImage = (ImageView) getActivity().findViewById(
                R.id.fragment_room_background_image);
        viewHolder.addLayout = (LinearLayout) getActivity().findViewById(
                R.id.fragment_room_add_layout);
        viewHolder.addLayout_text = (TextView) getActivity().findViewById(
                R.id.fragment_room_add_layout_text);
        viewHolder.textBtn = (TextView) getActivity().findViewById(
                R.id.fragment_room_textBtn);
        viewHolder.settingBtn = (ImageView) getActivity().findViewById(
                R.id.fragment_room_settingBtn);
        viewHolder.recyclerView = (RecyclerView) getActivity().findViewById(
                R.id.fragment_room_recyclerView);
        viewHolder.homeTextLayout = (LinearLayout) getActivity().findViewById(
                R.id.fragment_room_homeText_layout);
        // Gives the settings and add buttons a transparent gray touch effect.
        UIListeners.setBtnOnTouch(mContext, R.color.transparent_gray, viewHolder.settingBtn, viewHolder.addBtn);

    }

    private void initRecyclerView() {
        RecyclerView recyclerView = this.viewHolder.recyclerView;
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setHorizontalScrollBarEnabled(false);
        // Binds the adapter to room_list and passes this fragment as the listener that starts
        // drags.
        roomListAdapter = new RoomListAdapter(getContext(), room_list, this);

        // Rooms are laid out two per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        if (roomListAdapter != null) {
            // The callback wraps the adapter so that dragging reorders rooms. onStartDrag hands
            // each drag request to this helper.
            mItemTouchHelper = new SimpleItemTouchHelperCallback(roomListAdapter);
            itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.setAdapter(roomListAdapter);
        }
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turns off change animations so that item updates redraw without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            Log.v("SimpleItemAnimator", "setSupportsChangeAnimations");
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Takes no arguments; the homes and rooms are loaded after the view is created.
     */
    public static RoomFragment newInstance() {
        RoomFragment f = new RoomFragment();

        return f;
    }

    @Override
    public void editMode() {
        super.editMode();
        // The adapter must already exist, so this only works after onViewCreated.
        roomListAdapter.setEdit(true);
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        // In edit or delete mode, back only returns to normal mode. Otherwise it finishes the
        // hosting activity.
        if (isEditing || isDeleting)
            normalMode();
        else
            getActivity().finish();
    }

    @Override
    public void normalMode() {
        super.normalMode();
        roomListAdapter.normalMode();
        roomListAdapter.notifyDataSetChanged();
        viewHolder.settingBtn.setVisibility(View.VISIBLE);
        viewHolder.addBtn.setVisibility(View.VISIBLE);
        viewHolder.textBtn.setVisibility(View.GONE);
        viewHolder.homeText.setClickable(true);
        isEditing = false;
        isDeleting = false;
    }

    /**
     * Holds the drag callback that is created alongside itemTouchHelper in initRecyclerView.
     */
    SimpleItemTouchHelperCallback mItemTouchHelper;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a room is pressed for dragging, so the drag runs through the
        // helper attached to the grid.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        // Zero means no custom animation, so the default is used. Otherwise the given resource is
        // loaded and given an empty listener.
        if (nextAnim == 0)
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        else {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return anim;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_room_addBtn:
                // With no homes, the add button opens home settings. Otherwise it adds a room to
                // the active home, with isEdit false.
                if (placeGroups == null || placeGroups.size() <= 0) {
                    Intent intent = new Intent(getActivity(), HomeSettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AddRoomActivity.class);
                    intent.putExtra("group_id", placeGroups.get(activatedItem).getId());
                    intent.putExtra("isEdit", false);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_room_add_layout:
                // The add prompt has the same split, but with no homes it opens AddHomeActivity,
                // and for a room it sends only group_id.
                if (placeGroups == null || placeGroups.size() <= 0) {
                    Intent intent = new Intent(getActivity(), AddHomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AddRoomActivity.class);
                    intent.putExtra("group_id", placeGroups.get(activatedItem).getId());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_room_homeText:
                // Opens the home picker over R.id.container on the back stack, given the homes and
                // the current index when they are loaded.
                HomeListBubbleFragment homeListBubbleFragment = new HomeListBubbleFragment();
                if (placeGroups != null)
                    homeListBubbleFragment.setHomeList(placeGroups, activatedItem);
                fragmentManager.beginTransaction().add(R.id.container, homeListBubbleFragment).addToBackStack(homeListBubbleFragment.getClass()
                        .toString()).commit();
                break;
            case R.id.fragment_room_settingBtn:
                // The settings sheet opens only when the grid has rooms.
                if (roomListAdapter.getItemCount() != 0) {
                    mBottomSheetDialog = new BottomSheetDialog(mContext);

                    final View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
                    sheetView.findViewById(R.id.bottom_sheet_editOrder_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the count again, because the periodic refresh can refill the
                            // list while the sheet is open.
                            if (roomListAdapter.getItemCount() == 0) {
                                mBottomSheetDialog.dismiss();
                            } else {
                                roomListAdapter.setEdit(true);
                                isEditing = true;
                                isDeleting = false;
                                mBottomSheetDialog.dismiss();

                                // Clears the selection flags in the API and on every room, so the
                                // mode starts with nothing selected.
                                quavonexAPI.clearPlaceGroupRoomFlag();
                                for (PlaceGroupRoom room : room_list) {
                                    room.setSelected(false);
                                }
                                // Swaps the settings and add buttons for a Done button and blocks
                                // switching homes while the order is being edited.
                                viewHolder.settingBtn.setVisibility(View.GONE);
                                viewHolder.textBtn.setVisibility(View.VISIBLE);
                                viewHolder.textBtn.setText(R.string.Done);
                                viewHolder.homeText.setClickable(false);
                                viewHolder.addBtn.setVisibility(View.GONE);
                            }
                        }
                    });
                    sheetView.findViewById(R.id.bottom_sheet_deleteDevice_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (roomListAdapter.getItemCount() == 0) {
                                mBottomSheetDialog.dismiss();
                            } else {
                                // Delete mode changes the buttons in the same way, labelled
                                // Delete, and keeps home switching blocked.
                                roomListAdapter.setDelete(true);
                                isEditing = false;
                                isDeleting = true;
                                mBottomSheetDialog.dismiss();
                                quavonexAPI.clearPlaceGroupRoomFlag();
                                for (PlaceGroupRoom room : room_list) {
                                    room.setSelected(false);
                                }
                                viewHolder.settingBtn.setVisibility(View.GONE);
                                viewHolder.textBtn.setVisibility(View.VISIBLE);
                                viewHolder.addBtn.setVisibility(View.GONE);
                                viewHolder.textBtn.setText(R.string.Delete);
                                viewHolder.homeText.setClickable(false);
                            }
                        }
                    });


                    // Room sharing is not offered, so that row is hidden.
                    sheetView.findViewById(R.id.bottom_sheet_shareDevice_ll).setVisibility(View.GONE);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.show();
                }
                break;
            case R.id.fragment_room_textBtn:
                if (isEditing) {
                    // Sends the adapter's current order for the active home. Normal mode returns
                    // only when onUpdateRoomOrder succeeds; a failure leaves edit mode on with the
                    // spinner.
                    quavonexAPI.updatePlaceGroupRoomOrder(placeGroups.get(activatedItem).getId(), roomListAdapter.getRooms());
                }
                if (isDeleting) {
                    // Nothing happens unless at least one room is selected. The dialog gets the
                    // active home's ID and the selected rooms, and its onDelete callback ends
                    // delete mode.
                    if (roomListAdapter.getSelectedRooms().size() > 0) {
                        DeleteDialog deleteDialog = new DeleteDialog(mContext, placeGroups.get(activatedItem).getId(), "", DeleteDialog.DELETE_TYPE.PlaceGroupRoom, new DeleteDialog.DialogInterface() {
                            @Override
                            public void onDelete() {
                                refresh();
                                normalMode();
                            }
                        });
                        deleteDialog.setRoomIds(roomListAdapter.getSelectedRooms());
                        deleteDialog.show();
                    }
                }
                break;
        }
    }

    public void refresh() {
        // Lists the homes, and that result goes on to list the active home's rooms. It is skipped
        // during edit or delete mode and before any API exists.
        if (!isEditing && !isDeleting && quavonexAPI != null) {
            quavonexAPI.listPlaceGroup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("RoomFragment", "onResume");
        try {
            // A NullPointerException from normalMode is caught and printed, so resuming still goes
            // on to schedule the refresh.
            normalMode();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(refreshHomeRunnable);
        // Posting with no delay runs a refresh at once, and the runnable then reschedules itself
        // every 30 seconds.
        handler.post(refreshHomeRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic refresh while the fragment is not in the foreground.
        if (handler != null)
            handler.removeCallbacks(refreshHomeRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
