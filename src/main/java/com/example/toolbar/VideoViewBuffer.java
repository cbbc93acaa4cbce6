/*
 * Plays the video at the intent's data URI in a VideoView and, in the same onCreate, writes the
 * intent's "name" and "pick" extras to the DBHelper history. Each play therefore updates the
 * history with no further step.
 */
package com.example.toolbar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.example.toolbar.db.DBHelper;
import com.tianxia.shanbo.R;

/**
 * Plays the data URI and records the play ("name", "pick") in the history.
 */
public class VideoViewBuffer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		VideoView video = (VideoView) findViewById(R.id.video);
		// Playback starts at once, without waiting for a prepared callback.
		video.setVideoURI(getIntent().getData());
		video.start();
		DBHelper db = new DBHelper(this);
		// DBHelper.insert replaces rows by pick, so replaying a pick updates its row instead of
		// adding a second one.
		db.insert(getIntent().getStringExtra("name"), getIntent().getStringExtra("pick"));
		db.close();
	}
}
