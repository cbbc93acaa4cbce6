/*
 * Backs a ListView with the maps in Data, showing each map's "name" in the platform's single-line
 * list item. Rows are read straight from Data on every call, so changes callers make to that list
 * show up on the next redraw.
 */
package com.example.toolbar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the rows of Data, each showing its "name".
 */
public class DataAdapter extends BaseAdapter {
	/**
	 * Public and filled by callers; the adapter keeps no copy of it.
	 */
	public ArrayList<HashMap<String, Object>> Data = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater;

	public DataAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Data.size();
	}

	@Override
	public Object getItem(int position) {
		return Data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when rows are added or removed before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one and inflates a new one only otherwise.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) Data.get(position).get("name"));
		return convertView;
	}
}
