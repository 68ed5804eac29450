/*
 * Renders one tutorial step of the connection carousel. newInstance stores the step index in the
 * arguments bundle; onCreateView inflates the layout and init reads that index back to choose the
 * background, title image, title, subtitle and message, colouring part of the message with a red
 * foreground span. The index values come from the step constants of ConnectionHomeActivity.
 */
package com.zalrofen.moninter.ui.connection;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseFragment;

public class ConnectionHomeFragment extends BaseFragment {

	private ImageView backgroundImg;
	private ImageView titleImg;
	private TextView title;
	private TextView subtitle;
	private TextView message;

	/**
	 * Keeping the index in the arguments rather than a field lets it survive re-creation of the
	 * fragment by the framework.
	 */
	public static ConnectionHomeFragment newInstance(int index) {
		ConnectionHomeFragment f = new ConnectionHomeFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so the layout root's own layout params are not resolved
		// against container.
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connection_home, null);
		init(root);
		return root;
	}

	private void init(View root) {
		backgroundImg = (ImageView) root.findViewById(R.id.connection_home_background);
		titleImg = (ImageView) root.findViewById(R.id.connection_home_title_img);
		title = (TextView) root.findViewById(R.id.connection_home_title);
		subtitle = (TextView) root.findViewById(R.id.connection_home_subtitle);
		message = (TextView) root.findViewById(R.id.connection_home_message);

		// An index outside 0 to 3 matches no case and leaves the layout's default content in
		// place.
		switch (getArguments().getInt("index")) {
		case ConnectionHomeActivity.GROCERIES_FRAGMENT:
			backgroundImg.setImageResource(R.drawable.connection_home_groceries);
			titleImg.setImageResource(R.drawable.ic_connection_home_groceries);
			title.setText(R.string.connection_home_groceries_title);
			subtitle.setText(R.string.connection_home_groceries_subtitle);
			Spannable messageLabel = new SpannableString(getString(R.string.connection_home_groceries_message));
			// Colours from character 82 up to but not counting the last character; with a
			// 120-character string that is characters 82 to 118. The string must be longer than 82
			// characters, or setSpan throws IndexOutOfBoundsException. INCLUSIVE_EXCLUSIVE extends
			// the span over text inserted at its start but not at its end.
			messageLabel.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 82, messageLabel.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			message.setText(messageLabel);
			break;
		case ConnectionHomeActivity.EXCHANGE_FRAGMENT:
			backgroundImg.setImageResource(R.drawable.connection_home_exchange);
			titleImg.setImageResource(R.drawable.ic_connection_home_exchange);
			title.setText(R.string.connection_home_exchange_title);
			subtitle.setText(R.string.connection_home_exchange_subtitle);
			Spannable s = new SpannableString(getString(R.string.connection_home_exchange_message));
			// Fixed offsets 27 to 76 colour 49 characters, so the message must be at least 76
			// characters long.
			s.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 27, 76, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			message.setText(s);
			break;
		case ConnectionHomeActivity.PROMOTIONS_FRAGMENT:
			backgroundImg.setImageResource(R.drawable.catalog_home_background);
			titleImg.setImageResource(R.drawable.ic_connection_home_promotions);
			title.setText(R.string.connection_home_promotions_title);
			subtitle.setText(R.string.connection_home_promotions_subtitle);
			Spannable messageLabel3 = new SpannableString(getString(R.string.connection_home_promotions_message));
			// Same pattern as the first step, starting at character 98 and stopping before the
			// last character.
			messageLabel3.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 98, messageLabel3.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			message.setText(messageLabel3);
			break;
		case ConnectionHomeActivity.FIDELITY_FRAGMENT:
			backgroundImg.setImageResource(R.drawable.connection_home_fidelity);
			titleImg.setImageResource(R.drawable.ic_connection_home_fidelity);
			title.setText(R.string.connection_home_fidelity_title);
			subtitle.setText(R.string.connection_home_fidelity_subtitle);
			Spannable messageLabel2 = new SpannableString(getString(R.string.connection_home_fidelity_message));
			// Colours characters 46 to 71, since the end offset 72 is exclusive.
			messageLabel2.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 46, 72, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			message.setText(messageLabel2);
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
