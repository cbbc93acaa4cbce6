/*
 * Shows a list of video rows that another component supplies through loadData. A tapped row plays
 * straight away: an UpdateTextTask starts with the row's name and pick, with no points check.
 */
package com.example.toolbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.toolbar.adapter.DataAdapter;
import com.tianxia.shanbo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ResFragment extends Fragment {
	private ListView ResFagList;
	private DataAdapter Da;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.res_fag, container, false);
		ResFagList = (ListView) view.findViewById(R.id.ResFagList);
		Da = new DataAdapter(getActivity());
		ResFagList.setAdapter(Da);
		ResFagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				UpdateTextTask Task = new UpdateTextTask(getActivity(),
						(String) Da.Data.get(position).get("name"),
						(String) Da.Data.get(position).get("pick"),
						new UpdateTextTask.ICoallBack() {
							@Override
							public void onUpdateUi(String result) {

							}
						});
				Task.execute();
			}
		});
		return view;
	}

	/**
	 * Clears the adapter's rows before adding the new ones, so each call replaces the list.
	 * onCreateView must have run first so that Da exists.
	 */
	public void loadData(ArrayList<HashMap<String, Object>> lstImageItem) {
		Da.Data.clear();
		Da.Data.addAll(lstImageItem);
		Da.notifyDataSetChanged();
	}
}
