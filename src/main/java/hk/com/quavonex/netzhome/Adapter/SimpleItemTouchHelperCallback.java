/*
 * Bridges ItemTouchHelper's gesture callbacks to an ItemTouchHelperAdapter. getMovementFlags picks
 * the allowed drag directions from the RecyclerView's layout manager, and onMove forwards each
 * move as a pair of adapter positions. The select and clear callbacks reach the view holder by
 * reflection. Because those holder methods are looked up by name at run time, a holder gets drag
 * feedback only if it declares public no-argument onItemSelected and onItemClear methods.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.lang.reflect.Method;

/**
 * ItemTouchHelper callback for reordering rows by dragging. Drags are started by the adapters
 * through ItemTouchHelper.startDrag (their handle's touch-down), so long-press drag and swipe are
 * off. Moves are passed to the adapter's onItemMove; grids can be dragged in all four directions,
 * lists up and down, and only between rows of the same view type.
 * <p>
 * Each adapter declares its own ItemTouchHelperViewHolder interface (onItemSelected /
 * onItemClear); the view holder's methods of those names are called when a drag starts and ends.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives the moves and dismissals; fixed at construction.
     */
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        // StaggeredGridLayoutManager is checked separately because it is not a GridLayoutManager
        // subclass.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false tells ItemTouchHelper nothing moved, so a row is never placed among rows
        // of another view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Adapter positions are read at the moment of each move, so they already reflect earlier
        // moves in the same drag.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper reports the end of a drag as the idle state with a null holder; that end
        // is handled in clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
            callHolder(viewHolder, "onItemSelected");
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first, so the default reset of the view's drag translation happens before the
        // holder restores its own look.
        super.clearView(recyclerView, viewHolder);
        callHolder(viewHolder, "onItemClear");
    }

    private static void callHolder(RecyclerView.ViewHolder viewHolder, String methodName) {
        try {
            // getMethod finds only public methods, declared or inherited, and here only with no
            // parameters. A private or parameterised onItemSelected counts as absent.
            Method method = viewHolder.getClass().getMethod(methodName);
            // Needed when the holder class itself is not public, e.g. a private nested class,
            // where invoking even its public method would fail with IllegalAccessException.
            method.setAccessible(true);
            method.invoke(viewHolder);
        } catch (NoSuchMethodException e) {
            // this holder has no drag feedback
        } catch (Exception e) {
            // Any other failure, including an exception thrown inside the holder's method (wrapped
            // in InvocationTargetException), is only printed, and the drag goes on.
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the adapters whose rows can be reordered (or removed).
     */
    public interface ItemTouchHelperAdapter {
        /**
         * Called while a row is dragged over another; returns true if the adapter moved it.
         */
        boolean onItemMove(int fromPosition, int toPosition);

        /**
         * Receives the adapter position of a swiped row.
         */
        void onItemDismiss(int position);
    }
}
