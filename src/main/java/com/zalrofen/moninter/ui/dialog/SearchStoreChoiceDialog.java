/*
 * Lets the user pick one address among place results and passes its coordinates to the hosting
 * activity to search for stores. The two-argument constructor keeps the results and copies each
 * formatted address into textArray at the same index, so a list position maps to the matching
 * result. onCreateDialog shows those addresses in a simple list. A tap dismisses the dialog, reads
 * latitude and longitude from the chosen result, and calls launchFindPdvRequest on whichever of
 * five activity types hosts it.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.com.response.GoogleApiMapResponse;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchActivity;
import com.zalrofen.moninter.ui.fid.FidHomeActivity;
import com.zalrofen.moninter.ui.store.StoreSearchActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;

import java.util.ArrayList;

public class SearchStoreChoiceDialog extends DialogFragment
{
    protected View root;
    /**
     * Formatted addresses in the same order as results.
     */
    protected String[]textArray;
    protected ArrayList<GoogleApiMapResponse.Result> results;
    protected ListView list;

    /**
     * A constructor with arguments, hence the lint suppression; setRetainInstance(true) keeps this
     * instance, with its results, across configuration changes.
     */
    @SuppressLint("ValidFragment")
	public SearchStoreChoiceDialog(Context context, ArrayList<GoogleApiMapResponse.Result> results)
    {
        super();

        this.results = results;
        String[] tmpArray = new String[results.size()];
        for (int i = 0; i < results.size(); i++)
        {
                tmpArray[i] = results.get(i).getFormattedAddress();
        }
        this.textArray = tmpArray;

        setCancelable(true);
        setRetainInstance(true);
    }

    /**
     * Leaves textArray and results null, so onCreateDialog sets no content.
     */
    public SearchStoreChoiceDialog()
    {
        super();
        setCancelable(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restored instances are dismissed instead of rebuilt.
        if (savedInstanceState != null)
        {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.StoreDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        root = inflater.inflate(R.layout.dialog_search_store_layout, null);
        list = (ListView)root.findViewById(R.id.dialog_list);

        // The list, listeners and content are only set up when the addresses are available.
        if (textArray != null)
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, textArray);
            list.setAdapter(adapter);
            OnItemClickListener itemClickListener = new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
                {
                    // The dialog is dismissed before the store request starts.
                    dismiss();

                    // Coordonnées du résultat choisi
                    double[] locations = new double[2];

                    // Index 0 holds latitude and index 1 longitude; only the first of the five
                    // activity types gets the coordinates without the address text.
                    locations[0] = results.get(position).getGeometry().getLocation().getLat();
                    locations[1] = results.get(position).getGeometry().getLocation().getLng();

                    // Demande de recherche de pdvs
                    if (getActivity() instanceof ConnectionStoreSearchActivity)
                    {
                        ((ConnectionStoreSearchActivity)getActivity()).launchFindPdvRequest(locations);
                    }
                    else if(getActivity() instanceof StoreSearchActivity)
                    {
                        ((StoreSearchActivity)getActivity()).launchFindPdvRequest(textArray[position],locations);
                    }
                    else if(getActivity() instanceof UserCreateAccountV2Activity)
                    {
                        ((UserCreateAccountV2Activity)getActivity()).launchFindPdvRequest(textArray[position],locations);
                    }
                    else if(getActivity() instanceof UserDetailsV2Activity)
                    {
                        ((UserDetailsV2Activity)getActivity()).launchFindPdvRequest(textArray[position],locations);
                    }
                    else if(getActivity() instanceof FidHomeActivity)
                    {
                        ((FidHomeActivity)getActivity()).launchFindPdvRequest(textArray[position],locations);
                    }
                }
            };

            list.setOnItemClickListener(itemClickListener);

            dialog.setContentView(root);
            // Touching outside closes the dialog, in addition to back, since it is cancelable.
            dialog.setCanceledOnTouchOutside(true);

            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        return dialog;
    }
}
