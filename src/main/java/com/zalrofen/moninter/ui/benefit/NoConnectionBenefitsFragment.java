/*
 * Shows the message screen used when benefits cannot be loaded, with a retry link that restarts
 * the benefits list. When the current user's getStatusCarteFidDemat returns "1", the subtitle is
 * replaced by the no-card message. The first 46 characters of the second subtitle are colored red.
 */
package com.zalrofen.moninter.ui.benefit;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceTextView;

public class NoConnectionBenefitsFragment extends BaseFragment {

	private TypefaceTextView button;
    private TypefaceTextView noFidMessage;
	private TypefaceTextView subtitle2;

    public static NoConnectionBenefitsFragment newInstance() {
	    Bundle args = new Bundle();

	    NoConnectionBenefitsFragment f = new NoConnectionBenefitsFragment();
	    f.setArguments(args);
	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_no_connection_benefits, null);
		init(root);

		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void init(View root) {
        subtitle2 = (TypefaceTextView)root.findViewById(R.id.benefits_list_empty_message_subtitle2);

        // A null status keeps the layout's default subtitle. The null check comes first, so equals
        // is never called on null.
        if((DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat() != null) && DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat().equals("1"))
        {
            noFidMessage = (TypefaceTextView)root.findViewById(R.id.benefits_list_empty_message_subtitle);
            noFidMessage.setText(getString(R.string.benefits_list_no_fid_empty_message));
        }

        SpannableString span = new SpannableString(getString(R.string.benefits_list_no_connexion_subtitle_2));
        // Characters 0 through 45 are colored, since the end index 46 is exclusive. The string
        // resource must be at least 46 characters long, or setSpan throws.
        span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 0, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle2.setText(span);

		button = (TypefaceTextView)root.findViewById(R.id.benefits_list_empty_message_retry);
		// ORs the underline flag into the existing paint flags, so the other flags are kept and
		// the text looks like a link.
		button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
				// Finishes this activity and starts a new BenefitsListActivity, which loads the
				// list again. The finish call comes first, but the same activity is still the
				// context for the start and the transition.
				getActivity().finish();
				startActivity(new Intent(getActivity(), BenefitsListActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

}
