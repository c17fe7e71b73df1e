/*
 * Shows a grid of thirteen service shortcuts and opens the matching web page in WebviewActivity
 * when one is tapped. onStart looks up the GridView, builds a fresh ServerAdapter from the first
 * thirteen entries of the server_items string array and registers the fragment as item listener.
 * The grid position is the shared key: initData adds titles in index order, getView picks an icon
 * by position and onItemClick picks a page by position. These three must stay aligned whenever an
 * entry is added or moved.
 */
package com.bradania.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.fragment.bean.NavDrawerItem;
import com.bradania.app.fragment.ui.WebviewActivity;
import com.bradania.app.utils.ActivityUtils;

/**
 * 便民信息
 */
public class ServerFragment extends Fragment implements OnItemClickListener {

	/**
	 * Inflated once and reused; findView reads the grid from it again on every onStart.
	 */
	private View rootView;

	private ServerAdapter mAdapter = null;

	private GridView mDrawerList;
	private String[] mNavMenuTitles;

	public ServerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_server, null);
		}
		return rootView;
	}

	/**
	 * Runs on each start, so a new adapter replaces the old one rather than being appended to,
	 * which keeps the grid at thirteen items after the fragment is shown again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		findView();
		initData();
	}

	private void findView() {
		mDrawerList = (GridView) rootView.findViewById(R.id.gvLeftMenu);

	}

	private void initData() {
		// The array must hold at least thirteen strings; fewer makes the index reads below throw
		// ArrayIndexOutOfBoundsException, and any strings past index 12 are ignored.
		mNavMenuTitles = getResources().getStringArray(R.array.server_items);

		mAdapter = new ServerAdapter(getActivity());

		mAdapter.add(new NavDrawerItem(mNavMenuTitles[0]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[1]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[2]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[3]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[4]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[5]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[6]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[7]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[8]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[9]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[10]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[11]));
		mAdapter.add(new NavDrawerItem(mNavMenuTitles[12]));

		mDrawerList.setAdapter(mAdapter);
		// The fragment itself handles taps, so onItemClick receives the same positions the adapter
		// was filled in.
		mDrawerList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside 0 to 12 match no case and do nothing. Example: the tile at position 3
		// shows mNavMenuTitles[3] and the icon set for case 3 in getView, and opens the page with
		// heading 快递查询.
		switch (position) {
		case 0:
			toWebview("政务大厅","http://www.lyg.gov.cn/");
			break;
		case 1:
			toWebview("影讯查询", "http://jhgjyc.com/");
			break;
		case 2:
			toWebview("违章查询","http://www.lygjg.net/");
			break;
		case 3:
			toWebview("快递查询","http://www.kiees.cn/");
			break;
		case 4:
			toWebview("电费查询","http://www.95598.cn/person/index.shtml");
			break;
		case 5:
			toWebview("公积金查询","http://search.lygzfgjj.com.cn/");
			break;
		case 6:
			toWebview("公共自行车布点", "http://www.lygct.cn/a/zixingchexiangmu/2014/0725/811.html");
			break;
		case 7:
			toWebview("连云港潮汐","http://www.lygmsa.gov.cn/col/col3280/index.html");
			break;
		case 8:
			toWebview("公交线路","http://www.lygbus.com.cn/");
			break;
		case 9:
			toWebview("班车时刻","http://www.smskb.com/qichezhan/Jiangsu/lianyungang_2.htm");
			break;
		case 10:
			toWebview("电信话费查询","http://www.189.cn");
			break;
		case 11:
			toWebview("移动话费查询","http://www.10086.cn/js/");
			break;
		case 12:
			toWebview("连云港航班","http://www.lygairport.com/plan.asp");
			break;
		}
	}
	
	/**
	 * Uses the same "url" and "title" keys as AllMediaFragment.toWebview.
	 */
	private void toWebview(String title,String url){
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		ActivityUtils.to(getActivity(),WebviewActivity.class,bundle);
	}

	/**
	 * Method used to open a html online path.
	 * 
	 * @param path
	 */
	public void openHtml(String path) {
		// Unlike toWebview, this hands the address to whichever app handles ACTION_VIEW instead of
		// the in-app WebviewActivity; startActivity throws ActivityNotFoundException if no app
		// does.
		Uri adr = Uri.parse(path);
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, adr));
	}

	/**
	 * The resource id of 0 passed to the superclass is never used, because getView inflates its
	 * own item layout for every row.
	 */
	public class ServerAdapter extends ArrayAdapter<NavDrawerItem> {

		public ServerAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row has its TextView and ImageView looked up once and stored in a ViewHolder
			// tag; a recycled row reuses that holder, so both views are set again below for the
			// new position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.fragment_server_item, null);
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.itemServer_txt);
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.itemServer_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Titles come from the items added in initData, so the text follows insertion order.
			holder.txtTitle.setText(getItem(position).getTitle());
			// The icon is chosen by position, not by item content, so it must follow the same
			// order as the titles and the cases in onItemClick; a position outside 0 to 12 keeps
			// whatever background the recycled view had.
			switch (position) {
			case 0:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_15);
				break;
			case 1:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_03);
				break;
			case 2:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_04);
				break;
			case 3:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_12);
				break;
			case 4:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_06);
				break;
			case 5:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_08);
				break;
			case 6:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_09);
				break;
			case 7:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_10);
				break;
			case 8:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_14);
				break;
			case 9:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_13);
				break;
			case 10:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_dx);
				break;
			case 11:
				holder.imgIcon
				.setBackgroundResource(R.drawable.server_hf);
				break;
			case 12:
			holder.imgIcon
			.setBackgroundResource(R.drawable.server_hb);
				break;
				}
					

			
			return convertView;
		}

		/**
		 * Per-row cache of child views, stored in the row's tag so findViewById runs only when a
		 * row is first inflated.
		 */
		class ViewHolder {
			TextView txtTitle;
			ImageView imgIcon;
		}
	}
}
