/*
 * Hosts ConnectionCreateAccountFragment under a red action bar with a back logo, keeping a single
 * fragment instance across recreation through the saved state. Password creation continues in
 * UserCreatePasswordActivity, which is started for a result. When that activity returns RESULT_OK,
 * this one also finishes with RESULT_OK, passing success back to whatever started it.
 */
package com.zalrofen.moninter.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.connection.account.ConnectionCreateAccountFragment;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class UserCreateAccountActivity extends BaseActivity {

    public static final int RESULT_STORE = 101;
    private ConnectionCreateAccountFragment connectionCreateAccountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_create_account);
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setTopMessage(getString(R.string.action_bar_connection_create),
                getResources().getDimension(R.dimen.action_bar_small_text_size), 1);
        actionBarHelper.setBottomMessage(getString(R.string.action_bar_connection_client_account),
                getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

        // Init des variables.
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragment, so only the
            // reference is fetched; adding a new one here would put a second copy in the
            // container.
            connectionCreateAccountFragment = (ConnectionCreateAccountFragment) getSupportFragmentManager().getFragment(savedInstanceState, ConnectionCreateAccountFragment.class.getName());
        } else {
            displayFragmentContent();
        }
        sendScreen("Ecran - Mon compte - Accueil");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        // Item id 0 is reported as unhandled without reaching the superclass; home finishes the
        // activity and still returns the superclass result.
        if (item.getItemId() == 0){
            isHandled = false;
        }
        else{
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                default:
                    break;
            }
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Pairs with getFragment in onCreate, using the same class-name key.
        getSupportFragmentManager().putFragment(bundle, ConnectionCreateAccountFragment.class.getName(), connectionCreateAccountFragment);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Finish l'activité avec la bonne animation.
     */
    @Override
    public void finish() {
        // Applying the slide-right transition here makes every exit, including home and
        // launchHomeActivity, animate the same way.
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    protected void displayFragmentContent() {
        // The null check keeps a second call from adding another fragment to the container.
        if (connectionCreateAccountFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            connectionCreateAccountFragment = ConnectionCreateAccountFragment.newInstance(0);
            fragmentTransaction.add(R.id.fragment_user_create_container, connectionCreateAccountFragment);
            fragmentTransaction.commit();
        }
    }

    public void launchUserCreatePasswordActivity(String email){
        Bundle extras = new Bundle();
        // The email is keyed by String's class name, so the password activity must read it under
        // that same key.
        extras.putString(String.class.getName(), email);
        Intent userCreateActivityIntent = new Intent(this, UserCreatePasswordActivity.class);
        userCreateActivityIntent.putExtras(extras);
        startActivityForResult(userCreateActivityIntent, 1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void launchHomeActivity() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only RESULT_OK closes this screen, and any other result
        // leaves the user here.
        if (resultCode == Activity.RESULT_OK) {
            launchHomeActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
