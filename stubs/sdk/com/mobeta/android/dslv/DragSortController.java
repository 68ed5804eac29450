/*
 * Stand-in for the DragSortListView fork's DragSortController (com.mobeta.android.dslv): turns
 * touches on a row's drag handle into a drag of its DragSortListView, dropped where the finger
 * is lifted. Removing by drag and the float view's look are kept as settings only.
 */
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener {
    public static final int ON_DOWN = 0;

    private DragSortListView listView;
    private int dragHandleId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private int backgroundColor;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        // The mode is stored but never read, so a drag always starts on the down touch, whereas
        // DragSortListView can also start one on a drag or a long press.
        dragInitMode = mode;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listView == null || !listView.isDragEnabled() || !sortEnabled) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = listView.pointToPosition(x, y);
                return position != AdapterView.INVALID_POSITION && onHandle(position, x, y) && listView.startDrag(position);
            case MotionEvent.ACTION_MOVE:
                return listView.isDragging();
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    listView.stopDrag(listView.pointToPosition(x, y));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (listView.isDragging()) {
                    listView.cancelDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** True when the touch is on the row's drag handle, or anywhere on a row without one. */
    private boolean onHandle(int position, int x, int y) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View handle = dragHandleId == 0 ? null : row.findViewById(dragHandleId);
        if (handle == null) {
            return true;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        View parent = (View) handle.getParent();
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }

    public void onDestroy() {
        listView = null;
    }
}
