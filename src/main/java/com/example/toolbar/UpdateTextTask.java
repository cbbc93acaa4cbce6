/*
 * Looks up a playable address for a video by its pick value and shows a progress dialog during the
 * request. On the main thread it hands the reply to the optional callback, spends 2 points through
 * the QuMiConnect SDK, and then either opens VideoViewBuffer with the reply as its data URI or
 * shows a "cannot play" dialog.
 */
package com.example.toolbar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.newqm.sdkoffer.QuMiConnect;
import com.newqm.sdkoffer.QuMiNotifier;

import me.drakeet.materialdialog.MaterialDialog;

public class UpdateTextTask extends AsyncTask<Void, Integer, String> implements
		QuMiNotifier {
	private CustomProgress dialog;
	private Context context;
	private ICoallBack run;
	private String Hash;
	private String Name;
	private String Source;

	public interface ICoallBack {
		public void onUpdateUi(String result);
	}

	/**
	 * The third argument is stored as Hash and sent as the p parameter; callers pass the row's
	 * "pick" value.
	 */
	UpdateTextTask(Context context, String Name, String Hash, ICoallBack call) {
		this.context = context;
		this.Hash = Hash;
		this.run = call;
		this.Name = Name;
	}

	protected void onPreExecute() {
		dialog = CustomProgress.show(context, "获取数据中...", true, null);
	}

	@Override
	protected String doInBackground(Void... params) {
		return HttpTools.Get("http://video-portal.example/wp_list.php?t=1&p="
				+ Hash);
	};

	protected void onProgressUpdate(Integer... values) {

	};

	protected void onPostExecute(String str) {
		dialog.dismiss();
		if (run != null) {
			run.onUpdateUi(str);
		}
		// Spend 2 points per playback
		QuMiConnect.getQumiConnectInstance().spendPoints(this, 2);
		// A reply of 10 characters or fewer is treated as having no address. The points are spent
		// before this check, so they are spent either way.
		if (str.length() > 10) {
			Intent intent = new Intent(context, VideoViewBuffer.class);
			intent.setData(Uri.parse(str));
			intent.putExtra("name", Name);
			intent.putExtra("pick", Hash);
			context.startActivity(intent);
		} else {
			final MaterialDialog mMaterialDialog = new MaterialDialog(context);
			mMaterialDialog
					.setTitle("ShanBo PLAY")
					.setMessage(
							"此视频暂时无法播放 请更好其他视频 为了您的播放体验 请尽量选择热门视频")
					.setNegativeButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					}).show();
		}

	};

	@Override
	public void earnedPoints(int arg0, int arg1) {

	}

	@Override
	public void getPoints(int arg0) {

	}

	@Override
	public void getPointsFailed(String arg0) {

	}

}
