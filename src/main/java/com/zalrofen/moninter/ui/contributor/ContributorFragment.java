/*
 * Creates the contributor fragment and stores its index under "index" in the arguments, which the
 * fragment manager keeps when it recreates the fragment.
 */
package com.zalrofen.moninter.ui.contributor;

import android.os.Bundle;

import com.zalrofen.moninter.ui.BaseFragment;

/**
 * Fragment of ContributorActivity, a screen nothing launches; the contributor functions live in
 * the ContributorInvite, ContributorManage and ContributorParticipate screens.
 */
public class ContributorFragment extends BaseFragment {

    public static ContributorFragment newInstance(int index) {
        ContributorFragment f = new ContributorFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }
}
