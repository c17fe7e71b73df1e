/*
 * Right-side drawer menu with a header that shows the signed-in user's nickname or a login prompt,
 * above a six-item grid that opens other screens. The grid items are built once in onStart, and
 * their positions match the cases in onItemClick, so the item order and the switch must change
 * together. HandApplication.user is reloaded from saved preferences on each resume and checked on
 * taps, and a missing user sends most entries to LoginActivity. A result code of 100 carries a
 * string that the user may open in an in-app web view if it has URL form.
 */
package com.bradania.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.NavDrawerItem;
import com.bradania.app.fragment.ui.BaoliaoActivity;
import com.bradania.app.fragment.ui.LoginActivity;
import com.bradania.app.fragment.ui.MyCommentActivity;
import com.bradania.app.fragment.ui.MyFavouriteActivity;
import com.bradania.app.fragment.ui.PersonActivity;
import com.bradania.app.fragment.ui.RegActivity;
import com.bradania.app.fragment.ui.SearchActivity;
import com.bradania.app.fragment.ui.VoteActivity;
import com.bradania.app.fragment.ui.WebviewActivity;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RightMenuFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Inflated once and reused by later onCreateView calls; findView binds its children only that
	 * first time.
	 */
	private View rootView;
	/** 菜单网格 */
	private GridView mDrawerList;
	private String[] mNavMenuTitles;
	/**
	 * Null until initData runs; onStart uses this as its built-once flag so that items aren't
	 * added twice.
	 */
	private RightAdapter mAdapter = null;
	private TextView txtName;
	private LinearLayout layPerson;
	/**
	 * Shared with the adapter, so items added here show up in the grid.
	 */
	private List<NavDrawerItem> list = new ArrayList<NavDrawerItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_menu_right, null);
			findView();
		}
		return rootView;
	}

	private void findView() {
		mDrawerList = (GridView) rootView.findViewById(R.id.gvLeftMenu);
		txtName = (TextView) rootView.findViewById(R.id.txtName);
		layPerson = (LinearLayout) rootView.findViewById(R.id.layPerson);
		layPerson.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mAdapter == null) {
			initData();
		}
	}

	private void initData() {
		// The array needs at least six entries, or the indexed reads below throw
		// ArrayIndexOutOfBoundsException.
		mNavMenuTitles = this.getResources().getStringArray(
				R.array.right_drawer_items);
		// Created before the items are added, but it holds the same list object, so they still
		// appear.
		mAdapter = new RightAdapter(getActivity(), list);
		// This order sets grid positions 0 to 5, which onItemClick switches on; the icons are not
		// in file-name order.
		list.add(new NavDrawerItem(mNavMenuTitles[0],
				R.drawable.right_icon_01));
		list.add(new NavDrawerItem(mNavMenuTitles[1],
				R.drawable.right_icon_02));
		list.add(new NavDrawerItem(mNavMenuTitles[2],
				R.drawable.right_icon_04));
		list.add(new NavDrawerItem(mNavMenuTitles[3],
				R.drawable.right_icon_08));
		list.add(new NavDrawerItem(mNavMenuTitles[4],
				R.drawable.right_icon_03));
		list.add(new NavDrawerItem(mNavMenuTitles[5],
				R.drawable.right_icon_07));

		// Setting the adapter item
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setOnItemClickListener(this);
	}

	/**
	 * Grid adapter over the shared NavDrawerItem list, with one icon and one title per cell.
	 */
	public class RightAdapter extends BaseAdapter {

		Context context;
		List<NavDrawerItem> list;

		public RightAdapter(Context context, List<NavDrawerItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			NavDrawerItem navDrawerItem = list.get(position);
			// Reuses a recycled cell and its ViewHolder when one is given, so the findViewById
			// lookups run only for new cells.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_menu_right_item, null);
				holder.icon = ((ImageView) convertView.findViewById(R.id.icon));
				holder.title = ((TextView) convertView.findViewById(R.id.title));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon.setImageResource(navDrawerItem.getIcon());
			holder.title.setText(navDrawerItem.getTitle());
			return convertView;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so a login or logout done on another screen shows in the header
		// and in the tap checks.
		HandApplication.user = SharePreferenceUtil.getAccount();
		// A null user and an empty nickname both count as signed out.
		if (HandApplication.user != null
				&& !StringUtil.isEmpty(HandApplication.user.getLikename())) {
			txtName.setText(HandApplication.user.getLikename());
		} else {
			txtName.setText("立即登录");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		switch (pos) {
		case 0:// 我的评论
			// A null user or an empty name sends to login, as in the header.
			if (HandApplication.user == null
					|| StringUtil.isEmpty(HandApplication.user.getLikename())) {
				ActivityUtils.to(getActivity(), LoginActivity.class);
			} else {
				ActivityUtils.to(getActivity(), MyCommentActivity.class);
			}
			break;
		case 1:// 我的收藏
			if (HandApplication.user == null
					|| StringUtil.isEmpty(HandApplication.user.getLikename())) {
				ActivityUtils.to(getActivity(), LoginActivity.class);
			} else {
				ActivityUtils.to(getActivity(), MyFavouriteActivity.class);
			}
			break;
		// Search and vote open without a login check.
		case 2:// 我要搜索
			ActivityUtils.to(getActivity(), SearchActivity.class);
			break;
		case 3:// 个人注册
			// This entry checks openid instead of the nickname, and only an openid equal to the
			// empty string sends the user to login.
			if (HandApplication.user == null
					|| "".equals(HandApplication.user.getOpenid())) {
				ActivityUtils.to(getActivity(), LoginActivity.class);
			} else {
				ActivityUtils.to(getActivity(), RegActivity.class);
			}
			break;
		case 4:// 我要爆料
			if (HandApplication.user == null
					|| StringUtil.isEmpty(HandApplication.user.getLikename())) {
				ActivityUtils.to(getActivity(), LoginActivity.class);
			} else {
				ActivityUtils.to(getActivity(), BaoliaoActivity.class);
			}
			break;
		case 5:// 投票
			ActivityUtils.to(getActivity(), VoteActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the header opens the profile, or opens login when signed out by the same test
		// the grid uses.
		if (HandApplication.user == null
				|| StringUtil.isEmpty(HandApplication.user.getLikename())) {
			ActivityUtils.to(getActivity(), LoginActivity.class);
		} else {
			ActivityUtils.to(getActivity(), PersonActivity.class);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled; its "code" extra is shown in a confirm dialog before
		// anything opens.
		if (resultCode == 100) {
			final String code = data.getStringExtra("code");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("是否打开网址");
			builder.setMessage(code);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The check comes after the user confirms, so a non-URL still shows
							// the dialog first and then a toast.
							if (isUrlValid(code)) {
								// 如果符合网址的正则表达式
								Bundle bundle = new Bundle();
								bundle.putString("url", code);
								bundle.putString("title", "详细信息");
								ActivityUtils.to(getActivity(),
										WebviewActivity.class, bundle);
							} else {
								Toast.makeText(getActivity(), "这不是网页地址，无法解析！", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// super runs for every result, after any dialog is shown.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断是否为网页类型地址
	 * 
	 * @param url
	 *            为网页地址
	 * @return 符合网址格式时为true
	 */
	public static boolean isUrlValid(String url) {
		boolean mark = false;// 返回true/false作为结果
		String regex = "[a-zA-z]+://[^\\s]*";// 正则表达式
		CharSequence inputStr = url;// 将字符串url转换为字符序列类型
		Pattern pattern = Pattern.compile(regex);// 获取正则表达式模式对象
		Matcher matcher = pattern.matcher(inputStr);// 获取字符序列的匹配器
		if (matcher.matches()) {
			mark = true;
		}
		return mark;
	}

	/** 调用手机的浏览器打开网页 **/
	public void openHtml(String path) {
		// Hands the Uri to whichever app handles ACTION_VIEW for it; startActivity throws
		// ActivityNotFoundException if no app does.
		Uri uri = Uri.parse(path);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
}
