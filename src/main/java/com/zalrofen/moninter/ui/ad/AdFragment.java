/*
 * Shows the ad bitmap in an ImageView, doubled in size on large and extra-large screens, with a
 * close cross that cancels the host's timer and moves on. The casts in the click handler require
 * AdActivity as host.
 */
package com.zalrofen.moninter.ui.ad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.utils.UIUtils;

public class AdFragment extends BaseFragment {

    /**
     * Set only by newInstance; the retained instance keeps it across configuration changes.
     */
    private Bitmap mBitmap;

    /**
     * The bitmap is kept in a field of a retained instance so it is not written into the saved
     * state. The "index" value is not read in this class.
     */
    public static AdFragment newInstance(int screenNumber, Bitmap bitmap) {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        args.putInt("index", screenNumber);
        fragment.mBitmap = bitmap;
        fragment.setRetainInstance(true);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_ad, container, false);

        init(root);

        return root;
    }

    private void init(View root) {
        ImageView image = (ImageView) root.findViewById(R.id.ad_image);
        image.setImageBitmap(mBitmap);

        // Large and xlarge screens get the image scaled by 2 on both axes.
        if(UIUtils.isLargeScreen(getActivity()) || UIUtils.isXLargeScreen(getActivity())) {
            image.setScaleX(2);
            image.setScaleY(2);
        }

        // Cancels the timer before navigating, so the timer cannot launch the next screen a second
        // time.
        root.findViewById(R.id.ad_cross).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AdActivity) getActivity()).cancelTimer();
                ((AdActivity) getActivity()).launchNextActivity();
            }
        });
    }
}
