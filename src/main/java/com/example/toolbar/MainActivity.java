/*
 * Sets up the home screen: the toolbar's title and primary colour, the QuMiConnect offer SDK bound
 * to this activity, and the menu actions. Record opens RecordActivity directly. Search and send
 * both go through askText's input dialog; on OK, search opens ResActivity with the typed text, and
 * send runs SendTask with the text URL-encoded. The "color" extra travels with each started screen
 * so their toolbars match.
 */
package com.example.toolbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.newqm.sdkoffer.QuMiConnect;
import com.tianxia.shanbo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The start: a toolbar with search, history and request actions above MainFragment's list.
 */
public class MainActivity extends ActionBarActivity {
	/**
	 * Read from resources in onCreate and sent as the "color" extra, so it stays 0 until onCreate
	 * has run.
	 */
	public int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		color = getResources().getColor(R.color.primary);
		// QuMiConnect keeps this activity as its context, and its showOffers uses that context for
		// its toast, so this must run before any points call.
		QuMiConnect.getQumiConnectInstance(this).initOfferAd(this);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.app_name);
		mToolbar.setBackgroundColor(color);
		setSupportActionBar(mToolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ab_record:
			startActivity(new Intent(this, RecordActivity.class).putExtra("color", color));
			break;
		case R.id.ab_search:
		case R.id.ab_send:
			askText(item);
			break;
		}
		// Each handled action still falls through to super, and super's result is returned.
		return super.onOptionsItemSelected(item);
	}

	/** Asks for a text, then searches it or sends it as a request. */
	private void askText(final MenuItem item) {
		// Declared final so the OK listener can read the typed text when the button is pressed.
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle(item.getTitle()).setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString();
						// askText serves two actions, so the branch goes by the clicked item's id;
						// search returns early and only send reaches the encoding below.
						if (item.getItemId() == R.id.ab_search) {
							startActivity(new Intent(MainActivity.this, ResActivity.class)
									.putExtra("data", text).putExtra("color", color));
							return;
						}
						// URLEncoder uses form encoding, so "a b&c=5" becomes "a+b%26c%3D5" and
						// the whole text stays a single query value instead of splitting at & or
						// =.
						try {
							// SendTask appends the text as is.
							new SendTask(MainActivity.this, URLEncoder.encode(text, "UTF-8"))
									.execute();
						} catch (UnsupportedEncodingException e) {
							// Every Java platform must support UTF-8, so this branch is not
							// expected to run.
							e.printStackTrace();
						}
					}
				}).show();
	}
}
