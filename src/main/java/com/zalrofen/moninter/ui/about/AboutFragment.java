/*
 * Shows the terms text, rendered from HTML, in a single TextView. onResume asks DataManager for
 * the text only while cguText is null. The answer comes back on the bus to onCguLoadedEvent, which
 * applies it inside a runnable posted to handler. The text is kept in cguText, so a recreated view
 * gets it back in onCreateView without a new request. A failed load shows the event's error
 * message and leaves cguText null, so the next resume asks again.
 */
package com.zalrofen.moninter.ui.about;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CguLoadedEvent;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.squareup.otto.Subscribe;

/**
 * Legal notices: the terms text loaded by DataManager.getCgus.
 */
public class AboutFragment extends BaseFragment {

    private TypefaceTextView content;

    /** Terms text once loaded, so it is fetched only once. */
    private String cguText;

    public static AboutFragment newInstance(int index) {
        AboutFragment f = new AboutFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        content = (TypefaceTextView) root.findViewById(R.id.about_content);
        if (cguText != null) {
            content.setText(Html.fromHtml(cguText));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested after the bus registration in super.onResume, so the answer cannot be missed.
        if (cguText == null) {
            DataManager.getInstance().getCgus();
        }
    }

    @Subscribe
    public void onCguLoadedEvent(final CguLoadedEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The event can arrive after the activity has closed, or before onCreateView has
                // set content. It is then dropped, and cguText stays null so the next resume asks
                // again.
                if (getActivity() == null || getActivity().isFinishing() || content == null) {
                    return;
                }
                if (event.getCgu() != null && event.getCgu().getCgu() != null) {
                    cguText = event.getCgu().getCgu().getText();
                    content.setText(Html.fromHtml(cguText));
                } else {
                    content.setText(event.getErrorMessage());
                }
            }
        });
    }
}
