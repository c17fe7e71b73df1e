/*
 * Adapter for picture and video lists that fills the home item layout with only its big-image
 * section: title, comment count, time and cover image. Each position maps straight to an entry of
 * the list passed in. That list is held directly, so changes to it show after
 * notifyDataSetChanged.
 */
package com.bradania.app.fragment.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 图片、视频列表：大图加标题（首页大图行的布局） */
public class ImgAdapter extends BaseAdapter {

	private final Context context;
	private final List<ArticleListDao> list;
	/**
	 * Shared by all rows: a placeholder while loading, separate images for an empty address and
	 * for a failed load, and memory plus disk caching.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.load_default)
			.showImageForEmptyUri(R.drawable.load_fail_brank).showImageOnFail(R.drawable.load_fail).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public ImgAdapter(Context context, List<ArticleListDao> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; convertView is not used.
		View row = LayoutInflater.from(context).inflate(R.layout.fragment_home_item, parent, false);
		ArticleListDao item = list.get(position);
		// The layout holds several row styles, and all but the big-image one are hidden here.
		row.findViewById(R.id.intro_view).setVisibility(View.GONE);
		row.findViewById(R.id.pic_view).setVisibility(View.GONE);
		row.findViewById(R.id.three_view).setVisibility(View.GONE);
		row.findViewById(R.id.big_type).setVisibility(View.GONE);
		// Only info_class "video" shows the video mark.
		row.findViewById(R.id.big_video).setVisibility("video".equals(item.getInfo_class()) ? View.VISIBLE : View.GONE);
		TextView title = (TextView) row.findViewById(R.id.big_title);
		title.setText(item.getTitle());
		// isRead is a Boolean that may be null; null and false both keep the default colour.
		if (item.getIsRead() != null && item.getIsRead()) {
			title.setTextColor(context.getResources().getColor(R.color.dark_gray));
		}
		((TextView) row.findViewById(R.id.big_comment)).setText("评论 " + item.getComment());
		((TextView) row.findViewById(R.id.big_time)).setText(item.getCreatetime());
		// A null or empty indexpic shows the empty-address image set in options.
		ImageLoader.getInstance().displayImage(item.getIndexpic(), (ImageView) row.findViewById(R.id.big_img), options);
		return row;
	}
}
