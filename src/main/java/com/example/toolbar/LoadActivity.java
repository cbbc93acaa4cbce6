/*
 * Opens a web page in a WebView with JavaScript enabled. The URL comes from the "str" extra and
 * the toolbar colour from the "color" extra, so the screen matches the activity that started it.
 * The toolbar's up arrow closes the activity.
 */
package com.example.toolbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.tianxia.shanbo.R;

/**
 * Shows the ad's page, the "str" extra, under a toolbar coloured by "color".
 */
public class LoadActivity extends ActionBarActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// Without a "color" extra the default 0 is fully transparent in ARGB, so the toolbar shows
		// no colour of its own.
		mToolbar.setBackgroundColor(getIntent().getIntExtra("color", 0));
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(getIntent().getStringExtra("str"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// After finish, super still runs and its result is returned; the activity closes
			// either way.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
