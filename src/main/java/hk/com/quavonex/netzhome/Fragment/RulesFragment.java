/*
 * Shows the user's rules in a vertical list and lets the user reorder or bulk-delete them. The
 * list is first filled from the rules RetrofitAPI already holds, then replaced by a fresh listRule
 * reply once the view exists. The two flags isEditing and isDeleting record which mode the bottom
 * sheet opened, and they decide what the back key and refresh do. normalMode clears both flags and
 * restores the toolbar. The done button hands the adapter's selected items to a DeleteDialog,
 * which reloads the list and leaves the mode when a delete completes.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Activity.CreateRuleActivity;
import hk.com.quavonex.netzhome.Adapter.RulesListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Rule;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.DeleteDialog;

import java.util.ArrayList;

public class RulesFragment extends Tag_fragment_base implements RulesListAdapter.OnStartDragListener, View.OnClickListener {

    Context mContext;
    ViewHolder viewHolder;
    ArrayList<Rule> rules = new ArrayList<>();
    RulesListAdapter ifThenAdapter;
    BottomSheetDialog mBottomSheetDialog;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    ItemTouchHelper itemTouchHelper;
    /**
     * Mode flags. The bottom-sheet handlers set at most one of them to true, and normalMode clears
     * both. While either is set, refresh does not reload, so the list cannot change under a
     * selection.
     */
    boolean isEditing, isDeleting;

    @Override
    public void onBackPress() {
        super.onBackPress();
        // The back key first leaves an active mode and only closes the host activity when the list
        // is already in normal mode.
        if (isEditing || isDeleting){
            normalMode();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void normalMode() {
        // Relies on ifThenAdapter, which is created only on the first refreshView call, so it
        // assumes the list has been loaded at least once.
        super.normalMode();
        ifThenAdapter.normalMode();
        ifThenAdapter.notifyDataSetChanged();
        viewHolder.editBtn.setVisibility(View.VISIBLE);
        viewHolder.addBtn.setVisibility(View.VISIBLE);
        viewHolder.doneBtn.setVisibility(View.GONE);
        isEditing = false;
        isDeleting = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        viewHolder = new ViewHolder();
        View v = inflater.inflate(R.layout.fragment_rules, container, false);
        viewHolder.recyclerView = (RecyclerView) v.findViewById(R.id.if_then_recyclerView);
        viewHolder.addBtn = (AppCompatImageButton) v.findViewById(R.id.action_bar_addBtn);
        viewHolder.doneBtn = (TextView) v.findViewById(R.id.action_bar_done_textView);
        viewHolder.editBtn = (AppCompatImageButton) v.findViewById(R.id.action_bar_editBtn);
        viewHolder.add_layout = (LinearLayout) v.findViewById(R.id.fragment_rule_add_layout);

        viewHolder.addBtn.setOnClickListener(this);
        viewHolder.doneBtn.setOnClickListener(this);
        viewHolder.editBtn.setOnClickListener(this);
        viewHolder.add_layout.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        viewHolder.recyclerView.setLayoutManager(linearLayoutManager);

        // Seeds the list from the rules RetrofitAPI returns here, so something can show before the
        // network reply from getRules arrives.
        if (RetrofitAPI.getRules() != null && rules!=null) {
            rules.clear();
            rules.addAll(RetrofitAPI.getRules());
            refreshView();
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so viewHolder is set by the time the callback's refreshView
        // touches the views.
        getRules();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        //set Dragging
        itemTouchHelper.startDrag(viewHolder);
    }

    private void getRules() {
        RetrofitAPI.listRule(new RetrofitAPI.RetrofitCallback<ArrayList<Rule>>() {
            @Override
            public void onSuccess(ArrayList<Rule> result) {
                Log.v("result", result.toString());
                // Clearing and refilling the same list keeps the reference the adapter holds
                // valid, so a notifyDataSetChanged is enough to show the new rules.
                rules.clear();
                rules.addAll(result);
                refreshView();
            }

            @Override
            public void onFail(String code) {

            }

        });
    }

    private void refreshView() {
        // The adapter, stable ids and drag helper are built only once, on the first call. Later
        // calls just notify the existing adapter because it already wraps the same rules list.
        if (viewHolder.recyclerView.getAdapter() == null) {
            ifThenAdapter = new RulesListAdapter(mContext, rules, this);
            ifThenAdapter.setHasStableIds(true);
            viewHolder.recyclerView.setAdapter(ifThenAdapter);
            mItemTouchHelper = new SimpleItemTouchHelperCallback(ifThenAdapter);
            // Wraps the adapter in the drag callback so onStartDrag can start item drags through
            // itemTouchHelper.
            itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(mItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);
        }else {
            ifThenAdapter.notifyDataSetChanged();
        }

        // Swaps the list for the empty-state layout. With 0 rules the RecyclerView is GONE and
        // add_layout is VISIBLE; with 3 rules it is the other way round.
        viewHolder.recyclerView.setVisibility(rules.size()==0? View.GONE : View.VISIBLE);
        viewHolder.add_layout.setVisibility(rules.size()==0? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar add button and the empty-state layout both open CreateRuleActivity.
            case R.id.action_bar_addBtn:
            case R.id.fragment_rule_add_layout:
                Intent intent = new Intent(getActivity(),CreateRuleActivity.class);
                startActivity(intent);
                break;
            case R.id.action_bar_done_textView:
                // The done button always builds the delete dialog from the adapter's current
                // selection. A completed delete reloads the rules and then resets the toolbar and
                // flags.
                DeleteDialog deleteDialog = new DeleteDialog(mContext, ifThenAdapter.getSelectedItems(), DeleteDialog.DELETE_TYPE.Rule, new DeleteDialog.DialogInterface() {
                    @Override
                    public void onDelete() {
                        getRules();
                        normalMode();
                    }
                });
                deleteDialog.show();
                break;
            case R.id.action_bar_editBtn:
                mBottomSheetDialog = new BottomSheetDialog(mContext);
                View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
                sheetView.findViewById(R.id.bottom_sheet_editOrder_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With no rules there is nothing to reorder, so the sheet just closes and
                        // no mode is entered.
                        if (ifThenAdapter.getItemCount() == 0) {
                            mBottomSheetDialog.dismiss();
                        } else {
                            ifThenAdapter.setEdit(true);
                            isEditing = true;
                            isDeleting = false;
                            mBottomSheetDialog.dismiss();
                            viewHolder.editBtn.setVisibility(View.GONE);
                            viewHolder.doneBtn.setVisibility(View.VISIBLE);
                            viewHolder.doneBtn.setText(R.string.Done);
                            viewHolder.addBtn.setVisibility(View.GONE);
                        }
                    }
                });
                sheetView.findViewById(R.id.bottom_sheet_deleteDevice_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete mode is only entered when there is at least one rule to select.
                        if (ifThenAdapter.getItemCount() == 0) {
                            mBottomSheetDialog.dismiss();
                        } else {
                            //enter select status
                            ifThenAdapter.setDelete(true);
                            isEditing = false;
                            isDeleting = true;
                            mBottomSheetDialog.dismiss();
                            //button display as it should
                            viewHolder.editBtn.setVisibility(View.GONE);
                            viewHolder.doneBtn.setVisibility(View.VISIBLE);
                            viewHolder.addBtn.setVisibility(View.GONE);

                            viewHolder.doneBtn.setText(R.string.Delete);
                        }
                    }
                });
                // The share and edit-order rows of the shared sheet layout are hidden here.
                sheetView.findViewById(R.id.bottom_sheet_shareDevice_ll).setVisibility(View.GONE);
                sheetView.findViewById(R.id.bottom_sheet_editOrder_ll).setVisibility(View.GONE);

                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();
                break;
        }
    }

    /**
     * Public reload hook. It does nothing while a mode is active, so an outside refresh cannot
     * reset a selection in progress.
     */
    public void refresh(){
        if (!isDeleting && !isEditing) {
            getRules();
        }
    }

    /**
     * Caches the views found in onCreateView so the mode and refresh code can reach them without
     * repeated lookups.
     */
    private class ViewHolder {

        AppCompatImageButton addBtn,editBtn;
        TextView doneBtn;
        LinearLayout add_layout, linearLayout;
        RecyclerView recyclerView;
    }


}
