/*
 * Turns RecyclerView touch gestures into ReorderListener calls. onSelectedChanged records where a
 * drag starts, and each onMove reports one step and keeps the latest target. clearView reports the
 * whole drag once it ends and clears both markers, while swipes go straight to onItemDismiss.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag up or down reorders rows; a sideways swipe dismisses one.
 */
public class DragDropTouchHelper extends ItemTouchHelper.Callback {

    public interface ReorderListener {
        void onItemMoveStarted(int position);

        void onItemMove(int fromPosition, int toPosition);

        /**
         * Called once a drag ends, with the drag's original start and its final position.
         */
        void onItemMoveComplete(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private final ReorderListener listener;
    /**
     * Holds -1 while no drag is under way, which is how clearView tells the end of a drag from the
     * end of a swipe.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public DragDropTouchHelper(ReorderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drags are vertical only; swipes work in either sideways direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Overwritten at every step, so when the drag ends it holds the final position.
        dragTo = target.getAdapterPosition();
        listener.onItemMove(viewHolder.getAdapterPosition(), dragTo);
        // Returning true tells ItemTouchHelper the move took place, so the listener must move the
        // item in the adapter within onItemMove.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragFrom = viewHolder.getAdapterPosition();
            // A drag that never moves ends with from and to equal.
            dragTo = dragFrom;
            listener.onItemMoveStarted(dragFrom);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView also ends a swipe; only a drag has set dragFrom.
        if (dragFrom != -1) {
            listener.onItemMoveComplete(dragFrom, dragTo);
            // Cleared so a later swipe's clearView reports no move.
            dragFrom = -1;
            dragTo = -1;
        }
    }
}
