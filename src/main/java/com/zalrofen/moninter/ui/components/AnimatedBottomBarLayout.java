/*
 * A bottom bar that holds a header strip above a list and slides itself up or down with a
 * TranslateAnimation when the header is tapped or flung. The list's visibility is the only record
 * of whether the bar is open, and isAnimating blocks any new toggle while a slide runs. The
 * constructors here never call init, so a subclass must call init(context) before anything touches
 * headerContainer, list or items. Every animated toggle rebuilds both animations from
 * getViewHeight, which uses headerBarHeight captured in onLayout and maxHeight captured in
 * onMeasure.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Article;

import java.util.ArrayList;

public class AnimatedBottomBarLayout extends LinearLayout implements View.OnClickListener {

    protected static final int ANIMATION_DURATION = 300;

    /**
     * Turns raw touches on the header into tap and fling callbacks, each of which toggles the bar.
     */
    private GestureDetector gestureDetector;

    protected ImageView caddieArrow;
    protected View.OnClickListener listener;

    protected RelativeLayout headerContainer;
    protected ListView list;

    /**
     * Backing data shared with subclasses and their adapters; while it is empty the bar refuses to
     * open or close.
     */
    protected ArrayList<Object> items;

    protected Animation pushBottomIn;
    protected Animation pushBottomOut;

    /**
     * Height of the collapsed bar, taken from the first layout pass that reports a positive
     * height.
     */
    protected float headerBarHeight;
    /**
     * Upper bound for getViewHeight, refreshed from the height MeasureSpec on every measure pass.
     */
    protected float maxHeight;

    protected boolean isAnimating;

    public AnimatedBottomBarLayout(Context context) {
        super(context);
    }

    public AnimatedBottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedBottomBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before any toggle or data method, because it creates items and looks up
     * headerContainer and list in the inflated layout.
     */
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.animated_bar_layout, this);

        items = new ArrayList<Object>();
        headerContainer = (RelativeLayout) findViewById(R.id.animated_bar_header_container);
        list = (ListView) findViewById(R.id.animated_bar_list);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The catalog subclass sends its analytics event only when the bar is about to
                // open, not when it closes.
                if (AnimatedBottomBarLayout.this instanceof AnimatedCatalogBottomBarLayout && !isShownOnScreen()) {
                    ((AnimatedCatalogBottomBarLayout) AnimatedBottomBarLayout.this).sendEvent();
                }
                setPopupVisibility(!isShownOnScreen(), true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (AnimatedBottomBarLayout.this instanceof AnimatedCatalogBottomBarLayout && !isShownOnScreen()) {
                    ((AnimatedCatalogBottomBarLayout) AnimatedBottomBarLayout.this).sendEvent();
                }
                setPopupVisibility(!isShownOnScreen(), true);
                // A fling in any direction toggles the bar, whatever its velocity.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        headerContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Every touch is consumed, so the detector receives the whole gesture sequence,
                // and the header's own onTouchEvent is never reached.
                return true;
            }
        });
    }

    /**
     * Example: with headerBarHeight 50 and getViewHeight 200, delta = 1 - 50/200 = 0.75, so
     * pushBottomIn starts 75% of this layout's own height below its resting place and rises to 0,
     * while pushBottomOut does the reverse. When the laid-out height equals 200, only the 50-pixel
     * header stays in view at the collapsed end.
     */
    public void updateAnimations() {
        float viewHeight = getViewHeight();
        float delta = 1.0f - headerBarHeight / viewHeight;

        pushBottomIn = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, delta,
                Animation.RELATIVE_TO_SELF, 0.0f);
        pushBottomIn.setDuration(ANIMATION_DURATION);
        pushBottomIn.setFillEnabled(true);
        pushBottomOut = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, delta);
        pushBottomOut.setDuration(ANIMATION_DURATION);
        pushBottomOut.setFillEnabled(true);

        pushBottomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                // The click listener is detached while sliding and put back when the slide ends.
                headerContainer.setOnClickListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                headerContainer.setOnClickListener(AnimatedBottomBarLayout.this);
            }
        });
        pushBottomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                headerContainer.setOnClickListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                headerContainer.setOnClickListener(AnimatedBottomBarLayout.this);
                // The list is hidden only after the slide-out ends, so its rows stay visible while
                // the bar moves down.
                list.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing while items is null or empty, or while a slide is running, so repeated taps
     * cannot start overlapping animations.
     */
    public void setPopupVisibility(boolean show, boolean withAnimation) {

        if (items != null) {
            if (items.isEmpty() || isAnimating) {
                return;
            }

            if (show) {
                // When opening, the list is made visible before the slide starts, so the rows move
                // in with the bar.
                list.setVisibility(View.VISIBLE);
            }

            if (caddieArrow != null) {
                caddieArrow.setImageResource(show ? R.drawable.ic_store_arrow_down : R.drawable.ic_store_arrow_up);
            }

            if (withAnimation) {
                // Rebuilt on each call so that delta follows the current item count.
                updateAnimations();
                startAnimation(show ? pushBottomIn : pushBottomOut);
            } else {
                list.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean isShownOnScreen() {
        return list.getVisibility() == VISIBLE;
    }

    /**
     * Example: 3 items with a row height of 60 and a header of 50 give 3*60 + 50 = 230; with
     * maxHeight 200 the result is capped to 200. Null or empty items give min(0, maxHeight).
     */
    protected float getViewHeight() {
        float height = (float) 0;
        if (items != null) {
            if (items.isEmpty()) {
                float toHeight = height;
                return Math.min(toHeight, maxHeight);
            }
            height += items.size() * getResources().getDimension(R.dimen.prepare_list_row_height);
            height += headerBarHeight;
        }
        float toHeight = height;
        return Math.min(toHeight, maxHeight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.animated_bar_header_container:
                if (this instanceof AnimatedCatalogBottomBarLayout && !isShownOnScreen()) {
                    ((AnimatedCatalogBottomBarLayout) this).sendEvent();
                }
                // Same toggle as the tap and fling paths; reached only when the header itself is
                // the clicked view.
                setPopupVisibility(!isShownOnScreen(), true);
                break;

            default:
                break;
        }
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later additions and removals
     * also change that list; a null argument leaves items unchanged.
     */
    public void setArticles(ArrayList<Object> articles) {
        if (articles == null) {
            return;
        }

        if (articles != null) {
            items = articles;
        }
    }

    public boolean containsArticle(Article article) {
        if (items != null && items != null) {
            // Matches through the items' equals method.
            return items.contains(article);
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // If the first layout reports a height of 0, the capture is retried on the next layout.
        if (headerBarHeight <= 0) {
            headerBarHeight = getHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec size whatever the measure mode is.
        maxHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * After this call list is null, so methods that use list must no longer be called.
     */
    public void onDestroy() {
        if (list != null) {
            list.setAdapter(null);
            list = null;
        }
        if (listener != null) {
            listener = null;
        }
    }
}
