/*
 * ListView that, on the first draw after it has a nonzero height, posts its width and height once
 * on the shared event bus, so that subscribers can size content from the real dimensions.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.MeasurableListViewDrawnEvent;

public class MeasurableListView extends ListView {

	private boolean initDone;

	public MeasurableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeasurableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasurableListView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas c) {
		// Draw passes made while the height is still 0 are skipped, so the posted size reflects a
		// completed layout; initDone then blocks any further posts.
		if (!initDone && this.getHeight() > 0) {
			BusProvider.getInstance().post(new MeasurableListViewDrawnEvent(this.getWidth(), this.getHeight()));
			initDone = true;
		}
		super.onDraw(c);
	}

}
