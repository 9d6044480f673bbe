/*
 * Turns touches on the house RecyclerView into a drag. DOWN picks up a pig, MOVE moves the
 * floating image and previews a merge, UP drops the pig into the ConfigStore as a move, merge or
 * recall, and UP or CANCEL ends the drag. dragFrom is the shared state: it holds the source slot
 * index while a drag runs and -1 otherwise, so later events are consumed only during a drag. The
 * grid view and the store come from the touch events themselves.
 */
package net.caltano.game.drag;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.ShopSlot;
import net.caltano.game.house.BaseHouseAdapter;
import net.caltano.pig.R;

/**
 * Drags pigs on the house grid (it is the grid's touch listener). The first image follows the
 * finger with the dragged pig; the second shows the next level over a pig the drag would merge
 * with. Dropped on a pig of its level the pig merges into the next level, on an empty slot it
 * moves there, and on the easy-buy button it is recalled. The listener hears when a drag starts
 * and ends, so the button can show the recall value meanwhile.
 */
public class DragHelper implements View.OnTouchListener {

    public interface DragListener {
        void onRecallStarted(ShopSlot slot);

        void onRecallEnded();
    }

    private final BaseHouseAdapter adapter;
    private final ImageView dragImage;
    private final ImageView targetImage;
    private DragListener dragListener;
    private ConfigStore store;
    private RecyclerView gridView;
    /**
     * While this is -1, MOVE, UP and CANCEL all return false, so the grid keeps its normal touch
     * handling.
     */
    private int dragFrom = -1;
    /**
     * This buffer is reused for every getLocationOnScreen call, and each call overwrites it, so
     * drop and placeAt read the values before making the next call.
     */
    private final int[] location = new int[2];

    public DragHelper(BaseHouseAdapter adapter, ImageView dragImg0, ImageView dragImg1) {
        this.adapter = adapter;
        this.dragImage = dragImg0;
        this.targetImage = dragImg1;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The grid is recorded on every event because findSlot, moveDrag, drop and placeAt all
        // read gridView.
        gridView = (RecyclerView) v;
        if (store == null) {
            store = ConfigStore.getInstance(v.getContext());
        }
        // Masked actions let a second finger's POINTER_DOWN and POINTER_UP fall through to false
        // instead of ending the drag.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startDrag(event);
            case MotionEvent.ACTION_MOVE:
                if (dragFrom == -1) {
                    return false;
                }
                moveDrag(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragFrom == -1) {
                    return false;
                }
                // drop must run before endDrag, because endDrag resets dragFrom to -1 and drop
                // still needs it as the source index.
                drop(event);
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragFrom == -1) {
                    return false;
                }
                endDrag();
                return true;
        }
        return false;
    }

    /** The slot index under a point of the grid, or -1. */
    private int findSlot(float x, float y) {
        View child = gridView.findChildViewUnder(x, y);
        return child == null ? -1 : gridView.getChildAdapterPosition(child);
    }

    private boolean startDrag(MotionEvent event) {
        int index = findSlot(event.getX(), event.getY());
        ShopSlot slot = store.getSlot(index);
        // Only a slot with level > 0 (a pig) starts a drag. Empty slots (level 0) and reward balls
        // (negative levels) leave the touch to the grid.
        if (slot == null || slot.getLevel() <= 0) {
            return false;
        }
        dragFrom = index;
        // Marks the slot as dragging and rebinds its cell, so the holder sees the flag while the
        // floating image follows the finger.
        slot.setDragging(true);
        adapter.notifyItemChanged(index);
        dragImage.setImageResource(slot.getImageResource(dragImage));
        dragImage.setVisibility(View.VISIBLE);
        placeAt(dragImage, event.getX(), event.getY());
        if (dragListener != null) {
            dragListener.onRecallStarted(slot);
        }
        return true;
    }

    private void moveDrag(MotionEvent event) {
        placeAt(dragImage, event.getX(), event.getY());
        int index = findSlot(event.getX(), event.getY());
        ShopSlot source = store.getSlot(dragFrom);
        ShopSlot target = store.getSlot(index);
        // The preview shows only over a different slot of the same level when the store has a next
        // level. For example, two level-3 pigs show the level-4 image; at the top level,
        // getEntry(level + 1) is null and nothing shows.
        if (index != dragFrom && target != null && target.getLevel() == source.getLevel()
                && store.getEntry(source.getLevel() + 1) != null) {
            View child = gridView.findViewHolderForAdapterPosition(index).itemView;
            targetImage.setImageResource(store.getEntry(source.getLevel() + 1).getImageRes());
            targetImage.setVisibility(View.VISIBLE);
            // Uses the centre of the target cell, in grid coordinates, which is the form placeAt
            // expects.
            placeAt(targetImage, child.getX() + child.getWidth() / 2f, child.getY() + child.getHeight() / 2f);
        } else {
            targetImage.setVisibility(View.INVISIBLE);
        }
    }

    private void drop(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The easy-buy button lies outside the grid, so it is looked up from the root view.
        View button = gridView.getRootView().findViewById(R.id.easy_buy);
        if (button != null && button.isShown()) {
            // The button's bounds in the grid's coordinates.
            gridView.getLocationOnScreen(location);
            // Starts from minus the grid's screen position and adds the button's, giving the
            // button's offset from the grid. For example, a grid at (0,300) and a button at
            // (40,1500) give left 40 and top 1200, which can be compared with the event's grid
            // coordinates.
            int left = -location[0], top = -location[1];
            button.getLocationOnScreen(location);
            left += location[0];
            top += location[1];
            // A drop on the button recalls the pig and wins over any slot under the same point.
            if (new Rect(left, top, left + button.getWidth(), top + button.getHeight()).contains((int) x, (int) y)) {
                store.recall(dragFrom);
                return;
            }
        }
        int index = findSlot(x, y);
        ShopSlot target = store.getSlot(index);
        // A drop outside every cell, or back on the source slot, does nothing, and the pig stays
        // where it was.
        if (target == null || index == dragFrom) {
            return;
        }
        // Level 0 means the target is empty, so the pig moves there. Any other target, whatever
        // its level, is handed to the store's merge.
        if (target.getLevel() == 0) {
            store.move(dragFrom, index);
        } else {
            store.merge(dragFrom, index);
        }
    }

    private void endDrag() {
        // Reached only while dragFrom is not -1, since onTouch checks that before calling.
        ShopSlot slot = store.getSlot(dragFrom);
        slot.setDragging(false);
        adapter.notifyItemChanged(dragFrom);
        dragFrom = -1;
        dragImage.setVisibility(View.INVISIBLE);
        targetImage.setVisibility(View.INVISIBLE);
        if (dragListener != null) {
            dragListener.onRecallEnded();
        }
    }

    /** Centers the image on a point of the grid. */
    private void placeAt(ImageView image, float x, float y) {
        // Converts the grid point to screen coordinates, then into the image parent's coordinates.
        // Subtracting half the image's size puts its centre on the point.
        gridView.getLocationOnScreen(location);
        x += location[0];
        y += location[1];
        ((View) image.getParent()).getLocationOnScreen(location);
        image.setX(x - location[0] - image.getWidth() / 2f);
        image.setY(y - location[1] - image.getHeight() / 2f);
    }
}
