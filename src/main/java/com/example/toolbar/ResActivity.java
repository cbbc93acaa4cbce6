/*
 * Searches for videos matching the "data" extra and lists the results under a toolbar tinted by
 * the "color" extra. onCreate starts the QuMiConnect offer SDK and builds the views. It then
 * downloads the search results in the background and fills the list on the main thread. Tapping a
 * row, or the points menu item, asks the SDK for the balance, and getPoints shows that balance in
 * the menu. When cur holds a row and the balance is at least 10, it starts an UpdateTextTask, kept
 * in Task so onDestroy can cancel it.
 */
package com.example.toolbar;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.toolbar.adapter.DataAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.newqm.sdkoffer.QuMiConnect;
import com.newqm.sdkoffer.QuMiNotifier;
import com.tianxia.shanbo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ResActivity extends ActionBarActivity implements QuMiNotifier {
	private ListView ResFagList;
	private Toolbar mToolbar;
	private DataAdapter Da;
	private Object data;
	private String str = "";
	private int color;
	private PullToRefreshListView mPullToRefreshListView;
	private Handler mHandler = new Handler();
	private int itemid = 0;
	private MenuItem Item;
	protected UpdateTextTask Task;
	/**
	 * Row index waiting for the balance reply; -1 means the menu asked only for the balance.
	 */
	private int cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res);
		color = getIntent().getExtras().getInt("color");
		data = getIntent().getExtras().get("data");
		// The SDK is initialized here, before any showpoints call from a tap or from the menu.
		QuMiConnect.getQumiConnectInstance(this).initOfferAd(this);
		initViews();
		HttpTools.Run(new Runnable() {
			private String ret;
			private Handler mHandler = new Handler();

			public void run() {
				// Spaces are stripped from the query before URI encoding, so "a b" is sent as
				// s=ab.
				ret = HttpTools
						.Get("http://www.video-portal.example/wp_list.php?t=2&s="
								+ Uri.encode(String.valueOf(data).replaceAll(" ", "")));
				System.out.println(ret);
				// Posts through the Handler created with this Runnable on the main thread, because
				// views may only be touched there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
						JSONArray obj;
						try {
							obj = new JSONArray(ret);
							System.out.println("解析成功  数量"
									+ String.valueOf(obj.length()));

							for (int i = 0; i < obj.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", obj.getJSONObject(i).getString(
										"name"));
								map.put("pick", obj.getJSONObject(i).getString(
										"pick"));
								map.put("src", obj.getJSONObject(i).getString(
										"src"));
								lstImageItem.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty list, whether from no matches or from a reply that failed to
						// parse, keeps the current rows and shows a "no results" toast.
						if (lstImageItem.size() != 0) {
							loadData(lstImageItem);
						} else {
							Toast.makeText(getBaseContext(), "没搜索到相关视频",
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("搜索结果");
		mToolbar.setBackgroundColor(color);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ResFagList = (ListView) findViewById(R.id.ResFagList);
		Da = new DataAdapter(this);
		ResFagList.setAdapter(Da);
		ResFagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tap position indexes Data directly, and getPoints reads the row at cur.
				cur = position;
				QuMiConnect.getQumiConnectInstance().showpoints(
						ResActivity.this); // 查询真实消费积分数

			}
		});

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.a, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.ab_jifen:
			// -1 marks a balance-only request, so getPoints does not play any row.
			cur = -1;
			QuMiConnect.getQumiConnectInstance().showpoints(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	protected void onDestroy() {
		// Cancels a playback lookup that is still running when the activity closes.
		if (Task != null) {
			Task.cancel(true);
		}
		super.onDestroy();

	}

	/**
	 * Converts full-width to half-width: 12288 becomes a space, and chars from 65281 to 65374 drop
	 * by 65248, so 'Ｂ' (65314) becomes 'B' (66).
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Replaces the adapter's rows with the given list and redraws.
	 */
	public void loadData(ArrayList<HashMap<String, Object>> lstImageItem) {
		Da.Data.clear();
		Da.Data.addAll(lstImageItem);
		Da.notifyDataSetChanged();

	}

	@Override
	public void earnedPoints(int arg0, int arg1) {

	}

	@Override
	public void getPoints(final int points) {
		// Posted so the menu title changes on the main thread; a balance of 25 shows "积分:25".
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mToolbar.getMenu().findItem(R.id.ab_jifen)
						.setTitle("积分:" + String.valueOf(points));
			}
		});

		// A balance below 10 shows offers; otherwise the row saved in cur is played, unless the
		// menu only asked for the balance (cur -1).
		if (points < 10) {
			QuMiConnect.getQumiConnectInstance().showOffers(this); // 展示广告
		} else if (cur >= 0) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Task holds the newest lookup so onDestroy can cancel it, and each new lookup
					// replaces the reference.
					Task = new UpdateTextTask(
							ResActivity.this,
							(String) Da.Data.get(cur).get("name"),
							(String) Da.Data.get(cur).get("pick"),
							new UpdateTextTask.ICoallBack() {
								@Override
								public void onUpdateUi(String result) {

								}
							});
					Task.execute();
				}
			});
		}
	}

	@Override
	public void getPointsFailed(String arg0) {

	}
}
