/*
 * Submits a text to the server in the background, shows a progress dialog while the request runs,
 * then shows a dialog telling the user whether it went through.
 */
package com.example.toolbar;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

public class SendTask extends AsyncTask<Void, Integer, String> {
	private CustomProgress dialog;
	private String Content;
	private Context context;
	public interface ICoallBack {
		public void onUpdateUi(String result);
	}

	SendTask(Context context, String Content) {
		this.context = context;
		this.Content = Content;
	}

	protected void onPreExecute() {
		dialog = CustomProgress.show(context, "提交数据中...", true, null);
	}

	@Override
	protected String doInBackground(Void... params) {
		// Content is appended to the query as the c parameter exactly as given.
		return HttpTools
				.Get("http://video-portal.example/wp_send.php?c=" + Content);
	};

	protected void onProgressUpdate(Integer... values) {

	};

	/**
	 * An empty reply, which HttpTools.Get gives on any failure, shows that the request failed.
	 */
	protected void onPostExecute(String str) {
		dialog.dismiss();
		final MaterialDialog mMaterialDialog = new MaterialDialog(context);
		// Any non-empty reply counts as success; an empty one shows the failure message.
		mMaterialDialog.setMessage(str.length() > 0 ? "提交成功我们将在一个工作日内处理您的请求"
				: "提交失败 请稍后再试");
		mMaterialDialog.setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
			}
		});
		mMaterialDialog.show();
	};
}
