/*
 * Reuses the room icon picker's layout, grid and closing, swapping only the grid adapter. Because
 * close() builds the entry name from getClass(), it pops this subclass's own entry.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.support.v7.widget.RecyclerView;

import hk.com.quavonex.netzhome.Adapter.RecyclerAdapter_sceneIcon;

/**
 * Scene icon picker shown by CreateSceneActivity and SceneDetailActivity under the back-stack
 * name BubbleSelectSceneIconFragment.class.toString(). It is the room icon picker with the eight
 * scene icons; RecyclerAdapter_sceneIcon passes the chosen index to the host's setIcon(int).
 */
public class BubbleSelectSceneIconFragment extends BubbleSelectIconFragment {

    /**
     * Public no-argument constructor, kept so the framework can re-create the fragment.
     */
    public BubbleSelectSceneIconFragment() {
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new RecyclerAdapter_sceneIcon(getActivity());
    }
}
