/*
 * Shows a two-tab reader for the stories held in the built-in arrtitle table: a numbered list on
 * tab 0 and one story's HTML body on tab 1. onCreate sets up the ads, the Khmer typeface, the
 * saved zoom scale and the tabs over a CustomViewPager. onCreateOptionsMenu shows a spinner and
 * starts SyncData, which turns each arrtitle row into a clsItem off the UI thread and then fills
 * the list bound to ItemAdaptor. Tapping a row switches to tab 1, loads that story into a WebView
 * and wires zoom buttons that save the scale. TabSelectedIndex and SelectedIndex are shared state
 * read by the back key and the share action.
 */
package prisabex.biz.khmerlegendstory;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	private CustomViewPager viewPager;
	private ActionBar actionBar;
	private TabsPagerAdapter mAdapter;
	// Tab titles
	private String[] tabs = { "&#6042;&#6079;&#6020;&#6038;&#6098;&#6042;&#6081;&#6020;&#8203;&#6035;&#6071;&#6033;&#6070;&#6035;&#8203;", "&#6043;&#6086;&#6050;&#6071;&#6031;&#6042;&#6079;&#6020;" };
	/**
	 * Index of the visible tab. onTabSelected sets it, a row tap sets it to 1 and back on tab 1
	 * sets it to 0. It decides whether onPostExecute binds the list, what the back key does and
	 * what gets shared.
	 */
	private int TabSelectedIndex = 0;
	/**
	 * The arrtitle row last opened on the detail tab; the share action sends the title and both
	 * body parts of this row.
	 */
	int SelectedIndex = 0;

	private final String DEV_HASH = "YOUR_DEV_HASH";

	/**
	 * Keeps a reference to the list it is given rather than a copy, so rows that SyncData later
	 * adds to arrlistsword appear after notifyDataSetChanged.
	 */
	public class ItemAdaptor extends BaseAdapter {
		private Activity activity;
		private ArrayList<clsItem> items;

		private LayoutInflater inflater = null;

		public ItemAdaptor(Activity a, ArrayList<clsItem> items) {
			activity = a;
			this.items = items;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;

			// A null convertView is the only case that inflates a new row; a recycled row is
			// reused, so every label below is set on each call to avoid showing the previous row's
			// values.
			if (vi == null)
				vi = inflater.inflate(R.layout.item, null);
			TextView lblTitle = (TextView) vi.findViewById(R.id.lbltitle);
			TextView lblNum = (TextView) vi.findViewById(R.id.lblnum);

			lblTitle.setTypeface(KhmerUnicode);
			lblTitle.setText(Html.fromHtml(items.get(position).getTitle()));
			lblTitle.setTag(items.get(position).getID());
			// Row numbers are 1-based: position 0 shows "1".
			lblNum.setText(String.valueOf(position+1));

			// Alternate row background colors
			int colorPos = position % colors.length;
			// With two colors, positions 0, 2, 4 take 0x30FFFFFF and 1, 3, 5 take 0x30000000.
			vi.setBackgroundColor(colors[colorPos]);

			return vi;
		}
	}

	/**
	 * Builds the list rows from arrtitle. onPostExecute ignores the returned "Success" or
	 * exception message, dismisses the spinner either way and swaps in the rows.
	 */
	private class SyncData extends AsyncTask<String, Void, String> {
		// Rows are built here off the UI thread, and the bound list takes them in onPostExecute.
		private ArrayList<clsItem> rows = new ArrayList<clsItem>();

		protected void onPreExecute() {

		}

		protected String doInBackground(String... urls) {
			try {
				for (int i = 0; i < arrtitle.length; i++) {
					// Each clsItem gets the row index as its ID, the title and the first body
					// part. Rows are added in array order, so list position i matches arrtitle[i].
					clsItem data = new clsItem(i, arrtitle[i][0], arrtitle[i][1]);
					rows.add(data);
				}
			} catch (Exception e) {
				return e.getMessage();
			}
			return "Success";
		}

		/**
		 * Runs on the UI thread. It clears and refills arrlistsword in place so the adapter, which
		 * holds the same list, sees the new rows. progressBar must already exist, which
		 * onCreateOptionsMenu ensures by creating it before execute.
		 */
		protected void onPostExecute(String result) {
			progressBar.dismiss();
			arrlistsword.clear();
			arrlistsword.addAll(rows);
			// The list view is bound only if tab 0 is current when loading ends; otherwise the
			// data is replaced but not bound here.
			if (TabSelectedIndex == 0) {
				listword = (ListView) findViewById(R.id.listword);
				listword.setAdapter(adapterword);
				adapterword.notifyDataSetChanged();

				listword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The index, the pager and the action bar tab are all moved to 1.
						// Selecting the tab also calls onTabSelected, which sets the same index.
						TabSelectedIndex = 1;
						viewPager.setCurrentItem(TabSelectedIndex);
						actionBar.getTabAt(TabSelectedIndex).select();

						TextView lblTitle = (TextView) findViewById(R.id.lbltitledetail);
						lbldescription = (WebView) findViewById(R.id.lbldescription);
						lbldescription.getSettings().setSupportZoom(true);
						lbldescription.getSettings().setUseWideViewPort(true);
						lbldescription.getSettings().setJavaScriptEnabled(true);
						lbldescription.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

						// fontsize is the WebView's initial scale in percent, e.g. 200 from the
						// default preference.
						lbldescription.setInitialScale(fontsize);
						String content = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html\"; charset=\"UTF-8\"/></head>";
						// The body is parts 1 and 2 of the row joined. The position indexes
						// arrtitle directly, which relies on the row order SyncData built.
						content = content + "<html><body><div>" + arrtitle[position][1] + arrtitle[position][2] + "</div></body></html>";
						SelectedIndex = position;

						lbldescription.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

						lblTitle.setTypeface(KhmerUnicode);
						lblTitle.setText(Html.fromHtml(String.valueOf(position+1) + "/ " + arrtitle[position][0]));

						// The interstitial shows at most once per resume. isDisplayAds goes from 0
						// to 1 here, and onResume resets it to 0.
						if (_interad.isLoaded() && isDisplayAds == 0) {
							isDisplayAds = isDisplayAds + 1;
							_interad.show();
						}

						// Both zoom listeners are attached again on each row tap, replacing the
						// previous ones.
						ImageView iblzoomin = (ImageView) findViewById(R.id.btnzoomin);
						iblzoomin.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Lowers the scale by 10 with a floor of 70: 200 becomes 190, 75
								// becomes 70. The value is committed to PREF_SIZE so onCreate
								// restores it next launch.
								fontsize = fontsize - 10;
								if (fontsize < 70) {
									fontsize = 70;
								}
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("PREF_SIZE", fontsize);
								editor.commit();
								lbldescription.setInitialScale(fontsize);
							}
						});

						ImageView iblzoomout = (ImageView) findViewById(R.id.btnzoomout);
						iblzoomout.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Raises the scale by 10 with no upper bound: 200 becomes 210.
								fontsize = fontsize + 10;
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("PREF_SIZE", fontsize);
								editor.commit();
								lbldescription.setInitialScale(fontsize);
							}
						});

					}
				});
				firsttime = false;
			}
		}
	}

	AdView adview;

	private InterstitialAd _interad;

	boolean firsttime = true;
	ProgressDialog progressBar;
	Typeface KhmerUnicode;

	ItemAdaptor adapterword;

	WebView lbldescription;

	/**
	 * The one list shared by ItemAdaptor and SyncData. It is changed in place and never
	 * reassigned, since the adapter holds this reference.
	 */
	ArrayList<clsItem> arrlistsword = new ArrayList<clsItem>();

	ListView listword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The ad SDK is initialised before either ad below is loaded.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		_interad = new InterstitialAd(this);
		_interad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		// The interstitial loads in the background; the row tap checks isLoaded before calling
		// show.
		_interad.loadAd(adRequest);

		adview = (AdView) this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();

		adview.loadAd(request);

		// The same typeface object is applied to the tab labels, the list titles and the detail
		// title.
		KhmerUnicode = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/Khmer.ttf");

		// The adapter starts over the empty list; SyncData fills it later.
		adapterword = new ItemAdaptor(this, arrlistsword);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to 200 when PREF_SIZE is absent, overwriting the field's initial 100.
		fontsize = prefs.getInt("PREF_SIZE", 200);

		// Initilization
		viewPager = (CustomViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		LayoutInflater inflater = LayoutInflater.from(this);

		// Each tab gets a custom view whose label uses KhmerUnicode. The tab's own text is still
		// set from the same HTML entities.
		for (int i = 0; i < tabs.length; i++) {
			View v = inflater.inflate(R.layout.customertitle, null);
			TextView lblHome = (TextView) v.findViewById(R.id.title);
			lblHome.setTypeface(KhmerUnicode);
			lblHome.setText(Html.fromHtml(tabs[i]));

			actionBar.addTab(actionBar.newTab().setText(Html.fromHtml(tabs[i])).setTabListener(this));
			actionBar.getTabAt(i).setCustomView(v);

		}

	}

	/**
	 * Trace on tab 0: the first back press makes the count 1 and shows a toast, and the second
	 * finishes the activity. On any other tab, back resets the count and returns to tab 0. The
	 * count has no timeout, so two presses far apart still exit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TabSelectedIndex == 0) {
				NumKEYBack = NumKEYBack + 1;
				if (NumKEYBack == 2) {
					super.finish();
					return true;
				} else {
					Toast.makeText(getApplicationContext(), "Press BACK 1 more time to exit", Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				NumKEYBack = 0;
				TabSelectedIndex = 0;
				viewPager.setCurrentItem(TabSelectedIndex);
				actionBar.getTabAt(TabSelectedIndex).select();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private int NumKEYBack = 0;

	@Override
	protected void onPause() {
		if (adview != null) {
			adview.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adview != null) {
			adview.resume();
		}
		// Lets the next row tap after a resume show one interstitial again.
		isDisplayAds = 0;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (adview != null) {
			adview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		TabSelectedIndex = tab.getPosition();
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	int isDisplayAds = 0;
	SharedPreferences prefs;
	int fontsize = 100;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		// Data loading starts here, so the spinner and SyncData run each time the options menu is
		// created.
		viewPager.setCurrentItem(0);

		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setMessage("Loading Data ...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog is shown before the task starts and cannot be cancelled, so it stays up until
		// onPostExecute dismisses it.
		progressBar.show();

		new SyncData().execute();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_share:
			// On the detail tab, the opened story is shared as HTML text. Otherwise, the app's
			// store link is shared as plain text.
			if (TabSelectedIndex == 1) {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/html");
				share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<strong>" + arrtitle[SelectedIndex][0] + "</strong><br/><br/>" + arrtitle[SelectedIndex][1] + arrtitle[SelectedIndex][2]));
				startActivity(Intent.createChooser(share, "Share via"));
			} else {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=prisabex.biz.khmerlegendstory");
				startActivity(Intent.createChooser(share, "Share via"));
			}
			return true;
		case R.id.action_check_updates:
			Intent marketintent = new Intent(Intent.ACTION_VIEW);
			// The market scheme opens the store listing for this app's package.
			marketintent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(marketintent);
			return true;
		case R.id.action_more:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
			startActivity(intent);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both colors have alpha 0x30, so the row tint stays translucent over the background.
	 */
	private int[] colors = new int[] { 0x30FFFFFF, 0x30000000 };

	// The stories, one row each: the title, then the two parts of the body.
	String[][] arrtitle = {
			{ "&#6038;&#6098;&#6042;&#6087;&#6018;&#6084; &#6038;&#6098;&#6042;&#6087;&#6016;&#6082;&#6044;", "<p>&#6016;&#6070;&#6043;&#6038;&#6072;&#6038;&#6098;&#6042;&#6081;&#6020;&#6035;&#6070;&#6041; &#6040;&#6070;&#6035;&#6018;&#6084;&#6040;&#6070;&#6047;&#6040;&#6077;&#6041;&#6016;&#6078;&#6031;&#6040;&#6016;&#6023;&#6070;&#6040;&#6077;&#6041;&#6016;&#6098;&#6040;&#6081;&#6020;&#6036;&#6098;&#6042;&#6075;&#6047;&#6040;&#6098;&#6035;&#6070;&#6016;&#6091; &#6024;&#6098;&#6040;&#6084;&#6087;&#6038;&#6098;&#6042;&#6087;&#6016;&#6082;&#6044;&#6100;</p>", "<p>&#6038;&#6098;&#6042;&#6087;&#6018;&#6084; &#6035;&#6071;&#6020;&#6038;&#6098;&#6042;&#6087;&#6016;&#6082;&#6044; &#6036;&#6070;&#6035;&#6016;&#6070;&#6042;&#6038;&#6070;&#6042;&#6047;&#6098;&#6042;&#6075;&#6016;&#6017;&#6098;&#6040;&#6082;&#6042; &#6042;&#6048;&#6076;&#6031;&#6026;&#6043;&#6091;&#6032;&#6098;&#6020;&#6083;&#6026;&#6082;&#6043;&#6018;&#6081;&#6035;&#6070;&#6086;&#6018;&#6084;&#6035;&#6084;&#6087;&#6033;&#6085;&#6036;&#6070;&#6031;&#6091;&#6100;</p>" },
			{ "&#6035;&#6070;&#6020;&#6016;&#6020;&#6098;&#6042;&#6072;", "<p>&#6035;&#6070;&#6020;&#6016;&#6020;&#6098;&#6042;&#6072; &#6023;&#6070;&#6041;&#6016;&#6098;&#6047;&#6071;&#6030;&#6072;&#6026;&#6082;&#6043;&#6036;&#6070;&#6035;&#6021;&#6071;&#6025;&#6098;&#6021;&#6073;&#6040;&#6016;&#6098;&#6040;&#6081;&#6020;&#6047;&#6098;&#6042;&#6072;&#6026;&#6036;&#6091;&#6038;&#6072;&#6042;&#6035;&#6070;&#6016;&#6091; &#6026;&#6076;&#6021;&#6016;&#6076;&#6035;&#6042;&#6036;&#6047;&#6091;&#6017;&#6098;&#6043;&#6077;&#6035;&#6100;</p>", "<p>&#6038;&#6081;&#6043;&#6035;&#6070;&#6020;&#6047;&#6098;&#6043;&#6070;&#6036;&#6091;&#6026;&#6084;&#6041;&#6047;&#6084;&#6016;&#6047;&#6085; &#6042;&#6076;&#6036;&#6035;&#6070;&#6020;&#6016;&#6098;&#6043;&#6070;&#6041;&#6023;&#6070;&#6039;&#6098;&#6035;&#6086;&#6040;&#6077;&#6041; &#6035;&#6085;&#6017;&#6081;&#6031;&#6098;&#6031;&#6016;&#6086;&#6038;&#6020;&#6091;&#6022;&#6098;&#6035;&#6070;&#6086;&#6020;&#6100;</p>" },
			{ "&#6033;&#6075;&#6086;&#6033;&#6070;&#6044;", "<p>&#6033;&#6075;&#6086; &#6023;&#6070;&#6047;&#6070;&#6040;&#6030;&#6081;&#6042;&#6044;&#6096;&#6041;&#6016;&#6098;&#6040;&#6081;&#6020;&#6026;&#6082;&#6043;&#6021;&#6098;&#6042;&#6080;&#6020;&#6038;&#6072;&#6042;&#6084;&#6087; &#6048;&#6078;&#6041;&#6036;&#6070;&#6035;&#6023;&#6077;&#6036;&#6035;&#6070;&#6020;&#6033;&#6070;&#6044;&#6100;</p>", "<p>&#6050;&#6098;&#6035;&#6016;&#6033;&#6070;&#6086;&#6020;&#6038;&#6072;&#6042;&#6047;&#6098;&#6042;&#6049;&#6070;&#6025;&#6091;&#6018;&#6098;&#6035;&#6070;&#6017;&#6098;&#6043;&#6070;&#6086;&#6020;&#6030;&#6070;&#6047;&#6091; &#6036;&#6089;&#6075;&#6035;&#6098;&#6031;&#6082;&#6040;&#6098;&#6026;&#6070;&#6041;&#6035;&#6070;&#6020;&#6033;&#6070;&#6044;&#6040;&#6071;&#6035;&#6038;&#6098;&#6042;&#6040;&#6065;&#6098;&#6041;&#6042;&#6080;&#6036;&#6016;&#6070;&#6042;&#6033;&#6081;&#6100;</p>" } };

}
