/*
 * Stand-in for the DragSortListView fork the app was written against (com.mobeta.android.dslv);
 * the served drag-sort-listview has other names. A plain ListView that its DragSortController
 * drives: a drag starts on a row, may have its source moved, and ends in a drop on the row under
 * the pointer or in a cancel. No floating row is drawn.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void onDrop(int from, int to);
    }

    public interface DragStateChangedListener {
        void onStartDrag(int position);

        void onDragCanceled();
    }

    private DropListener dropListener;
    private DragStateChangedListener startDragListener;
    private DragSortController floatViewManager;
    private boolean dragEnabled = true;
    /** List position (headers counted) of the row being dragged, or -1. */
    private int srcPos = -1;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setStartDragListener(DragStateChangedListener listener) {
        startDragListener = listener;
    }

    public void setSrcPos(int position) {
        srcPos = position;
    }

    boolean startDrag(int position) {
        if (!dragEnabled || position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
            return false;
        }
        srcPos = position;
        if (startDragListener != null) {
            startDragListener.onStartDrag(position - getHeaderViewsCount());
        }
        return true;
    }

    boolean isDragging() {
        return srcPos >= 0;
    }

    void stopDrag(int position) {
        int from = srcPos - getHeaderViewsCount();
        srcPos = -1;
        int last = getCount() - getFooterViewsCount() - 1;
        if (position == INVALID_POSITION || last < getHeaderViewsCount()) {
            if (startDragListener != null) {
                startDragListener.onDragCanceled();
            }
            return;
        }
        int to = Math.max(getHeaderViewsCount(), Math.min(position, last)) - getHeaderViewsCount();
        if (dropListener != null) {
            dropListener.onDrop(from, to);
        }
    }

    void cancelDrag() {
        srcPos = -1;
        if (startDragListener != null) {
            startDragListener.onDragCanceled();
        }
    }

    public void onDestroy() {
        dropListener = null;
        startDragListener = null;
        floatViewManager = null;
    }
}
