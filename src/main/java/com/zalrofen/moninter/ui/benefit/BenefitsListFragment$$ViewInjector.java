/*
 * Binds the fragment's grid: inject looks up the required benefits_grid_view through the finder,
 * casts it and stores it in mGridListView, and reset sets that field back to null.
 */
package com.zalrofen.moninter.ui.benefit;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.zalrofen.moninter.R;

public class BenefitsListFragment$$ViewInjector<T extends com.zalrofen.moninter.ui.benefit.BenefitsListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.benefits_grid_view, "field 'mGridListView'");
    target.mGridListView = finder.castView(view, R.id.benefits_grid_view, "field 'mGridListView'");
  }

  @Override public void reset(T target) {
    target.mGridListView = null;
  }
}
