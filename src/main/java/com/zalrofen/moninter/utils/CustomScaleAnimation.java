package com.zalrofen.moninter.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A custom animation class that uses a timer scheduler to scale a view
 */
public class CustomScaleAnimation {


//------------------------------------------------------------------------------
//region CONSTANTS
//------------------------------------------------------------------------------

    /**
     * The animation's period
     */
    private static final int PERIOD = 10;

    //-------------------------------------- 'END REGION' CONSTANTS --------------------------------------
    //endregion


//------------------------------------------------------------------------------
//region LISTENER
//------------------------------------------------------------------------------

    /**
     * Listener to notify when the animation is finished
     */
    public interface CustomAnimationListener {
        void onAnimationFinished(View view);
    }

    //-------------------------------------- 'END REGION' LISTENER --------------------------------------
    //endregion


//------------------------------------------------------------------------------
//region ATTRIBUTES
//------------------------------------------------------------------------------

    /**
     * View to animate
     */
    private View view;

    /**
     * Animation duration
     */
    int duration;

    /**
     * Width of the view when the animation starts
     */
    int scaleXFrom;

    /**
     * Width of the view when the animation is done
     */
    int scaleXTo;

    /**
     * The timer used to schedule the animation
     */
    private Timer timer;

    /**
     * The handler to manage the ui thread
     */
    private Handler handler;

    /**
     * Counter of timer step (increments each time an action is performed)
     */
    private int stepCount;

    /**
     * Number of steps required to complete the animation
     */
    private int timerCount;

    /**
     * Width of the view that changes according to the step
     */
    int progressWidth;

    /**
     * Height of the view
     */
    int viewHeight;

    /**
     * Layout params to apply to the view
     */
    private RelativeLayout.LayoutParams params;

    /**
     * Margins of the view (the top one is removed over time)
     */
    private int[] margins;

    /**
     * 'marginTop' of the view changing over time
     */
    int progressMarginTop;

    /**
     * Width increase/decrease at each timer step
     */
    int stepWidth;

    /**
     * 'marginTop' decrease at each timer step
     */
    int stepMarginTop;

    /**
     * Listener called when the animation is finished
     */
    private CustomAnimationListener listener;

    //-------------------------------------- 'END REGION' ATTRIBUTES --------------------------------------
    //endregion


//------------------------------------------------------------------------------
//region CONSTRUCTOR
//------------------------------------------------------------------------------

    /**
     * Constructor
     */
    public CustomScaleAnimation(View view, int duration, int scaleXFrom, int scaleXTo, int viewHeight, int[] margins, Handler handler) {
        // The handler is stored as given and every frame is posted through it, so it must run on
        // the thread that owns the view.
        this.view = view;
        this.duration = duration;
        this.scaleXFrom = scaleXFrom;
        this.scaleXTo = scaleXTo;
        this.viewHeight = viewHeight;
        this.handler = handler;
        this.margins = margins;
        this.progressWidth = scaleXFrom;
        // margins must hold at least four values in left, top, right, bottom order; index 1 is the
        // top margin that shrinks to 0.
        this.progressMarginTop = margins[1];

        // Step sizes are computed only here, so the setters below do not change them once the
        // object exists.
        init();
    }

    //-------------------------------------- 'END REGION' CONSTRUCTOR --------------------------------------
    //endregion


//------------------------------------------------------------------------------
//region METHODS
//------------------------------------------------------------------------------

    /**
     * Initialize variables according to the animation length
     */
    private void init() {
        int totalSize = scaleXTo - scaleXFrom;
        // duration must be at least PERIOD: below that timerCount is 0 and the divisions below
        // throw ArithmeticException. Example: 300 ms gives 30 frames.
        timerCount = duration / PERIOD;
        // Integer division drops the remainder, and the final frame sets scaleXTo directly.
        // Example: 100 to 405 over 30 frames gives 10 per frame, so the last step frame shows 390
        // and the final one 405.
        stepWidth = totalSize / timerCount;
        // Example: a top margin of 60 over 30 frames is 2 per frame; the final frame sets it to 0
        // whatever is left.
        stepMarginTop = margins[1] / timerCount;
    }


    /**
     * Start the animation
     */
    public void startAnimation(){
        // stepCount and the progress values are never reset, so starting again after completion
        // applies the final layout on the first frame.
        launchTimer();
    }


    /**
     * Start or relaunch the timer
     */
    private void launchTimer() {

        // If a timer is already running, stop it
        if (timer != null) {
            cancelTimer();
        }

        // Schedule a timer that perform some actions on the view
        timer = new Timer();
        // Each frame uses a fresh one-shot Timer. The posted step calls launchTimer again, which
        // cancels this timer and schedules the next frame PERIOD ms later.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each Timer has its own thread, so prepare runs once per thread; a second call on
                // the same thread would throw.
                Looper.prepare();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view gets timerCount step layouts plus one final layout, about
                        // (timerCount + 1) * PERIOD ms in all.
                        if (stepCount >= timerCount) {

                            //Applies the final layout
                            params = new RelativeLayout.LayoutParams(scaleXTo, viewHeight);
                            params.setMargins(margins[0], 0, margins[2], margins[3]);
                            view.setLayoutParams(params);

                            // The listener runs on the handler's thread, before the timer is
                            // cancelled.
                            if (listener != null){
                                listener.onAnimationFinished(view);
                            }

                            // No launchTimer call follows, so this is the last frame.
                            cancelTimer();
                        } else {
                            // Modify the view width and its margins
                            params = new RelativeLayout.LayoutParams(progressWidth, viewHeight);
                            // A new LayoutParams replaces the view's previous one, so any
                            // RelativeLayout rules it held are dropped.
                            params.setMargins(margins[0], progressMarginTop, margins[2], margins[3]);
                            view.setLayoutParams(params);

                            // The current values are applied before they advance, so the first
                            // frame shows scaleXFrom and margins[1].
                            progressWidth += stepWidth;
                            progressMarginTop -= stepMarginTop;

                            stepCount++;

                            launchTimer();
                        }
                    }
                });

                // loop() does not return until this looper quits, so it is quit first and the
                // timer's thread leaves it once the queue is empty.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }, PERIOD);
    }


    /**
     * Stops and purge the timer
     */
    private void cancelTimer() {
        // The null check and reset let this run twice safely; launchTimer and the final frame both
        // call it.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    //-------------------------------------- 'END REGION' METHODS --------------------------------------
    //endregion


//------------------------------------------------------------------------------
//region GETTERS/SETTERS
//------------------------------------------------------------------------------

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Changing this after construction does not change timerCount or the step sizes.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getScaleXFrom() {
        return scaleXFrom;
    }

    public void setScaleXFrom(int scaleXFrom) {
        this.scaleXFrom = scaleXFrom;
    }

    public int getScaleXTo() {
        return scaleXTo;
    }

    public void setScaleXTo(int scaleXTo) {
        // Only the final frame reads this directly, so a new value changes the last width but not
        // the step size.
        this.scaleXTo = scaleXTo;
    }

    public void setAnimationListener(CustomAnimationListener listener) {
        this.listener = listener;
    }

    //-------------------------------------- 'END REGION' GETTERS/SETTERS --------------------------------------
    //endregion

}
