/*
 * Drives MainActivity under Robolectric and checks it through its views, action bar, preferences,
 * started intents and private fields read by reflection. Each test begins with start(), which
 * waits until the story list is filled. Helpers then tap rows, fetch the interstitial and unwrap
 * chooser intents. The ad classes keep plain flags, so loading, showing, pausing and destroying
 * are checked by reading those flags.
 */
package prisabex.biz.khmerlegendstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Holds the latest start(), so a test can pause, resume and destroy that same activity;
	 * calling start() again replaces it.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * The list's adapter may still be unset when setup returns, so this sleeps and drains the main
	 * looper until it appears, for at most 500 rounds of 10 ms.
	 */
	private MainActivity start() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listword);
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/**
	 * Passes a null view and uses the position as the row id, which reaches the list's item-click
	 * listener without a real row.
	 */
	private void openStory(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listword);
		list.performItemClick(null, position, position);
	}

	/**
	 * Reads the private _interad field, the interstitial the activity itself loads and shows.
	 */
	private InterstitialAd interstitial(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "_interad");
	}

	/**
	 * Shares go through a chooser, so this checks the chooser action and returns the intent
	 * wrapped in EXTRA_INTENT.
	 */
	private Intent chosen(MainActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Each tab title is a custom TextView carrying the Khmer typeface and the tab's own text; once
	 * data loads, the loading dialog has been shown and closed.
	 */
	@Test
	public void startShowsKhmerTabsRequestsAdsAndClosesTheLoadingDialog() throws Exception {
		MainActivity activity = start();
		ActionBar actionBar = activity.getActionBar();
		assertEquals(2, actionBar.getTabCount());
		for (int i = 0; i < 2; i++) {
			TextView title = (TextView) actionBar.getTabAt(i).getCustomView();
			assertSame(activity.KhmerUnicode, title.getTypeface());
			assertEquals(actionBar.getTabAt(i).getText().toString(), title.getText().toString());
		}
		assertTrue(interstitial(activity).isLoaded());
		assertTrue(ReflectionHelpers.getField(activity.adview, "request") != null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading Data ...", shadowOf(activity.progressBar).getMessage().toString());
		assertTrue(ShadowDialog.getShownDialogs().contains(loading));
		assertFalse(loading.isShowing());
	}

	@Test
	public void listShowsOneNumberedRowPerStoryInAlternatingColours() throws Exception {
		MainActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.listword);
		assertEquals(activity.arrtitle.length, list.getAdapter().getCount());
		// Rows alternate by position, translucent white for even and black for odd, so rows 0, 1
		// and 2 give white, black, white.
		int[] colours = { 0x30FFFFFF, 0x30000000, 0x30FFFFFF };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.lblnum)).getText().toString());
			assertEquals(Html.fromHtml(activity.arrtitle[i][0]).toString(), ((TextView) row.findViewById(R.id.lbltitle)).getText().toString());
			assertEquals(colours[i], ((ColorDrawable) row.getBackground()).getColor());
		}
	}

	@Test
	public void tappingARowOpensThatStoryOnTheDetailTab() throws Exception {
		MainActivity activity = start();
		openStory(activity, 1);
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		assertEquals(1, ((CustomViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// Position 1 gets the prefix 2/, and the WebView holds body columns 1 and 2 joined;
		// opening a story also uses up the interstitial.
		assertEquals("2/ " + Html.fromHtml(activity.arrtitle[1][0]), ((TextView) activity.findViewById(R.id.lbltitledetail)).getText().toString());
		String page = shadowOf((WebView) activity.findViewById(R.id.lbldescription)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(activity.arrtitle[1][1] + activity.arrtitle[1][2]));
		assertEquals(200, activity.fontsize);
		assertFalse(interstitial(activity).isLoaded());
	}

	@Test
	public void zoomButtonsStepTheScaleStopAt70AndTheNextLaunchKeepsIt() throws Exception {
		MainActivity activity = start();
		openStory(activity, 0);
		// From the starting scale of 200, one zoom-out gives 210, stored in PREF_SIZE at once.
		activity.findViewById(R.id.btnzoomout).performClick();
		assertEquals(210, activity.prefs.getInt("PREF_SIZE", 0));
		// Fifteen zoom-ins of 10 would reach 60, but the scale stops at 70 after fourteen and the
		// last click leaves it there.
		for (int i = 0; i < 15; i++) {
			activity.findViewById(R.id.btnzoomin).performClick();
		}
		assertEquals(70, activity.fontsize);
		assertEquals(70, activity.prefs.getInt("PREF_SIZE", 0));
		// A fresh launch reads PREF_SIZE back.
		assertEquals(70, start().fontsize);
	}

	@Test
	public void choosingATabShowsItsPageAndASwipeDoesNotPage() throws Exception {
		MainActivity activity = start();
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.pager);
		activity.getActionBar().getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		activity.getActionBar().getTabAt(0).select();
		assertEquals(0, pager.getCurrentItem());
		// The pager refuses even the first ACTION_DOWN, so no drag can start.
		long now = SystemClock.uptimeMillis();
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
	}

	@Test
	public void backReturnsToTheListThenWarnsThenExits() throws Exception {
		MainActivity activity = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A press on the list before any story is open must not end the activity, since later
		// presses still expect a warning before exit.
		activity.dispatchKeyEvent(back);
		openStory(activity, 0);
		activity.dispatchKeyEvent(back);
		assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
		assertEquals(0, ((CustomViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// Back from the detail tab returns to the list; on the list the first press warns and the
		// second finishes.
		activity.dispatchKeyEvent(back);
		assertEquals("Press BACK 1 more time to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsTheOpenStoryOnTheDetailTabAndTheStoreLinkOnTheList() throws Exception {
		MainActivity activity = start();
		openStory(activity, 2);
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent story = chosen(activity);
		assertEquals("text/html", story.getType());
		assertEquals(Html.fromHtml("<strong>" + activity.arrtitle[2][0] + "</strong><br/><br/>" + activity.arrtitle[2][1] + activity.arrtitle[2][2]).toString(), story.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		// With the list tab selected, the same menu item shares the app's store page as plain text
		// instead of the story.
		activity.getActionBar().getTabAt(0).select();
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent link = chosen(activity);
		assertEquals("text/plain", link.getType());
		assertEquals("https://play.google.com/store/apps/details?id=prisabex.biz.khmerlegendstory", link.getStringExtra(Intent.EXTRA_TEXT));
	}

	private String openedInTheStore(int item) throws Exception {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(item);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void checkForUpdatesOpensTheAppInTheStore() throws Exception {
		assertEquals("market://details?id=prisabex.biz.khmerlegendstory", openedInTheStore(R.id.action_check_updates));
	}

	@Test
	public void moreAppsSearchesThePublisherInTheStore() throws Exception {
		assertEquals("market://search?q=pub:Example Publisher", openedInTheStore(R.id.action_more));
	}

	@Test
	public void adsFollowTheActivityAndTheInterstitialShowsOnceBetweenResumes() throws Exception {
		MainActivity activity = start();
		InterstitialAd interstitial = interstitial(activity);
		// After a story has used up the interstitial, a manual reload stays unused through the
		// next story, so it is shown once until the activity resumes.
		openStory(activity, 0);
		interstitial.loadAd(new AdRequest.Builder().build());
		openStory(activity, 1);
		assertTrue(interstitial.isLoaded());
		// The banner's flags follow the activity: pause sets paused, resume clears it, destroy
		// marks it destroyed.
		controller.pause();
		assertTrue(ReflectionHelpers.<Boolean>getField(activity.adview, "paused"));
		controller.resume();
		assertFalse(ReflectionHelpers.<Boolean>getField(activity.adview, "paused"));
		openStory(activity, 1);
		assertFalse(interstitial.isLoaded());
		controller.pause().stop().destroy();
		assertTrue(ReflectionHelpers.<Boolean>getField(activity.adview, "destroyed"));
	}
}
