/*
 * Binds four child views of a PersonalBenefitView into its fields and clears them again. Each
 * lookup is required, so a layout missing any of these ids fails with the quoted field
 * description; reset nulls the same four fields.
 */
package com.zalrofen.moninter.ui.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalrofen.moninter.R;

public class PersonalBenefitView$$ViewInjector<T extends PersonalBenefitView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_personal_benefit, "field 'mTitleView'");
    target.mTitleView = (TextView) finder.castView(view, R.id.title_personal_benefit, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.subtitle_personal_benefit, "field 'mSubtitleView'");
    target.mSubtitleView = (TextView) finder.castView(view, R.id.subtitle_personal_benefit, "field 'mSubtitleView'");
    view = finder.findRequiredView(source, R.id.avantage_add_list_select, "field 'mAddListView'");
    // Uses the same id that the checkbox row binds, but here it is cast to ImageView, so this
    // view's layout must use an ImageView for that id.
    target.mAddListView = (ImageView) finder.castView(view, R.id.avantage_add_list_select, "field 'mAddListView'");
    view = finder.findRequiredView(source, R.id.image_personal_benefit, "field 'mPhotoView'");
    target.mPhotoView = (ImageView) finder.castView(view, R.id.image_personal_benefit, "field 'mPhotoView'");
  }

  @Override public void reset(T target) {
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mAddListView = null;
    target.mPhotoView = null;
  }
}
