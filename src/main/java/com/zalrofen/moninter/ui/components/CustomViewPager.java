/*
 * Controls the touch handling of a ViewPager with two settings made from outside. pagingEnabled
 * stops the pager from both intercepting and handling touches. An optional drag-sort list keeps
 * the pager from intercepting while its drag is enabled. Both settings take effect on the next
 * touch.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mobeta.android.dslv.DragSortListView;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    /** List of the current page being reordered; its drags are not taken over by the pager. */
    private DragSortListView dragAndDropList;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off the touch is reported as unused, so the pages do not move.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves the gesture with the child views, such as the list while it
        // drags.
        if (!pagingEnabled || (dragAndDropList != null && dragAndDropList.isDragEnabled())) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setDragAndDropList(DragSortListView dragAndDropList) {
        this.dragAndDropList = dragAndDropList;
    }
}
