/*
 * Plays fly-to-cart animations by drawing a view into a bitmap, showing that bitmap in a new
 * ImageView added straight to the activity's decor view, and translating it toward a target view.
 * Each overlay is recorded in the static mViewList. When its animation ends, it is removed from
 * the decor view and from the list, and its bitmap is recycled 500 ms later through the static
 * handler. purgeList removes recorded overlays still attached to a given activity.
 */
package com.zalrofen.moninter.utils.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnimationHelper {

    /**
     * Created when the class loads, so it is bound to the Looper of the thread that first loads
     * this class; the delayed recycling runs there.
     */
    private static Handler mHandler = new Handler();
    /**
     * Overlays currently added to a decor view; entries leave on animation end or through
     * purgeList.
     */
    private static List<View> mViewList = new ArrayList<View>();

    public static void purgeList(Activity activity) {

        // An explicit Iterator lets it.remove() drop entries during the loop; overlays attached to
        // another activity's decor view stay listed.
        synchronized (mViewList) {
            if (!mViewList.isEmpty()) {
                ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();

                for (Iterator<View> it = mViewList.iterator(); it.hasNext();) {
                    View v = it.next();
                    if (v.getParent() == root) {
                        root.removeView(v);
                        it.remove();
                    }
                }
            }
        }

    }

    /**
     * Slides a bitmap copy of listView vertically for 500 ms: to the target's y when
     * isCaddieFullScreen is set, otherwise until the copy's bottom reaches the display's bottom.
     */
    public static void animateViewFromListToCaddie(final Activity activity, final View listView, View target, boolean isCaddieFullScreen) {
        if (target == null) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        // get the bitmap of the view
        final Bitmap bm = Bitmap.createBitmap(listView.getWidth(), listView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        listView.draw(c);

        final ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageBitmap(bm);

        iv.setLayoutParams(new ViewGroup.LayoutParams(listView.getWidth(), listView.getHeight()));
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();

        // The overlay sits at the decor view's origin with wrap-content size, so the padding set
        // below from these screen coordinates is what places the copy over listView.
        int[] location = new int[2];
        listView.getLocationOnScreen(location);

        // align the new created imageView to the animation start point
        iv.setPadding(location[0], location[1], 0, 0);

        // add the imageview into the root layout to start
        root.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewList.add(iv);

        int[] fin = new int[2];
        target.getLocationOnScreen(fin);

        float delta_y = 0;

        if (isCaddieFullScreen) {
            // Example: listView at y=300 and target at y=1200 give delta_y = 900.
            delta_y = fin[1] - location[1];
        } else {
            // Example: display height 1920, listView top 1500 and height 120 give 1920 - 1500 -
            // 120 = 300, so the copy's bottom ends at 1920.
            delta_y = height - location[1] - listView.getHeight();
        }

        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(iv).translationY(delta_y).setDuration(500).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the entry here keeps purgeList from finding it; the bitmap is recycled
                // 500 ms after removal, and the isRecycled check stops a second recycle.
                root.removeView(iv);
                mViewList.remove(iv);

                mHandler.postDelayed(new Runnable() {

                    public void run() {
                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }

                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        if (UIUtils.isAfterVersion(11)) {
            animator.start();
        }
    }

    /**
     * Copies target_picture's content scaled to the view's height and centres it over the view.
     * Over 1500 ms it moves the copy to target_caddie while spinning it once around Y and lowering
     * its alpha by 0.7.
     */
    public static void animateViewFromInfoToCart(BaseActivity activity, ImageView target_picture, View target_caddie) {
        if (target_caddie == null) {
            // nothing to animate
            return;
        }

        int width = target_picture.getWidth();

        int height = target_picture.getHeight();

        ViewGroup.LayoutParams source_params = target_picture.getLayoutParams();

        Drawable source_drawable = target_picture.getDrawable();

        int drawable_width = source_drawable.getIntrinsicWidth();
        int drawable_height = source_drawable.getIntrinsicHeight();

        // The view is measured with UNSPECIFIED specs and laid out at its current left/top with
        // that size before the cache is built; source_params is set back afterwards.
        target_picture.setDrawingCacheEnabled(true);
        target_picture.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        target_picture.layout(target_picture.getLeft(), target_picture.getTop(),
                       target_picture.getMeasuredWidth() + target_picture.getLeft(), target_picture.getMeasuredHeight() + target_picture.getTop());
        target_picture.buildDrawingCache(true);

        // ratio between current and real height
        float ratio = (float) height / drawable_height;

        // Example: view height 200 and a 400x300 drawable give ratio 0.667 and a 266x200 copy,
        // keeping the drawable's aspect ratio.
        int new_picture_width = (int) (drawable_width * ratio);

        int new_picture_height = height;

        // Without a cache the method returns before adding any overlay, so nothing needs removing.
        if (target_picture.getDrawingCache() == null) {
            target_picture.setDrawingCacheEnabled(false);
            return;
        }

        Bitmap bm = Bitmap.createScaledBitmap(target_picture.getDrawingCache(), new_picture_width, new_picture_height, true);
        target_picture.setDrawingCacheEnabled(false);
        target_picture.setLayoutParams(source_params);

        final ImageView iv = new ImageView(activity);

        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageBitmap(bm);

        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int deviation = (height - new_picture_height) / 2;

        Logger.d("realHeight / resizedHeight /  : " + height + ": " + new_picture_height + " : ");
        Logger.d("deviation / ratio : " + deviation + ": " + ratio);

        // Example: view at x=100, width 300, copy width 266 give left padding 100 + 150 - 133 =
        // 117.
        int[] location = new int[2];
        target_picture.getLocationOnScreen(location);

        // align the new created imageView to the animation start point
        iv.setPadding(location[0] + (width / 2) - (new_picture_width / 2), location[1], 0, 0);

        // add the imageview into the root layout to start
        root.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mViewList.add(iv);

        int[] fin = new int[2];
        target_caddie.getLocationOnScreen(fin);

        float delta_y = fin[1] - location[1];
        // Continuing the example with target_caddie at x=900: delta_x = 900 - 100 - 133 = 667, so
        // the copy's left edge ends at 784.
        float delta_x = fin[0] - location[0] - (new_picture_width / 2);

        final Bitmap bitmap = bm;

        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(iv).translationX(delta_x).translationY(delta_y).setDuration(1500).rotationY(360).setInterpolator(new DecelerateInterpolator()).alphaBy(-0.7f).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Same cleanup as the list animation: overlay and entry removed at once, bitmap
                // recycled 500 ms later.
                root.removeView(iv);
                mViewList.remove(iv);
                mHandler.postDelayed(new Runnable() {

                    public void run() {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        if (UIUtils.isAfterVersion(11)) {
            animator.start();
        }
    }

}
