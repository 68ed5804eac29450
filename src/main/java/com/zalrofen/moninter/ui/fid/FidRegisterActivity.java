/*
 * Shows a registration fragment under a red action bar with a back arrow, and gives that fragment
 * ways to show a dialog or open other screens. On a fresh start it adds the fragment to its
 * container and passes it the string extra from the launching intent. After the activity is
 * recreated, it takes the same fragment back from the saved bundle under the class-name key that
 * onSaveInstanceState wrote. The fragment reference is shared by save, restore and the back-key
 * handler.
 */
package com.zalrofen.moninter.ui.fid;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.about.AboutActivity;
import com.zalrofen.moninter.ui.connection.fid.ConnectionRegisterFidFragment;
import com.zalrofen.moninter.ui.dialog.FidCongratsDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class FidRegisterActivity extends BaseActivity {

    private ConnectionRegisterFidFragment connectionRegisterFidFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fid_register);
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        // ActionBar
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), Typeface.BOLD);
        if (savedInstanceState != null) {
            // The fragment manager re-attaches saved fragments on its own, so only the reference
            // is looked up here; calling displayFragmentContent instead would add a second copy.
            connectionRegisterFidFragment = (ConnectionRegisterFidFragment) getSupportFragmentManager().getFragment(savedInstanceState, ConnectionRegisterFidFragment.class.getName());
        } else {
            displayFragmentContent();
        }
        sendScreen("Ecran - Fidélité - Enregistrement");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // An item with id 0 is reported as not handled and is not passed to the superclass.
        if (item.getItemId() == 0) {
            return false;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // ic_actionbar_back
                    finish();
                    // Once finish() has run, the item is still passed to the superclass below.
                    break;
                default:

                    break;
            }

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The key must match the one used by getFragment in onCreate, or the reference comes back
        // null after recreation.
        getSupportFragmentManager().putFragment(outState, ConnectionRegisterFidFragment.class.getName(), connectionRegisterFidFragment);
        super.onSaveInstanceState(outState);
    }

    /**
     * Cycle de vie
     */

    @Override
    public void finish() {
        super.finish();
        // Overriding finish here means every close, including the home arrow, plays the
        // right-slide exit animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void displayFragmentContent() {
        if (connectionRegisterFidFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The second argument is the String extra stored under the String class name;
            // getStringExtra gives null if the caller did not set it.
            connectionRegisterFidFragment = ConnectionRegisterFidFragment.newInstance(0, getIntent().getStringExtra(String.class.getName()));
            ft.add(R.id.fragment_fid_register_container, connectionRegisterFidFragment);
            ft.commit();
        }
    }

    public void displayCongratsDialog() {
        FidCongratsDialog dialog = new FidCongratsDialog();
        showDialog(dialog);
    }

    public void launchFidDetailsActivity() {
        Intent intent = new Intent(this, FidDetailsActivity.class);
        // The false flag goes under the Boolean class-name key, the same key style used for the
        // other extras.
        intent.putExtra(Boolean.class.getName(), false);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void launchAboutActivity() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the fragment reports that it hid its connection popup;
        // otherwise normal back handling runs.
        return (keyCode == KeyEvent.KEYCODE_BACK && connectionRegisterFidFragment.hideConnectionPopup()) ? true : super.onKeyDown(keyCode, event);
    }
}
