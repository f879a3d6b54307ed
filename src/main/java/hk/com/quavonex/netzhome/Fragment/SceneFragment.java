/*
 * Shows the user's scenes in a two-column grid and lets the user reorder, delete or edit them. The
 * fragment is the callback for its QuavonexAPI. refresh calls listScene, and a successful reply
 * reaches onSuccess, which copies getSceneList into the adapter's list through updateViews. A
 * bottom sheet opens one of three modes, each tracked by a flag, and textBtn ends the mode.
 * Depending on the mode, textBtn sends the new order or opens a delete dialog before calling
 * normalMode. normalMode leaves a mode only when the static quitEditMode flag has been set just
 * before, and it always resets that flag afterwards. The greeting text is built from stored
 * preferences and the app id.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.UIListeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Activity.CreateSceneActivity;
import hk.com.quavonex.netzhome.Adapter.SceneListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SceneFragment extends Tag_fragment_base implements QuavonexAPI.Callback, SceneListAdapter.OnStartDragListener, View.OnClickListener {

    Context mContext;
    ViewHolder viewHolder;
    SceneListAdapter sceneListAdapter;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Mode flags. Each bottom-sheet handler sets exactly one of them to true, and updateBtns shows
     * textBtn instead of the add and edit buttons while any of them is set.
     */
    boolean isDragging, isDeleting,isEditing;
    RecyclerView.LayoutManager layoutManager;
    ItemTouchHelper itemTouchHelper;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    /**
     * One-shot request for normalMode to leave the current mode. It is static, so every instance
     * shares it.
     */
    public static boolean quitEditMode;

    /**
     * Static, so each onCreate replaces the API object for all instances. refresh checks it for
     * null before using it.
     */
    private static QuavonexAPI quavonexAPI;

    private ArrayList<Scene> scenes;
    /**
     * Gates refresh. onCreate sets it to true for every app id.
     */
    boolean isOpenScene = true;
    private void updateBtns() {
        if (isDragging || isDeleting || isEditing) {
            viewHolder.editBtn.setVisibility(View.GONE);
            viewHolder.textBtn.setVisibility(View.VISIBLE);
            viewHolder.addBtn.setVisibility(View.GONE);
        }else {
            viewHolder.editBtn.setVisibility(View.VISIBLE);
            viewHolder.textBtn.setVisibility(View.GONE);
            viewHolder.addBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void normalMode() {
        super.normalMode();
        // Without quitEditMode set, this call only syncs the buttons with the flags, so a mode
        // survives calls such as the one in onResume.
        if (quitEditMode) {
            sceneListAdapter.normalMode();
            sceneListAdapter.notifyDataSetChanged();
            isDragging = false;
            isDeleting = false;
            isEditing = false;
        }
        // Cleared on every call, so the next normalMode call again keeps the current mode unless
        // the flag is set first.
        quitEditMode = false;
        updateBtns();
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        if (isDragging || isDeleting||isEditing){
            quitEditMode = true;
            normalMode();
        }else {
            getActivity().finish();
        }

    }


    public static SceneFragment newInstance() {
        SceneFragment fragment = new SceneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        switch (successCode) {
            // The scene list has arrived in the API, so it is copied into the list the adapter
            // shows.
            case onListScene:
                Log.v("quavonexAPI", "onListScene");
                updateViews();
                break;
            case onUpdateSceneOrder:
                // After saving an order, the list is fetched again. refresh skips the fetch if a
                // drag or delete mode is active at that moment.
                refresh();
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject jsonObject) {

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {
        switch (failCode) {
            case onListScene:
                // Only a failed scene listing shows a toast. Other failures pass silently.
                Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Every app id takes the default branch, so isOpenScene is always true here.
        switch (Common.AppID) {
            default:
                isOpenScene = true;
                break;
        }

        quavonexAPI = new QuavonexAPI(this);
        if (scenes == null)
            scenes = new ArrayList<>();
        // Replaces the empty list created just above with the API's scene list. The adapter is
        // then built on that reference, which updateViews refills in place.
        scenes = quavonexAPI.getSceneList();

        sceneListAdapter = new SceneListAdapter(mContext, scenes, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        // An existing holder is reused when the view is inflated again, and its fields are
        // overwritten with the new views.
        if (viewHolder == null)
            viewHolder = new ViewHolder();

        viewHolder.nickName = (TextView) view.findViewById(R.id.fragment_scene_username);
        viewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.fragment_scene_recyclerView);
        viewHolder.addBtn = (ImageView) view.findViewById(R.id.fragment_scene_addBtn);
        viewHolder.editBtn = (ImageView) view.findViewById(R.id.fragment_scene_settingBtn);
        viewHolder.textBtn = (TextView) view.findViewById(R.id.fragment_scene_textBtn);
        viewHolder.shader = (LinearLayout) view.findViewById(R.id.fragment_scene_shader);
        viewHolder.button_ll = (LinearLayout) view.findViewById(R.id.fragment_scene_button_ll);
        viewHolder.fragment_scene_add_layout = (LinearLayout) view.findViewById(R.id.fragment_scene_add_layout);

        // The grid is only configured when the layout contains the RecyclerView.
        if (viewHolder.recyclerView != null)
            setRecyclerView();

    }

    private void initListener() {
        if (viewHolder.addBtn != null)
            viewHolder.addBtn.setOnClickListener(this);
        if (viewHolder.editBtn != null)
            viewHolder.editBtn.setOnClickListener(this);
        if (viewHolder.textBtn != null)
            viewHolder.textBtn.setOnClickListener(this);
        if (viewHolder.fragment_scene_add_layout!=null)
            viewHolder.fragment_scene_add_layout.setOnClickListener(this);
        // Gives the add and edit buttons the gray pressed-state feedback.
        UIListeners.setBtnOnTouch(mContext, R.color.transparent_gray, viewHolder.addBtn, viewHolder.editBtn);

    }

    private void setUserName() {
        // Any exception in building the greeting is printed and the label stays unchanged.
        try {
            String displayText = "";
            String nickName = SPUtils.getString(mContext, "NICKNAME");
            // Without a usable nickname the user name is shown instead; the greeting depends on the app id
            if (viewHolder.nickName == null || nickName.isEmpty() || nickName.equals("null")) {
                switch (Common.AppID) {
                    case "112":
                        nickName = SPUtils.getString(mContext, "USERNAME");
                        break;
                    case "200":
                        nickName = "";
                        break;
                    default:
                        nickName = getResources().getString(R.string.welcome_hi) + " " + SPUtils.getString(mContext, "USERNAME");
                        break;
                }
                displayText = nickName;
            } else {
                // A stored nickname is formatted the same way per app id as the fallback. For
                // example, with nickname N, app id "112" shows N, "200" shows an empty label, and
                // any other id shows the welcome_hi string, a space and N.
                switch (Common.AppID) {
                    case "112":
                        nickName = SPUtils.getString(mContext, "NICKNAME");
                        break;
                    case "200":
                        nickName = "";
                        break;
                    default:
                        nickName = getResources().getString(R.string.welcome_hi) + " " + SPUtils.getString(mContext, "NICKNAME");
                        break;
                }
                displayText = nickName;

            }
            viewHolder.nickName.setText(displayText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRecyclerView() {
        viewHolder.recyclerView.setNestedScrollingEnabled(false);
        viewHolder.recyclerView.setVerticalScrollBarEnabled(false);
        viewHolder.recyclerView.setHorizontalScrollBarEnabled(false);
        // Two columns, scrolling vertically.
        layoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        viewHolder.recyclerView.setLayoutManager(layoutManager);
        viewHolder.recyclerView.setAdapter(sceneListAdapter);

        // Connects the adapter to ItemTouchHelper so onStartDrag can begin drags in reorder mode.
        mItemTouchHelper = new SimpleItemTouchHelperCallback(sceneListAdapter);
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(mItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);
        viewHolder.recyclerView.setAdapter(sceneListAdapter);

        RecyclerView.ItemAnimator animator = viewHolder.recyclerView.getItemAnimator();

        // Turning off change animations stops items from cross-fading each time
        // notifyDataSetChanged rebinds them.
        if (animator instanceof SimpleItemAnimator) {
            Log.v("SimpleItemAnimator", "setSupportsChangeAnimations");
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void updateViews() {
        // Refills the existing list so the adapter, which holds this same list, sees the new
        // scenes. A new list is created only when scenes is null.
        if (scenes != null) {
            scenes.clear();
        } else {
            scenes = new ArrayList<>();
        }
        scenes.addAll(quavonexAPI.getSceneList());
        Log.v("getSceneList", quavonexAPI.getSceneList().toString());
        sceneListAdapter.notifyDataSetChanged();
        // An empty result shows the create-scene placeholder instead of the grid. Each view is
        // null-checked because the layout may not contain it.
        if (scenes.size() == 0) {

            if (viewHolder.fragment_scene_add_layout != null)
                viewHolder.fragment_scene_add_layout.setVisibility(View.VISIBLE);
            if (viewHolder.recyclerView != null)
                viewHolder.recyclerView.setVisibility(View.GONE);
        } else {
            if (viewHolder.fragment_scene_add_layout != null)
                viewHolder.fragment_scene_add_layout.setVisibility(View.GONE);
            if (viewHolder.recyclerView != null)
                viewHolder.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        initView(view);
        initListener();
        setUserName();
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void refresh() {
        // Does not fetch while reordering or deleting, so pending order or selection changes are
        // not overwritten. Edit mode does not block the fetch.
        if (isOpenScene && quavonexAPI != null && !isDragging && !isDeleting) {
            quavonexAPI.listScene();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // normalMode runs first to bring the buttons in line with the flags. Then refresh reloads
        // the scenes, unless a drag or delete mode blocks it.
        normalMode();
        refresh();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        //set Dragging
        itemTouchHelper.startDrag(viewHolder);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The toolbar add button and the empty-state layout both open CreateSceneActivity.
            case R.id.fragment_scene_addBtn:
                Intent intent = new Intent(mContext, CreateSceneActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_scene_add_layout:
                Intent intent2 = new Intent(mContext, CreateSceneActivity.class);
                startActivity(intent2);
                break;
            case R.id.fragment_scene_settingBtn:
                // With no scenes the settings sheet is not shown at all.
                if (sceneListAdapter.getItemCount()==0){
                    break;
                }
                mBottomSheetDialog = new BottomSheetDialog(mContext);
                View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout_scene, null);

                sheetView.findViewById(R.id.bottom_sheet_editOrder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sceneListAdapter.getItemCount() == 0) {
                            mBottomSheetDialog.dismiss();
                        } else {
                            sceneListAdapter.setDragging(true);
                            isDragging = true;
                            isDeleting = false;
                            isEditing = false;
                            mBottomSheetDialog.dismiss();

                            // Each mode starts with no scene selected. The API's scene flags and
                            // each Scene's selected state are cleared before the buttons switch
                            // over.
                            quavonexAPI.clearSceneFlag();
                            for (Scene scene: scenes){
                                scene.setSelected(false);
                            }
                            updateBtns();
                            viewHolder.textBtn.setText(R.string.Done);
                        }
                    }
                });

                // Delete mode lets scenes be picked. textBtn then relabels to Delete and opens the
                // confirmation.
                sheetView.findViewById(R.id.bottom_sheet_deleteDevice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sceneListAdapter.getItemCount() == 0) {
                            mBottomSheetDialog.dismiss();
                        } else {
                            //enter select status
                            sceneListAdapter.setDelete(true);
                            isDragging = false;
                            isDeleting = true;
                            isEditing = false;
                            mBottomSheetDialog.dismiss();
                            //button display as it should

                            quavonexAPI.clearSceneFlag();
                            for (Scene scene: scenes){
                                scene.setSelected(false);
                            }
                            updateBtns();
                            viewHolder.textBtn.setText(R.string.Delete);
                        }
                    }
                });

                // Edit mode makes the adapter enter its edit state. textBtn shows Done and only
                // leaves the mode.
                sheetView.findViewById(R.id.bottom_sheet_editScene).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sceneListAdapter.getItemCount()==0){
                            mBottomSheetDialog.dismiss();
                        }else {
                            sceneListAdapter.setEdit(true);
                            isDragging = false;
                            isDeleting = false;
                            isEditing = true;
                            mBottomSheetDialog.dismiss();

                            quavonexAPI.clearSceneFlag();
                            for (Scene scene: scenes){
                                scene.setSelected(false);
                            }
                            updateBtns();
                            viewHolder.textBtn.setText(R.string.Done);
                        }
                    }
                });

                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();
                break;
            case R.id.fragment_scene_textBtn:
                // Finishing a reorder sends the adapter's current scene order, and the reply
                // arrives later through onSuccess(onUpdateSceneOrder).
                if (isDragging) {
                    Log.v("updateSceneOrder", sceneListAdapter.getScenes().toString());
                    quavonexAPI.updateSceneOrder(sceneListAdapter.getScenes());
                }
                // The adapter's selection decides whether the dialog opens at all, but the dialog
                // receives the selected scenes gathered from this fragment's list. A completed
                // delete reloads the scenes.
                if (isDeleting && sceneListAdapter.getSelectedScenes().size() > 0) {
                    DeleteDialog deleteDialog = new DeleteDialog(mContext,getSelectedScenes(), "", DeleteDialog.DELETE_TYPE.Scenes,
                            new DeleteDialog.DialogInterface() {
                                @Override
                                public void onDelete() {
                                    refresh();
                                }
                            });
                    deleteDialog.show();
                }
                // The mode is left right away, even while the delete dialog is still open.
                quitEditMode = true;
                normalMode();
                break;
        }
    }
    /**
     * Collects the scenes whose isSelected flag is set, in list order. It returns an empty list
     * when none are selected.
     */
    private ArrayList<Scene> getSelectedScenes() {
        ArrayList<Scene> temp = new ArrayList<>();
        for (Scene scene: scenes) {
            if (scene.isSelected){
                temp.add(scene);
            }
        }
        return temp;
    }

    /**
     * Public hook that rebuilds the greeting, for example after the stored nickname has changed.
     */
    public void updateNickName() {
        setUserName();
    }


    /**
     * Caches the views found in initView so the mode, greeting and list code can reach them.
     */
    private class ViewHolder {
        LinearLayout button_ll, comingSoon, shader,fragment_scene_add_layout;
        ImageView addBtn, editBtn;
        TextView nickName, textBtn;
        RecyclerView recyclerView;
    }


}
