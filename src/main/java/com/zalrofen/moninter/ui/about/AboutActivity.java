/*
 * Shows the about content: an AboutFragment under a red action bar with a back logo and the
 * activity title. On first creation the fragment is added once; after recreation its reference is
 * looked up from the saved state under the class-name key written in onSaveInstanceState. Home
 * finishes the activity and the more item calls complain with all server states.
 */
package com.zalrofen.moninter.ui.about;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.Config;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class AboutActivity extends BaseActivity {

    /**
     * Saved with putFragment and restored with getFragment under the same class-name key, so both
     * sides must stay in step.
     */
    private AboutFragment aboutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

        // After recreation the fragment manager has already re-added the fragment, so only the
        // reference is fetched; adding again would create a duplicate.
        if (savedInstanceState != null) {
            aboutFragment = (AboutFragment) getSupportFragmentManager().getFragment(savedInstanceState, AboutFragment.class.getName());
        } else {
            displayFragmentContent();
        }

        sendScreen("Ecran - Mentions légales");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Items with id Menu.NONE report unhandled; the others go through the switch and then to
        // super.
        if (item.getItemId() == Menu.NONE) {
            ret = false;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.menu_more:
                    complain(Config.getAllServersState());
                    break;
            }
        }
        return ret ?  super.onOptionsItemSelected(item) : ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getSupportFragmentManager().putFragment(outState, AboutFragment.class.getName(), aboutFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void displayFragmentContent() {
        // Null check keeps displayFragmentContent from adding a second fragment.
        if (aboutFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            aboutFragment = AboutFragment.newInstance(0);
            ft.add(R.id.fragment_about_container, aboutFragment);
            ft.commit();
        }
    }
}
