/*
 * Plays a four-part tutorial in a VideoView, one clip per step from STEP_PART_0 to STEP_PART_3.
 * When a clip ends, an overlay appears: its replay button plays the same step again, and its next
 * button moves to the next step or, on the last one, leaves through VideoActivity.leaveActivity.
 * The close cross leaves at any step. The playback position is kept across pause and resume, and
 * getStep and isVideoFinished let the host activity report how far the user got.
 */
package com.zalrofen.moninter.ui.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceTextView;

/**
 * Video fragment
 */
public class VideoFragment extends BaseFragment {

    /**
     * Step values that play and setOverlayVisibility switch on; VideoActivity maps them to
     * analytics measures.
     */
    public static final int STEP_PART_0 = 0;
    public static final int STEP_PART_1 = 1;
    public static final int STEP_PART_2 = 2;
    public static final int STEP_PART_3 = 3;

    private View overlay;
    private TypefaceTextView replay;
    private TypefaceTextView next;
    private ImageView cross;
    /**
     * Current part, reset to STEP_PART_0 whenever the view is created and raised only by the next
     * button.
     */
    private int step;

    private VideoView videoHolder;
    /**
     * Playback position in milliseconds taken in onPause; onResume applies it only while
     * activityPaused is set.
     */
    private int stopPosition;
    private boolean activityPaused;
    /**
     * Set only when the overlay appears for step 3, that is after the last clip completes, and
     * never cleared.
     */
    private boolean videoFinished;

    public static VideoFragment newInstance(int index) {
        VideoFragment f = new VideoFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_video, container, false);

        init(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is saved while the activity is finishing, so leaving the tutorial does not arm a
        // seek on resume.
        if (!getActivity().isFinishing() && videoHolder != null) {
            stopPosition = videoHolder.getCurrentPosition(); //stopPosition is an int
            videoHolder.pause();
            activityPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoHolder != null && activityPaused) {
            // Seeking before start resumes the clip where it was paused instead of from its
            // beginning.
            videoHolder.seekTo(stopPosition);
            videoHolder.start();
            activityPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoHolder != null) {
            // Nulling the reference makes the pause and resume guards skip the released player.
            videoHolder.stopPlayback();
            videoHolder = null;
        }
    }

    private void init(final View v) {
        overlay = v.findViewById(R.id.video_overlay);
        replay = (TypefaceTextView) v.findViewById(R.id.video_replay);
        next = (TypefaceTextView) v.findViewById(R.id.video_next);
        cross = (ImageView) v.findViewById(R.id.video_cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                leaveVideoActivity();
            }
        });
        // Each new view starts at the first part, because step is not kept in instance state.
        step = STEP_PART_0;

        videoHolder = (VideoView) v.findViewById(R.id.video_view);
        videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                // When any clip ends, the overlay is shown for the current step.
                setOverlayVisibility(true, step == STEP_PART_3);
            }
        });

        play();
    }

    private void play() {

        // The overlay is hidden and its listeners cleared before loading, so replay and next
        // cannot be pressed during playback.
        setOverlayVisibility(false, false);
        // Each step builds an android.resource URI from the app's package name and a fixed number
        // per step, then starts it at once; a step outside 0 to 3 plays nothing.
        switch (step) {
            case STEP_PART_0:
                Uri video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131034113");
                videoHolder.setVideoURI(video);
                videoHolder.start();
                break;
            case STEP_PART_1:
                video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131034114");
                videoHolder.setVideoURI(video);
                videoHolder.start();
                break;
            case STEP_PART_2:
                video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131034115");
                videoHolder.setVideoURI(video);
                videoHolder.start();
                break;
            case STEP_PART_3:
                video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131034116");
                videoHolder.setVideoURI(video);
                videoHolder.start();
                break;
        }
    }

    private void setOverlayVisibility(boolean visible, boolean finished) {
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Step 0 hides replay and labels next with the how-it-works text; steps 1 and 2 show
            // replay with a plain next label; step 3 shows replay and a start label and marks the
            // tutorial finished.
            switch (step) {
                case STEP_PART_0:
                    replay.setVisibility(View.GONE);
                    next.setText(getString(R.string.video_how_it_works));
                    break;
                case STEP_PART_1:
                case STEP_PART_2:
                    replay.setVisibility(View.VISIBLE);
                    next.setText(getString(R.string.video_next));
                    break;
                case STEP_PART_3:
                    replay.setVisibility(View.VISIBLE);
                    next.setText(getString(R.string.video_start));
                    videoFinished = true;
                    break;
            }
        }
        // Listeners are attached only while the overlay is visible and removed when it is hidden.
        replay.setOnClickListener(visible ? new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                play();
            }
        } : null);
        next.setOnClickListener(
                visible ?
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // On step 3, next leaves the tutorial; otherwise it raises the
                                // step, for example from 1 to 2, and play loads that step's clip.
                                if (step == STEP_PART_3) {
                                    leaveVideoActivity();
                                } else {
                                    step++;
                                    play();
                                }
                            }
                        }
                        : null
        );
    }

    private void leaveVideoActivity() {
        // Playback stops before the host is asked to finish. The cast means this fragment only
        // works inside VideoActivity.
        videoHolder.stopPlayback();
        ((VideoActivity) getActivity()).leaveActivity();
    }

    public int getStep() {
        return step;
    }

    public boolean isVideoFinished() {
        return videoFinished;
    }
}
