/*
 * Binds the six child views of a PersonalBenefitToLoadView into its fields after inflation, and
 * clears them again. Each lookup in inject is required, so a layout missing any of these ids fails
 * with the quoted field description. reset nulls every field so the view no longer holds its
 * children.
 */
package com.zalrofen.moninter.ui.components;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalrofen.moninter.R;

public class PersonalBenefitToLoadView$$ViewInjector<T extends PersonalBenefitToLoadView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_personal_benefit, "field 'mTitleView'");
    target.mTitleView = (TextView) finder.castView(view, R.id.title_personal_benefit, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.subtitle_personal_benefit, "field 'mSubtitleView'");
    target.mSubtitleView = (TextView) finder.castView(view, R.id.subtitle_personal_benefit, "field 'mSubtitleView'");
    view = finder.findRequiredView(source, R.id.avantage_add_list_select, "field 'mAddListView'");
    target.mAddListView = (CheckBox) finder.castView(view, R.id.avantage_add_list_select, "field 'mAddListView'");
    view = finder.findRequiredView(source, R.id.image_personal_benefit, "field 'mPhotoView'");
    target.mPhotoView = (ImageView) finder.castView(view, R.id.image_personal_benefit, "field 'mPhotoView'");
    // main_container is stored as a plain View, so unlike the other five it needs no cast.
    view = finder.findRequiredView(source, R.id.main_container, "field 'view'");
    target.view = view;
    view = finder.findRequiredView(source, R.id.grey_mask, "field 'framelayout'");
    target.framelayout = (FrameLayout) finder.castView(view, R.id.grey_mask, "field 'framelayout'");
  }

  /**
   * Nulls exactly the fields that inject set, in the same order.
   */
  @Override public void reset(T target) {
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mAddListView = null;
    target.mPhotoView = null;
    target.view = null;
    target.framelayout = null;
  }
}
