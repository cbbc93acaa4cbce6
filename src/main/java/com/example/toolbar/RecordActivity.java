/*
 * Lists the stored playback records from DBHelper under a toolbar tinted by the color passed in
 * the starting intent. A tap plays the record through UpdateTextTask with no points check. A long
 * press deletes the record from both the database and the list. The helper is opened in initViews
 * and closed in onDestroy.
 */
package com.example.toolbar;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.toolbar.adapter.DataAdapter;
import com.example.toolbar.db.DBHelper;
import com.tianxia.shanbo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordActivity extends ActionBarActivity {
	private Toolbar mToolbar;
	private DataAdapter Da;
	private DBHelper db;
	private int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// The starting intent must carry extras with an int "color", because getExtras() is
		// dereferenced directly.
		color = getIntent().getExtras().getInt("color");
		initViews();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("播放记录");
		mToolbar.setBackgroundColor(color);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ListView ls = (ListView) findViewById(R.id.list);
		db = new DBHelper(this);
		Da = new DataAdapter(this);
		ls.setAdapter(Da);
		ls.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Deletes by the row's "pick" value, then removes the same index from Data so the
				// list and the database stay in step.
				db.delete(Da.Data.get(position).get("pick").toString());
				Da.Data.remove(position);
				Da.notifyDataSetChanged();
				// Returning true consumes the long press, so the click listener does not also
				// start playback.
				return true;
			}
		});
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				UpdateTextTask Task = new UpdateTextTask(RecordActivity.this,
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
		Cursor res = db.select();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		while (res.moveToNext()) {

			HashMap<String, Object> obj = new HashMap<String, Object>();
			int nameColumn = res.getColumnIndex("name");
			int pickColumn = res.getColumnIndex("pick");
			// Rows with a null name or pick are skipped, and each kept row gets an empty "time".
			if (res.getString(nameColumn) != null
					&& res.getString(pickColumn) != null) {
				obj.put("name", res.getString(nameColumn));
				obj.put("pick", res.getString(pickColumn));
				obj.put("time", "");
				list.add(obj);
			}
		}
		// The cursor is closed once all rows are copied, before the list is shown.
		res.close();
		loadData(list);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	/**
	 * Replaces the adapter's rows rather than appending to them, then redraws.
	 */
	public void loadData(ArrayList<HashMap<String, Object>> lstImageItem) {
		Da.Data.clear();
		Da.Data.addAll(lstImageItem);
		Da.notifyDataSetChanged();

	}
}
