/*
 * Binds ArticleListDao items to rows that each hold two alternative sections: a text-only intro
 * block and a pic block with a thumbnail. getView inflates a new fragment_news_item row on each
 * call. It chooses the pic block only when the item's index picture is not empty by
 * StringUtil.isEmpty and also passes Utils.patternUrl; otherwise it shows the intro block. Unlike
 * HomeAdapter, it does not change the item's title or description and has no branches by info
 * class. Pictures load through the shared ImageLoader with options built once in the constructor.
 */
package com.bradania.app.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.utils.ImageUtils;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private List<ArticleListDao> artlist;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new ImageUtils.AnimateFirstDisplayListener();

	public NewsAdapter(Context context, List<ArticleListDao> artlist) {
		this.mContext = context;
		this.artlist = artlist;
		inflater = LayoutInflater.from(mContext);
		// For an empty URI the library shows a transparent colour resource, so the thumbnail stays
		// blank instead of showing a placeholder drawable. Pixels use RGB_565 at 2 bytes each, and
		// pictures are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_default)
				.showImageForEmptyUri(R.color.transparent)
				.showImageOnFail(R.drawable.load_fail)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView and its unguarded artlist.get are never
		// reached in that case.
		return artlist != null ? artlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return artlist != null ? artlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so it is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleListDao art = artlist.get(position);
		ViewHolder holder = new ViewHolder();
		// Each call inflates a new row, so visibility and title colour start from the layout
		// defaults.
		convertView = inflater.inflate(R.layout.fragment_news_item, null);
		holder.intro_view = (LinearLayout) convertView.findViewById(R.id.intro_view);
		holder.intro_title = (TextView) convertView.findViewById(R.id.intro_title);
		holder.intro_content = (TextView) convertView.findViewById(R.id.intro_content);
		holder.intro_time = (TextView) convertView.findViewById(R.id.intro_time);
		holder.intro_source = (TextView) convertView.findViewById(R.id.intro_source);
		
		holder.pic_view = (LinearLayout) convertView.findViewById(R.id.pic_view);
		holder.pic_title = (TextView) convertView.findViewById(R.id.pic_title);
		holder.pic_content = (TextView) convertView.findViewById(R.id.pic_content);
		holder.pic_img = (ImageView) convertView.findViewById(R.id.pic_img);
		holder.pic_source = (TextView) convertView.findViewById(R.id.pic_source);
		holder.pic_time = (TextView) convertView.findViewById(R.id.pic_time);
		
		convertView.setTag(holder);
		if (art!=null) {
			// Both checks must hold. A value that fails either one falls to the text-only block,
			// so no picture load is started for it.
			if (!StringUtil.isEmpty(art.getIndexpic()) && Utils.patternUrl(art.getIndexpic())) {
				holder.intro_view.setVisibility(View.GONE);
				holder.pic_view.setVisibility(View.VISIBLE);
				holder.pic_title.setText(art.getTitle());
				holder.pic_content.setText(art.getDesc());
				holder.pic_source.setText(art.getSource()==null ? "":art.getSource());
				holder.pic_time.setText(art.getCreatetime());
				// The image view is tagged with the picture URL itself, not an item key.
				holder.pic_img.setTag(art.getIndexpic());
				imageLoader.displayImage(art.getIndexpic(), holder.pic_img, options, animateFirstListener);
				// Only an explicit true read flag greys the title; null counts as unread.
				if (art.getIsRead()!=null && art.getIsRead()) {
					holder.pic_title.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
				}
			}else {
				holder.intro_view.setVisibility(View.VISIBLE);
				holder.pic_view.setVisibility(View.GONE);
				holder.intro_title.setText(art.getTitle());
				// The description goes in unmodified, with no trimming or quote replacement.
				holder.intro_content.setText(art.getDesc());
				holder.intro_source.setText(art.getSource()==null ? "":art.getSource());
				holder.intro_time.setText(art.getCreatetime());
				if (art.getIsRead()!=null && art.getIsRead()) {
					holder.intro_title.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the view references looked up for one row.
	 */
	class ViewHolder {
		LinearLayout pic_view, intro_view;
		TextView intro_title, intro_content, intro_time, intro_source, intro_comment;
		TextView pic_title, pic_content, pic_source, pic_comment, pic_time;
		ImageView pic_img;
	}
}
