/*
 * Lists Contributor objects, one row per contributor, each with a name, a clock icon and a remove
 * icon. Tapping the name opens ContributorManageListActivity for a result, passing the
 * contributor's id, first name and shared list ids. The clock opens an information dialog. The
 * remove icon asks for confirmation and then deletes the contributor through DataManager. The
 * click handlers cast the adapter's context to BaseActivity or UserProfileActivity, so the adapter
 * must be created with such an activity as its context.
 */
package com.zalrofen.moninter.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.contributor.ContributorManageListActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.user.UserProfileActivity;

import java.util.ArrayList;

public class ContributorAdapter extends ArrayAdapter<Contributor> {

    private int layoutResourceId;
    private Context context;
    private LayoutInflater mInflater;

    private TextView contributorName;
    private ImageView remove;
    private ImageView clock;
    private Contributor contributor;

    public ContributorAdapter(Context context, int ViewResourceId, ArrayList<Contributor> contributor) {
    	super(context, ViewResourceId, contributor);
        mInflater = LayoutInflater.from(context);
        layoutResourceId = ViewResourceId;
        this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {            
            mInflater.inflate(layoutResourceId,parent,false);
        }
        // Declared final so that the click listeners created below capture this row's contributor.
        // The listeners do not read the field of the same name.
        final Contributor contributor = getItem(position);
        View view = mInflater.inflate(R.layout.item_contributor,null);
        contributorName = (TextView)view.findViewById(R.id.contributor_Name);
        contributorName.setText(contributor.getFirstName());
        contributorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared list ids are sent as an ArrayList<Integer> converted from the array.
                // Request code 1 is the code the activity receives back with the result.
                Intent intent = new Intent(ContributorAdapter.this.getContext(), ContributorManageListActivity.class);
                intent.putExtra("idContributor", contributor.getId());
                intent.putExtra("contributor_first_name", contributor.getFirstName());
                intent.putExtra("contributor_SharedListIds", arrayToArrayList(contributor.getSharedListIds()));
                ((BaseActivity) getContext()).startActivityForResult(intent, 1);
                ((BaseActivity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        clock = (ImageView)view.findViewById(R.id.clock);
        clock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialogWhite dialogWhite = new AlertDialogWhite();
                dialogWhite.setMainTextGravity(2);
                dialogWhite.setCancelable(false);

                // The message names the contributor by first name. Both dialog buttons are hidden,
                // so the dialog is purely informative.
                dialogWhite.setMessage(" "+contributor.getFirstName()+" n’a pas encore téléchargé votre liste\u00a0" );
                dialogWhite.setCancelButtonVisibility(false);
                dialogWhite.setContinueButtonVisibility(false);
                dialogWhite.show(((UserProfileActivity) getContext()).getSupportFragmentManager(), "dialog info contributor");
            }
        });
        remove = (ImageView)view.findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final AlertDialogWhite dialogWhite = new AlertDialogWhite();
                dialogWhite.setMainTextGravity(2);
                dialogWhite.setCancelable(false);

                dialogWhite.setMessage("Etes-vous sûr(e) de ne plus vouloir\npartager aucune de vos listes\navec ce proche?");
                dialogWhite.setCancelButtonVisibility(true);
                dialogWhite.setContinueButtonVisibility(true);
                dialogWhite.show(((UserProfileActivity) getContext()).getSupportFragmentManager(), "dialog remove contributor");
                // The listener is attached after show. On continue it deletes the contributor for
                // the current user, keyed by the id as a string. It then removes the contributor
                // and its relations by numeric id, and finally dismisses the dialog.
                dialogWhite.setContinueClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DataManager.getInstance().deleteContributor(DataManager.getInstance().getCurrentUser(),String.valueOf(contributor.getId()));
                        DataManager.getInstance().deleteContributorAndRelation(contributor.getId());
                        dialogWhite.dismiss();
                    }
                });
            }
        });

        // A state value of 0 shows the clock. Any other value hides it with GONE, so the icon
        // takes no space in the row.
        if (contributor.getStateValue() == 0) {
            clock.setVisibility(View.VISIBLE);
        } else {
            clock.setVisibility(View.GONE);
        }

        return view;
    }
    /**
     * Copies the array element by element, keeping its order, into the ArrayList<Integer> that the
     * intent extra carries. A null array throws in the for-each loop.
     */
    private ArrayList<Integer> arrayToArrayList(Integer[] contribSharedListId){
        ArrayList<Integer> idArrayList = new ArrayList<>();
        for(Integer idList : contribSharedListId){
            idArrayList.add(idList);
        }
        return idArrayList;
    }
}
