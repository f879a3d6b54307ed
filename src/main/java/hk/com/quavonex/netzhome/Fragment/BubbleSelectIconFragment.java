/*
 * Inflates a dimmed bubble holding a four-column grid of icons, whose adapter comes from the
 * overridable createAdapter. The picker closes itself by popping its back-stack entry. Subclasses
 * swap only the adapter. The layout, the dismiss handling and the back-stack name, which is
 * derived from the runtime class, are shared.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.quavonex.netzhome.Adapter.RecyclerAdapter_roomIcon;
import hk.com.quavonex.netzhome.R;

/**
 * Room icon picker shown over android.R.id.content by AddRoomActivity and RoomDetailActivity,
 * which add it to the back stack under BubbleSelectIconFragment.class.toString(). A tap on an
 * icon is handled by RecyclerAdapter_roomIcon, which calls the host's setIcon(int) and pops this
 * entry; the dimmed backdrop and the cancel button only pop it.
 */
public class BubbleSelectIconFragment extends Fragment {
    private static final int COLUMNS = 4;

    /**
     * The public no-argument constructor lets the framework re-create the fragment by reflection,
     * e.g. after a configuration change.
     */
    public BubbleSelectIconFragment() {
    }

    /**
     * The grid adapter. It is built with the host activity, since it checks the host's type to
     * deliver the chosen icon.
     */
    protected RecyclerView.Adapter createAdapter() {
        return new RecyclerAdapter_roomIcon(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bubble_select_icon, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.bubble_select_icon_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        recyclerView.setAdapter(createAdapter());

        // One listener serves both the backdrop and the cancel button, so either closes the picker
        // without choosing an icon.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };
        view.findViewById(R.id.bubble_select_icon_background).setOnClickListener(dismiss);
        view.findViewById(R.id.bubble_select_icon_cancel).setOnClickListener(dismiss);
        return view;
    }

    /** Pops the back-stack entry the hosts add this picker under: its class's toString(). */
    private void close() {
        // Once the fragment is detached, getActivity() is null and a late tap does nothing.
        // getClass() names the subclass when one is shown, and POP_BACK_STACK_INCLUSIVE removes
        // that named entry itself as well as any above it.
        if (getActivity() != null) {
            getActivity().getFragmentManager().popBackStack(getClass().toString(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
