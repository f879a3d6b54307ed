/*
 * Shows the place groups as a list over a dimmed overlay, and closes itself by popping the back
 * stack once a choice is made. The host calls setHomeList with the groups and the active index,
 * which the adapter built in onCreateView takes at creation. Tapping a group marks it active and
 * passes the index to the RoomFragment registered under that class's name. Tapping the row after
 * the last group opens HomeSettingActivity, and tapping the overlay just closes.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import hk.com.quavonex.netzhome.Activity.HomeSettingActivity;
import hk.com.quavonex.netzhome.Adapter.HomeListAdapter;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class HomeListBubbleFragment extends Fragment{
    ListView listView;
    HomeListAdapter homeListAdapter;
    ArrayList<PlaceGroup> arrayList = new ArrayList<>();
    Context mContext;
    int activatedItem;
    public HomeListBubbleFragment(){

    }

    /**
     * Clears and refills the existing list instead of assigning a new one, so the field still
     * holds the instance given to the adapter in onCreateView. The index is only stored for the
     * next adapter creation; an adapter that already exists is just told the data changed.
     */
    public  void setHomeList(ArrayList<PlaceGroup> _homelist,int _activatedItem){
        if(arrayList!=null) {
            arrayList.clear();
        } else {
            arrayList = new ArrayList<>();
        }
        arrayList.addAll(_homelist);
        if(homeListAdapter !=null){
            homeListAdapter.notifyDataSetChanged();
        }
        activatedItem = _activatedItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_bubble_homelist, container, false);
        listView = (ListView) view.findViewById(R.id.bubble_bottom);
        homeListAdapter = new HomeListAdapter(getActivity(),R.layout.bubble_homelist_listitem_cell,arrayList,activatedItem);
        homeListAdapter.notifyDataSetChanged();
        listView.setAdapter(homeListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to size-1 are groups, so a position equal to the size is the row
                // after the last one; with 3 groups, position 3 opens settings.
                if(position == arrayList.size()){
                    Log.v("position",""+arrayList.size());
                    Intent intent = new Intent(mContext , HomeSettingActivity.class);
                    mContext.startActivity(intent);
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } else {
                    // If any step here throws, such as a null result when no RoomFragment has that
                    // tag, the error is printed and the pop below is skipped, so the bubble stays
                    // open.
                    try {
                        homeListAdapter.setActivedItem(position);
                        homeListAdapter.notifyDataSetChanged();
                        ((RoomFragment) getFragmentManager().findFragmentByTag(RoomFragment.class.toString())).setActivatedItem(position);
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        final ImageView colorOverlay = (ImageView) view.findViewById(R.id.bubble_background_behind);
        // The 0x99 alpha over black gives a see-through dark backdrop behind the list.
        colorOverlay.setBackgroundColor(Color.parseColor("#99000000"));
        colorOverlay.setOnClickListener(null);
        colorOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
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
}
