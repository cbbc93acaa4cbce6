/*
 * Shows a paged video list that grows each time the user pulls up from the bottom, plus an
 * optional banner ad. loadData fetches the page numbered by p in the background. On the main
 * thread it parses the JSON array, cleans each name with stringFilter and then ToDBC, and appends
 * the rows to the adapter's Data list. Tapping a row stores its position in cur and asks the
 * QuMiConnect SDK for the point balance. The reply arrives in getPoints, which either shows offers
 * or starts an UpdateTextTask for that row, while loadAd reveals the ad image only after both the
 * image and its link are fetched.
 */
package com.example.toolbar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.toolbar.adapter.DataAdapter;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.newqm.sdkoffer.QuMiConnect;
import com.newqm.sdkoffer.QuMiNotifier;
import com.tianxia.shanbo.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class MainFragment extends Fragment implements QuMiNotifier {

	private PullToRefreshListView mPullToRefreshListView;
	private DataAdapter Btadapter;
	private ImageView AdView;
	/**
	 * Next page number to request; it starts at 0 and grows by one after every completed fetch,
	 * even one whose reply fails to parse.
	 */
	private int p = 0;
	private Handler mHandler = new Handler();
	/**
	 * Position of the last tapped row, kept until the points reply in getPoints comes back.
	 */
	protected int cur;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fag, container, false);
		AdView = (ImageView) view.findViewById(R.id.ad);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.result_list);
		// Only pulling up from the end triggers a refresh, so every refresh appends the next page
		// instead of reloading the top.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		Btadapter = new DataAdapter(getActivity());
		actualListView.setAdapter(Btadapter);
		init();
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the loading layout with the current date and time in abbreviated
						// form before the next page is requested.
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Load the next page
						loadData();
					}
				});
		// Loads page 0 at once so the list has rows before the first pull.
		loadData();
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cur = position;
				// The balance request is asynchronous, so cur is what carries the tapped row
				// across to getPoints.
				QuMiConnect.getQumiConnectInstance().showpoints(
						MainFragment.this); // 查询真实消费积分数

			}
		});
		loadAd();
		return view;
	}

	private void loadData() {

		HttpTools.Run(new Runnable() {
			private String ret;

			public void run() {
				ret = HttpTools
						.Get("http://www.video-portal.example/wp_list.php?t=0&p="
								+ String.valueOf(p));
				// The download runs off the main thread, so parsing and adapter changes are posted
				// back through mHandler, which belongs to the thread the fragment was created on.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// p advances before parsing, so a page that fails to parse is skipped
						// rather than retried on the next pull.
						p++;
						JSONArray obj;
						try {
							obj = new JSONArray(ret);
							System.out.println("解析成功  数量"
									+ String.valueOf(obj.length()));

							for (int i = 0; i < obj.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								String Title = stringFilter(obj.getJSONObject(i)
										.getString("name"));
								// Names pass through stringFilter and then ToDBC, so "【Ａ】" becomes
								// "[Ａ]" and then "[A]".
								map.put("name", ToDBC(Title));
								map.put("pick", obj.getJSONObject(i).getString(
										"pick"));
								map.put("src", obj.getJSONObject(i).getString(
										"src"));
								Btadapter.Data.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even when parsing failed, so onRefreshComplete always closes the
						// loading indicator and the list can be pulled again.
						Btadapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				});
			}
		});
	}

	/**
	 * Sets the pull, refreshing and release label text on both the start and the end loading
	 * layouts.
	 */
	private void init() {
		ILoadingLayout startLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	private void loadAd() {
		HttpTools.Run(new Runnable() {
			private String Ad_Url;
			private Bitmap Ad_Bitmap;
			// Created when loadAd builds this Runnable on the calling thread, so its posts run
			// there and not on the download thread.
			private Handler mHandler = new Handler();

			public void run() {
				String ret = HttpTools.Get("http://www.video-portal.example/ad.php?ad=1");
				System.out.println(ret.split("\\|").length);
				// The reply is used only when it contains no "No" and splits on '|' into exactly
				// two parts: the image address, then the link opened on click. For example,
				// "a.png|b" gives image a.png and link b.
				if (ret.indexOf("No") == -1 && ret.split("\\|").length == 2) {
					String[] strs = ret.split("\\|");
					Ad_Bitmap = HttpTools.Get2(strs[0]);
					Ad_Url = strs[1];
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							System.out.println("输出");
							// If the image download gives null, the ad view is left as the layout
							// set it.
							if (Ad_Bitmap != null) {
								AdView.setImageBitmap(Ad_Bitmap);
								AdView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent it = new Intent();
										it.setClass(getActivity(),
												LoadActivity.class);
										it.putExtra("str", Ad_Url);
										// Casts the host to MainActivity to pass its color, so
										// this fragment must be hosted by MainActivity.
										it.putExtra("color",
												((MainActivity) getActivity()).color);
										startActivity(it);
									}
								});
								AdView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Maps the full-width 【】！： to the ASCII characters [ ] ! and :, deletes 『 and 』, and trims
	 * surrounding whitespace.
	 */
	public static String stringFilter(String str) {
		str = str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("：", ":");
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Converts full-width characters to half-width. The ideographic space 12288 becomes a space,
	 * and each char from 65281 to 65374 drops by 65248, so 'Ａ' (65313) becomes 'A' (65). All other
	 * characters are kept as they are.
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

	@Override
	public void earnedPoints(int arg0, int arg1) {

	}

	@Override
	public void getPoints(int points) {
		// Under 10 points the offer wall is shown instead of playing, because the play task spends
		// 2 points.
		if (points < 10) {
			QuMiConnect.getQumiConnectInstance().showOffers(this); // 展示广告
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Data is read at cur - 1, so the row tapped at position 1 maps to the first
					// entry.
					UpdateTextTask Task = new UpdateTextTask(getActivity(),
							(String) Btadapter.Data.get(cur - 1).get("name"),
							(String) Btadapter.Data.get(cur - 1).get("pick"),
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
