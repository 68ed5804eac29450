/*
 * A Gallery that classifies positions and child views as edge or central relative to the visible
 * window, and records whether the user flung faster than a threshold. onFling sets the flag and
 * only setScrolling clears it, so a caller reading isScrolling is expected to reset it. When asked
 * about a position beyond the visible window, isCentralItem also makes the image of the last
 * visible child visible as a side effect.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.zalrofen.moninter.ui.catalog.CatalogListFragment;

public class CustomGallery extends Gallery {
	
	/**
	 * Horizontal fling speed, in pixels per second, above which a fling counts as fast.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;
	
	//Lorsque l'utlisateur scroll trop vite
	private boolean isFastFlinging = false;
	
	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * Only the first and last visible positions and positions past the last count as not central.
	 * A position past the last also makes the image of the last visible child
	 * visible.
	 */
	public boolean isCentralItem(int position) {
		// Positions before the first visible one fall through every test and count as central.
		boolean isCentralItem = true;
		
		if (position == getFirstVisiblePosition()) {
			isCentralItem = false;
		}
		
		else if (position == getLastVisiblePosition()) {
			isCentralItem = false;
		}
		
	    else if (position > getLastVisiblePosition()) {
	    	// Index last minus first is the last child, so with positions 3 to 7 visible, asking
	    	// about position 9 shows the image of child 4. That child's tag must be an
	    	// ImageHolder.
	    	CatalogListFragment.ImageHolder holder = (CatalogListFragment.ImageHolder)getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTag();
	    	holder.imageView.setVisibility(View.VISIBLE);
	    	isCentralItem = false;
	    }
	    return isCentralItem;
	}
	
	public boolean isCentralView (View view, int position) {
		boolean isCentralView = true;
		
		// With no children laid out, only position 0 counts as central.
		if(getChildAt(0) == null) {
			if (position != 0) {
				isCentralView = false;
			}
		}
		else if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) == null) {
			isCentralView = false;
		}
		else if (getChildAt(0).equals(view) || 
				getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).equals(view)){
			isCentralView = false;
		}
		return isCentralView;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {        
        if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            this.isFastFlinging = true;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

	public boolean isScrolling() {
		return isFastFlinging;
	}

	public void setScrolling(boolean isScrolling) {
		this.isFastFlinging = isScrolling;
	}
	
}
