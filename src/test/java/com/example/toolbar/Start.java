package com.example.toolbar;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.example.portal.Portal;
import com.tianxia.shanbo.R;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the portal stand-in, launches MainActivity under Robolectric
 * and prints what the home screen shows. Surefire's plain run leaves it out (not a *Test).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Portal portal = new Portal(Integer.getInteger("port", 0),
				new File(System.getProperty("data", "stubs/portal"))).proxy();
		MainActivity a = AppTest.main();
		View ad = a.findViewById(R.id.ad);
		try {
			AppTest.waitFor(() -> ad.getVisibility() == View.VISIBLE);
		} catch (AssertionError noAd) {
		}
		System.out.println("== " + ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
		System.out.println("banner: " + (ad.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		for (HashMap<String, Object> row : AppTest.rows(AppTest.home(a).getRefreshableView()).Data) {
			System.out.println("  " + row.get("name"));
		}
		portal.stop();
	}
}
