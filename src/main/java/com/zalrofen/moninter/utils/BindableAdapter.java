package com.zalrofen.moninter.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that splits row building into newView, which inflates a row, and bindView, which
 * fills it with an item.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {

	protected final LayoutInflater inflater;

	public BindableAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public abstract T getItem(int position);

	public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

	public abstract void bindView(T item, int position, View view);

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			view = newView(inflater, position, container);
		}
		bindView(getItem(position), position, view);
		return view;
	}
}
