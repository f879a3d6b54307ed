/*
 * Shows the rooms as a swipeable ViewPager of RoomPage fragments, with a TabLayout whose tabs
 * carry each room's type icon. refresh compares the room list from QuavonexAPI with the last list
 * it built pages for. When the two differ, it creates one new RoomPage per room. The adapter gives
 * each fragment instance its own id and reports every item as changed, so a data change makes the
 * pager drop its old pages and build the new ones. Tab icons are assigned again after every
 * adapter notification.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RoomPagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RoomPagerFragment extends Fragment implements QuavonexAPI.Callback{
    ViewPager viewPager;
    Context mContext;
    TabLayout tabLayout;

    /**
     * The last room list that pages were built from; refresh rebuilds only when the API returns a
     * list not equal to it.
     */
    ArrayList<PlaceGroupRoom> currentRooms;

    /**
     * Holds the pages built by refresh before they are added to the adapter.
     */
    ArrayList<RoomPage> roomPages;

    MyPageAdapter myPageAdapter;
    QuavonexAPI quavonexAPI;

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {

    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject json) {

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RoomPagerFragment.
     */
    public static RoomPagerFragment newInstance(String groupId) {
        RoomPagerFragment fragment = new RoomPagerFragment();
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    public RoomPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        currentRooms = new ArrayList<>();
        roomPages = new ArrayList<>();
        quavonexAPI = new QuavonexAPI(this);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        myPageAdapter = new MyPageAdapter(getChildFragmentManager());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so viewPager and tabLayout already exist when refresh uses
        // them.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_room_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_room_pager_viewPager);
        // setScaleX and setScaleY exist only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Maps the page offset to 1 at the centre and 0 one page away. Position 0
                    // gives scale 0.975, position ±1 gives 0.875 and position 0.5 gives 0.925, so
                    // neighbours look smaller.
                    final float normalizedposition = Math.abs(Math.abs(position) - 1);
                    Log.v("normalizedposition",""+normalizedposition);
                    page.setScaleX(normalizedposition / 10 + 0.875f);
                    page.setScaleY(normalizedposition / 10 + 0.875f);
                }
            });
        }
        // Keeps one page alive on each side, which the peeking neighbours need.
        viewPager.setOffscreenPageLimit(1);
        // Side padding with clipping turned off lets the neighbouring pages show at the edges; the
        // values are raw pixels.
        viewPager.setPadding(60, 40, 60, 40);
        viewPager.setClipToPadding(false);
        viewPager.setAdapter(myPageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The notify makes the TabLayout, once linked by setupWithViewPager, rebuild its
                // tabs from the adapter, which drops their icons, so they are set again below.
                viewPager.getAdapter().notifyDataSetChanged();
                if (tabLayout != null) {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        if (myPageAdapter.getIconResId(i) != 0) {
                            tabLayout.getTabAt(i).setIcon(myPageAdapter.getIconResId(i));
                        }

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void refresh(){
        try {
            // ArrayList.equals compares element by element through PlaceGroupRoom.equals, so the
            // pages are rebuilt only when the room list changed.
            if (!currentRooms.equals(quavonexAPI.getRooms())){
                // The outer class can clear the inner adapter's private list directly.
                myPageAdapter.fragments.clear();
                roomPages.clear();
                for (PlaceGroupRoom placeGroupRoom : quavonexAPI.getRooms()){
                    roomPages.add(RoomPage.newInstance(placeGroupRoom.getId(),placeGroupRoom.getGroupId()));
                }
                for (RoomPage roomPage : roomPages){
                    myPageAdapter.add(roomPage);
                }
                Log.v("refresh",roomPages.toString());
                Log.v("refresh",myPageAdapter.fragments.toString());
                currentRooms = quavonexAPI.getRooms();
            }

            // The adapter is normally set already in onCreateView; this branch covers the case
            // where it is not.
            if (viewPager.getAdapter() == null){
                viewPager.setAdapter(myPageAdapter);
            } else {
                viewPager.getAdapter().notifyDataSetChanged();
            }
            // Linking again recreates the tabs from the adapter's current pages.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.accent));

            // Rooms past the end of the API's list get 0 from getIconResId and keep no icon.
            for (int i = 0; i < tabLayout.getTabCount() ; i ++){
                if (myPageAdapter.getIconResId(i) != 0){
                    tabLayout.getTabAt(i).setIcon(myPageAdapter.getIconResId(i));
                }
            }

        }catch (Exception e){
            // Any exception, such as a non-numeric room type during the icon lookup, is only
            // logged, leaving the pager in whatever state it had reached.
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class MyPageAdapter extends FragmentPagerAdapter {

        /**
         * Order in this list is page order; getItem, getItemId and getCount all index into it.
         */
        private ArrayList<Fragment> fragments = new ArrayList<>();

        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        public void add(Tag_fragment_base fragment) {
            fragments.add(fragment);
        }

        public void delete(int position) {
            // Removes by object, after looking up the fragment at that position.
            fragments.remove(this.getItem(position));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags each stored fragment with this id, so a fresh id per
            // instance keeps it from reattaching an old page that held the same position.
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        private int getIconResId(int index) {
            // Reads the API's current room list, and an index past its end returns 0, which
            // callers treat as no icon.
            return quavonexAPI.getRooms().size() > index ? PlaceGroupRoom.getRoomIcon(Integer.parseInt(quavonexAPI.getRooms().get(index).getType())) : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes each notifyDataSetChanged destroy and
            // recreate all pages, which picks up the fragments that refresh put in the list.
            return PagerAdapter.POSITION_NONE;
        }

    }

}
