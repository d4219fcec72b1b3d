package com.oblevan.androidapp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Adapter over a plain array. Subclasses build their rows in getView with context and inflater.
 */
public abstract class OblevanArrayAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	private T[] array;

	public OblevanArrayAdapter(Context context, T[] array) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.array = array;
	}

	public void setArray(T[] array) {
		this.array = array;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array == null ? 0 : array.length;
	}

	@Override
	public T getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
