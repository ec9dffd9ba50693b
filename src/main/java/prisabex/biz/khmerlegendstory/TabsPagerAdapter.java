package prisabex.biz.khmerlegendstory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	// The pages in tab order: the story list, then the story detail.
	private int[] layouts = { R.layout.fragment_list, R.layout.fragment_detail };

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Bundle args = new Bundle();
		args.putInt("layout", layouts[index]);
		Fragment page = new PageFragment();
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return layouts.length;
	}

	// Each page only inflates its layout; MainActivity looks the views up and wires them.
	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt("layout"), container, false);
		}
	}
}
