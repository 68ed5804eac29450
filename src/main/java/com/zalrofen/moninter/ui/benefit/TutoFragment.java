/*
 * Shows one page of the card-loading tutorial. newInstance stores a page index in the arguments,
 * and init maps indexes 0 to 4 to five tutorial drawables; any other index sets no image. Every
 * page has an exit button that marks the tutorial as done in DataManager and asks the hosting
 * TutoActivity to open the personal benefits screen.
 */
package com.zalrofen.moninter.ui.benefit;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseFragment;

public class TutoFragment extends BaseFragment{
	
	private ImageView backgroundImg;
	
	public static TutoFragment newInstance(int index) {
		final TutoFragment f = new TutoFragment();
	    final Bundle args = new Bundle();
	    args.putInt("index", index);
	    f.setArguments(args);
	    return f;
	  }
	
	
	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // Inflate the layout for this fragment
       	View root=View.inflate(this.getActivity(), R.layout.fragment_tuto_load_2_card, null);
        init(root);
		return root;
	}

	
	private void init(View v){

		backgroundImg = (ImageView)v.findViewById(R.id.tuto_main_img);
		
		Button exitButton = (Button)v.findViewById(R.id.tuto_button_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("<<<MAT>>>","Click sur le bouton quitter du tuto");
				// The done flag is stored as the string "true" before navigating; the cast below
				// requires the host activity to be a TutoActivity.
				DataManager.getInstance().saveLoad2CardTutoDone("true");
				((TutoActivity)getActivity()).launchPersonnalBenefitsActivity();
			}
		});
		
		
		// Relies on the arguments set by newInstance; a fragment built another way has null
		// arguments and fails here.
		int index = getArguments().getInt("index");	
		switch(index){
		case 0 : backgroundImg.setImageResource(R.drawable.tuto_valide_1);
			break;
		case 1 : backgroundImg.setImageResource(R.drawable.tuto_valide_2);
			break;
		case 2 : backgroundImg.setImageResource(R.drawable.tuto_valide_3);
			break;
		case 3 : backgroundImg.setImageResource(R.drawable.tuto_valide_4);
			break;
		case 4 : backgroundImg.setImageResource(R.drawable.tuto_valide_5);
			break;
		}
	}
}
