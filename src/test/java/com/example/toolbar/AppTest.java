/*
 * Runs the app under Robolectric against a Portal HTTP server over stubs/portal, which the app
 * reaches through the JVM proxy that start sets, with QuMiConnect's balance reset to zero before
 * each test. The helpers build on each other: main launches MainActivity and waits for its first
 * ten rows; ask picks a menu action and confirms typed text; search follows the started intent
 * into ResActivity. waitFor, used by main and started, lets the background HTTP threads and the
 * main looper advance together. Tests then check started intents, shown dialogs, toasts, list
 * adapters and the history database.
 */
package com.example.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.portal.Portal;
import com.example.toolbar.adapter.DataAdapter;
import com.example.toolbar.db.DBHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.newqm.sdkoffer.QuMiConnect;
import com.tianxia.shanbo.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the app does from MainActivity, against the portal and offer-wall stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Each test gets fresh empty folders. A Portal over one has no videos.tsv, so its wp_list.php
	 * requests fail, and its other paths answer 404.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Portal portal;

	@Before
	public void start() throws Exception {
		// Port 0 lets the OS choose a free port. proxy then writes that port into http.proxyHost
		// and http.proxyPort, so the app's absolute video-portal.example URLs arrive here.
		portal = new Portal(0, new File("stubs/portal")).proxy();
		// QuMiConnect's instance is static and outlives a test, so its private balance is zeroed
		// by reflection; points then adds each test's own amount.
		ReflectionHelpers.setField(QuMiConnect.getQumiConnectInstance(), "balance", 0);
	}

	@After
	public void stop() {
		portal.stop();
	}

	/**
	 * Checks done up to 500 times. Each round runs 10 ms of main-looper time and sleeps 10 ms so
	 * background threads can progress, giving about 5 seconds before the final assertTrue fails
	 * the test.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/**
	 * Waits for any started activity, then takes its intent off the queue, so successive calls
	 * return successive intents.
	 */
	static Intent started() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The most recently created dialog, which may already be dismissed; callers check its type or
	 * isShowing.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Adds to the balance that start set to 0, so points(10) leaves exactly 10.
	 */
	static void points(int n) {
		QuMiConnect.getQumiConnectInstance().addPoints(n);
	}

	/** Picks a MainActivity action that asks for a text, and types it. */
	static MainActivity ask(MainActivity a, int action, String text) throws Exception {
		// clickMenuItem runs onOptionsItemSelected; for search and send this opens askText's
		// AlertDialog, which dialog() then returns.
		shadowOf(a).clickMenuItem(action);
		AlertDialog input = (AlertDialog) dialog();
		((EditText) shadowOf(input).getView()).setText(text);
		// The OK click runs askText's listener: search starts ResActivity, and send starts a
		// SendTask.
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return a;
	}

	/**
	 * Also checks that the intent carries the typed text as "data" and MainActivity's colour, and
	 * builds ResActivity from that same intent.
	 */
	static ResActivity search(String text) throws Exception {
		MainActivity a = ask(main(), R.id.ab_search, text);
		Intent it = started();
		assertEquals(text, it.getStringExtra("data"));
		assertEquals(a.color, it.getIntExtra("color", 0));
		return Robolectric.buildActivity(ResActivity.class, it).setup().get();
	}

	/**
	 * Building VideoViewBuffer runs its onCreate, which inserts (name, pick) into the history, so
	 * history tests get known rows without a tap or a points check.
	 */
	static void play(String name, String pick) {
		Robolectric.buildActivity(VideoViewBuffer.class, new Intent().setData(Uri.parse(
				"http://video-portal.example/v/" + pick + ".mp4")).putExtra("name", name)
				.putExtra("pick", pick)).setup();
	}

	/**
	 * A ListView with header views wraps its adapter in HeaderViewListAdapter. This unwraps it so
	 * tests can reach the DataAdapter and its Data.
	 */
	static DataAdapter rows(ListView list) {
		return (DataAdapter) (list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
	}

	/**
	 * Returns only once the home list holds 10 rows. Portal's wp_list.php with t=0 pages
	 * videos.tsv ten lines at a time, so this is one full page.
	 */
	static MainActivity main() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		DataAdapter home = rows(home(a).getRefreshableView());
		waitFor(() -> home.getCount() == 10);
		return a;
	}

	static PullToRefreshListView home(MainActivity a) {
		return (PullToRefreshListView) a.findViewById(R.id.result_list);
	}

	/** What the list does when a pull up is released: refreshing state, then its listener. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView ptr) {
		// Passing false skips the scroll animation. The refresh listener is then read by
		// reflection from mOnRefreshListener and called with the list, as releasing a pull would.
		ptr.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener<ListView>) ReflectionHelpers.getField(ptr,
				"mOnRefreshListener")).onRefresh(ptr);
	}

	@Test
	public void startListsPageZeroCleaned() throws Exception {
		// The expected names are videos.tsv entries after the app's cleaning, which textHelpers
		// checks on its own. For example, full-width brackets and the colon become ASCII and
		// trailing spaces go.
		MainActivity a = main();
		assertEquals("闪播", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
		DataAdapter home = rows(home(a).getRefreshableView());
		assertEquals("[热播]功夫熊猫3", home.Data.get(0).get("name"));
		assertEquals("[新]:千与千寻", home.Data.get(3).get("name"));
		assertEquals("ABC英语启蒙", home.Data.get(4).get("name"));
	}

	@Test
	public void pullSkipsABadPageThenAppendsTheNext() throws Exception {
		MainActivity a = main();
		PullToRefreshListView ptr = home(a);
		// Calling proxy on the empty server repoints the app, so the next pull fails at
		// wp_list.php; the list must keep its 10 rows and leave the refreshing state.
		Portal empty = new Portal(0, tmp.newFolder()).proxy();
		pull(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(10, rows(ptr.getRefreshableView()).getCount());
		empty.stop();
		// Stopping the empty server and calling proxy on the original restores the data. The next
		// pull appends the following page, taking the count from 10 to 15, with its first new row
		// at index 10.
		portal.proxy();
		pull(ptr);
		waitFor(() -> rows(ptr.getRefreshableView()).getCount() == 15);
		assertEquals("喜剧之王", rows(ptr.getRefreshableView()).Data.get(10).get("name"));
		waitFor(() -> !ptr.isRefreshing());
	}

	@Test
	public void textHelpers() {
		// The cases show stringFilter trimming outer spaces, turning 【】 into [] and the full-width
		// colon and ! into ASCII, and dropping 『』. ToDBC maps full-width letters, digits,
		// punctuation and the ideographic space to half-width, but leaves ｟ (U+FF5F, just past the
		// mapped range ending at U+FF5E) and CJK characters unchanged.
		assertEquals("[新]:片", MainFragment.stringFilter("【新】：片 "));
		assertEquals("经典!", MainFragment.stringFilter(" 『经典』！"));
		assertEquals("! A1~｟中", MainFragment.ToDBC("！　Ａ１～｟中"));
		assertEquals("! A1~｟中", ResActivity.ToDBC("！　Ａ１～｟中"));
	}

	@Test
	public void tapPlaysTheTappedRowBehindThePointsCheck() throws Exception {
		// With exactly 10 points, a tap must show CustomProgress while the play URL is fetched,
		// then dismiss it and start VideoViewBuffer. The balance check (10 to 8) shows that one
		// play spends 2 points. Building VideoViewBuffer from that intent then checks the
		// VideoView's URI and the history row it writes.
		points(10);
		MainActivity a = main();
		home(a).getRefreshableView().performItemClick(null, 2, 2);
		waitFor(() -> dialog() instanceof CustomProgress);
		Intent it = started();
		assertFalse(dialog().isShowing());
		assertEquals(VideoViewBuffer.class.getName(), it.getComponent().getClassName());
		assertEquals("http://video-portal.example/v/2.mp4", it.getDataString());
		assertEquals("经典大话西游", it.getStringExtra("name"));
		assertEquals("2", it.getStringExtra("pick"));
		assertEquals(8, (int) ReflectionHelpers.getField(QuMiConnect.getQumiConnectInstance(), "balance"));
		VideoViewBuffer v = Robolectric.buildActivity(VideoViewBuffer.class, it).setup().get();
		assertEquals(it.getDataString(), shadowOf((VideoView) v.findViewById(R.id.video)).getVideoURIString());
		Cursor c = new DBHelper(v).select();
		assertTrue(c.moveToNext());
		assertEquals("经典大话西游", c.getString(c.getColumnIndex("name")));
		assertEquals("2", c.getString(c.getColumnIndex("pick")));
	}

	@Test
	public void lowBalanceShowsTheOfferWallInstead() throws Exception {
		// With 9 points the test expects a toast, no dialog and no started activity, so the play
		// never begins.
		points(9);
		MainActivity a = main();
		home(a).getRefreshableView().performItemClick(null, 1, 1);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// Drains pending main-looper work so that a late dialog or activity start would already
		// show before the null checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void shortReplyShowsUnplayableDialog() throws Exception {
		// Row 4's play-URL reply is short, so the app shows a material AlertDialog with the
		// unplayable message instead of starting a player.
		points(10);
		MainActivity a = main();
		home(a).getRefreshableView().performItemClick(null, 4, 4);
		waitFor(() -> dialog() instanceof AlertDialog);
		TextView message = (TextView) dialog().findViewById(me.drakeet.materialdialog.R.id.message);
		assertTrue(message.getText().toString().startsWith("此视频暂时无法播放"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void historyListsReplaysAndDeletes() throws Exception {
		// Two plays put picks 19 and 12 into record.db. RecordActivity must list both, replay pick
		// 12 on a tap at position 1, and delete the first row on a long press.
		play("功夫", "19");
		play("龙猫", "12");
		shadowOf(main()).clickMenuItem(R.id.ab_record);
		Intent it = started();
		assertEquals(RecordActivity.class.getName(), it.getComponent().getClassName());
		RecordActivity r = Robolectric.buildActivity(RecordActivity.class, it).setup().get();
		ListView list = (ListView) r.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("http://video-portal.example/v/12.mp4", started().getDataString());
		// The dialog count is saved so the later equality proves the long press deletes at once,
		// without asking first.
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(Looper.getMainLooper()).idle();
		// Half the first child's bottom is its vertical middle, so DOWN and UP land on that row;
		// two seconds of looper time between them make the touch a long press.
		float y = list.getChildAt(0).getBottom() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// A fresh RecordActivity re-reads the database, so the single remaining row proves the
		// delete reached record.db and not only the adapter.
		r = Robolectric.buildActivity(RecordActivity.class, it).setup().get();
		assertEquals("龙猫", rows((ListView) r.findViewById(R.id.list)).Data.get(0).get("name"));
		assertEquals(1, rows((ListView) r.findViewById(R.id.list)).getCount());
	}

	@Test
	public void resFragmentPlaysTheTappedRow() throws Exception {
		// Hosts ResFragment in a bare FragmentActivity and feeds it one row through loadData. The
		// balance is still 0 here, and the tap must still start a play built from pick 12.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		ResFragment f = new ResFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("name", "龙猫");
		row.put("pick", "12");
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		data.add(row);
		f.loadData(data);
		((ListView) f.getView().findViewById(R.id.ResFagList)).performItemClick(null, 0, 0);
		assertEquals("http://video-portal.example/v/12.mp4", started().getDataString());
	}

	@Test
	public void searchListsMatchesAndPlaysATappedOne() throws Exception {
		// The two-word query must yield 2 matches from wp_list.php with t=2. Clicking ab_jifen
		// must put the balance of 10 into that menu item's title once the looper idles, without
		// showing CustomProgress. Tapping the first match must then start a play for pick 1.
		points(10);
		ResActivity r = search("功夫 熊猫");
		ListView list = (ListView) r.findViewById(R.id.ResFagList);
		waitFor(() -> list.getCount() == 2);
		assertEquals("【预告】功夫熊猫４", rows(list).Data.get(1).get("name"));
		shadowOf(r).clickMenuItem(R.id.ab_jifen);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("积分:10", ((Toolbar) r.findViewById(R.id.toolbar)).getMenu()
				.findItem(R.id.ab_jifen).getTitle());
		assertFalse(dialog() instanceof CustomProgress);
		list.performItemClick(null, 0, 0);
		assertEquals("1", started().getStringExtra("pick"));
	}

	@Test
	public void searchWithoutMatchesSaysSo() throws Exception {
		// Portal answers [] when no name holds the query, and the test waits for the no-results
		// toast.
		search("没有这部");
		waitFor(() -> "没搜索到相关视频".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void adBannerShowsAndOpensItsPage() throws Exception {
		// The banner becomes visible after the portal's ad.php reply. Clicking it must start
		// LoadActivity with the ad page in "str"; the WebView must load that URL with JavaScript
		// on, under MainActivity's toolbar colour.
		MainActivity a = main();
		View ad = a.findViewById(R.id.ad);
		waitFor(() -> ad.getVisibility() == View.VISIBLE);
		ad.performClick();
		Intent it = started();
		assertEquals("http://www.video-portal.example/ad.html", it.getStringExtra("str"));
		LoadActivity l = Robolectric.buildActivity(LoadActivity.class, it).setup().get();
		WebView web = (WebView) l.findViewById(R.id.web);
		assertEquals(it.getStringExtra("str"), shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(a.color, ((ColorDrawable) l.findViewById(R.id.toolbar).getBackground()).getColor());
	}

	@Test
	public void adBannerStaysHiddenWhenThePortalSaysNo() throws Exception {
		// videos.tsv is copied so main still gets its ten rows, while ad.txt says "No". A hidden
		// banner never changes, so the test uses a fixed 300 ms wait and an idle instead of
		// waitFor.
		File dir = tmp.newFolder();
		Files.copy(new File("stubs/portal/videos.tsv").toPath(), dir.toPath().resolve("videos.tsv"));
		Files.write(dir.toPath().resolve("ad.txt"), "No".getBytes());
		portal.stop();
		portal = new Portal(0, dir).proxy();
		MainActivity a = main();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void requestReachesThePortalAsTypedOrSaysItFailed() throws Exception {
		// The space, & and = must reach portal.sent unchanged, which needs MainActivity's URL
		// encoding and Portal's decoding of c. The three dialogs are the input, the CustomProgress
		// (index 1, closed by then) and the result.
		MainActivity a = ask(main(), R.id.ab_send, "求片 功夫&熊猫=5");
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
		assertEquals("[求片 功夫&熊猫=5]", portal.sent.toString());
		Dialog progress = ShadowDialog.getShownDialogs().get(1);
		assertTrue(progress instanceof CustomProgress);
		assertFalse(progress.isShowing());
		TextView message = (TextView) dialog().findViewById(me.drakeet.materialdialog.R.id.message);
		assertEquals("提交成功我们将在一个工作日内处理您的请求", message.getText().toString());
		// The new server becomes the proxy and stops at once, so the second send cannot connect.
		// Three more dialogs (6 in all) must end with the failure message.
		new Portal(0, tmp.newFolder()).proxy().stop();
		ask(a, R.id.ab_send, "求片");
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 6);
		message = (TextView) dialog().findViewById(me.drakeet.materialdialog.R.id.message);
		assertEquals("提交失败 请稍后再试", message.getText().toString());
	}
}
