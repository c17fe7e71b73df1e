/*
 * Binds a list of ArticleListDao items to list rows. Each row layout holds four alternative
 * sections, and getView shows one of them according to the item's info class and whether it has an
 * index picture. The constructor keeps a reference to the list, and getCount, getItem and getView
 * all read it, so rows show the list's contents at the moment they are bound. Pictures load
 * through the shared ImageLoader with display options built once in the constructor. getView also
 * rewrites each item's title and description in place as it binds them.
 */
package com.bradania.app.fragment.adapter;

import android.annotation.SuppressLint;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private List<ArticleListDao> artlist;
	/**
	 * The image library needs this process-wide instance initialised with a configuration before
	 * displayImage can be used.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener instance from ImageUtils is passed with every displayImage call this adapter
	 * makes.
	 */
	private ImageLoadingListener animateFirstListener = new ImageUtils.AnimateFirstDisplayListener();

	public HomeAdapter(Context context, List<ArticleListDao> artlist) {
		this.mContext = context;
		this.artlist = artlist;
		inflater = LayoutInflater.from(mContext);
		// load_default shows while a picture loads, load_fail_brank when the URI is empty, and
		// load_fail when loading fails. RGB_565 uses 2 bytes per pixel instead of the 4 of
		// ARGB_8888, so a 200×150 picture takes 60,000 bytes rather than 120,000. Pictures are
		// cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_default)
				.showImageForEmptyUri(R.drawable.load_fail_brank)
				.showImageOnFail(R.drawable.load_fail)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView is never
		// reached.
		return artlist != null ? artlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The position is not checked here; the list's own get decides what happens outside
		// 0..size-1.
		return artlist != null ? artlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}

	/**
	 * The lint check on resource ids used as colours is silenced; the colours below are resolved
	 * through getResources().getColor.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ArticleListDao art = artlist.get(position);
			// Each call builds a new holder and inflates a new row instead of reusing convertView.
			// Every row therefore starts from the layout's default visibility and text colour,
			// which the branches below rely on.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_home_item, null);
			holder.line_view = convertView.findViewById(R.id.line_view);
			holder.intro_view = (LinearLayout) convertView.findViewById(R.id.intro_view);
			holder.intro_title = (TextView) convertView.findViewById(R.id.intro_title);
			holder.intro_content = (TextView) convertView.findViewById(R.id.intro_content);
			holder.intro_source = (TextView) convertView.findViewById(R.id.intro_source);
			holder.intro_comment = (TextView) convertView.findViewById(R.id.intro_comment);
			holder.intro_time = (TextView) convertView.findViewById(R.id.intro_time);
			
			holder.pic_view = (LinearLayout) convertView.findViewById(R.id.pic_view);
			holder.pic_title = (TextView) convertView.findViewById(R.id.pic_title);
			holder.pic_content = (TextView) convertView	.findViewById(R.id.pic_content);
			holder.pic_img = (ImageView) convertView.findViewById(R.id.pic_img);
			holder.pic_source = (TextView) convertView.findViewById(R.id.pic_source);
			holder.pic_comment = (TextView) convertView.findViewById(R.id.pic_comment);
			holder.pic_time = (TextView) convertView.findViewById(R.id.pic_time);
			
			holder.three_view = (LinearLayout) convertView.findViewById(R.id.three_view);
			holder.three_title = (TextView) convertView.findViewById(R.id.three_title);
			holder.three_comment = (TextView) convertView.findViewById(R.id.three_comment);
			holder.three_time = (TextView) convertView.findViewById(R.id.three_time);
			holder.three_img_one = (ImageView) convertView.findViewById(R.id.three_img_one);
			holder.three_img_two = (ImageView) convertView.findViewById(R.id.three_img_two);
			holder.three_img_three = (ImageView) convertView.findViewById(R.id.three_img_three);
			
			holder.big_view = (LinearLayout) convertView.findViewById(R.id.big_view);
			holder.big_type = (TextView) convertView.findViewById(R.id.big_type);
			holder.big_video = (TextView) convertView.findViewById(R.id.big_video);
			holder.big_title = (TextView) convertView.findViewById(R.id.big_title);
			holder.big_comment = (TextView) convertView.findViewById(R.id.big_comment);
			holder.big_time = (TextView) convertView.findViewById(R.id.big_time);
			holder.big_img = (ImageView) convertView.findViewById(R.id.big_img);
			
			// The holder is stored as the row's tag, but getView never reads it back.
			convertView.setTag(holder);
			if (art!=null) {
				if (art.getDesc()!=null) {
					// Desc and title are rewritten in place on the shared item. They are trimmed
					// and &quot; becomes a double quote. For example, "  say &quot;hi&quot; " is
					// stored as "say \"hi\"", so later calls find nothing left to replace.
					art.setDesc(art.getDesc().trim().replaceAll("&quot;","\""));
				}
				if (art.getTitle()!=null) {
					art.setTitle(art.getTitle().trim().replaceAll("&quot;","\""));
				}
				
				// For each recognised class, exactly one of the four sections is made visible.
				// Article and activity items choose intro when the index picture is null or "",
				// and pic otherwise. A class matching none of the four branches sets no visibility
				// and no text, so the row keeps its layout defaults.
				if (art.getInfo_class().equals("article")) {
					if (art.getIndexpic()==null || art.getIndexpic().equals("")) {
						holder.intro_view.setVisibility(View.VISIBLE);
						holder.pic_view.setVisibility(View.GONE);
						holder.three_view.setVisibility(View.GONE);
						holder.big_view.setVisibility(View.GONE);
						holder.intro_title.setText(art.getTitle());
						holder.intro_content.setText(art.getDesc()==null ? "":art.getDesc());
						holder.intro_source.setText(art.getSource()==null ? "":art.getSource());
						holder.intro_time.setText(art.getCreatetime());
						// A null read flag counts as unread, and only an explicit true greys the
						// title. The colour is never set back, so unread rows keep the colour from
						// the fresh inflation.
						if (art.getIsRead()!=null && art.getIsRead()) {
							holder.intro_title.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						}
					}else {
						holder.intro_view.setVisibility(View.GONE);
						holder.pic_view.setVisibility(View.VISIBLE);
						holder.three_view.setVisibility(View.GONE);
						holder.big_view.setVisibility(View.GONE);
						holder.pic_source.setText(art.getSource()==null ? "":art.getSource());
						holder.pic_title.setText(art.getTitle());
						holder.pic_content.setText(art.getDesc()==null ? "":art.getDesc());
						holder.pic_time.setText(art.getCreatetime());
						// The item key is attached to the image view as its tag before the load
						// starts; NewsAdapter tags with the picture URL instead.
						holder.pic_img.setTag(art.getKey());
						imageLoader.displayImage(art.getIndexpic(), holder.pic_img, options, animateFirstListener);
						if (art.getIsRead()!=null && art.getIsRead()) {
							holder.pic_title.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						}
					}
				}else if (art.getInfo_class().equals("activity")) {
					if (art.getIndexpic()==null || art.getIndexpic().equals("")) {
						holder.intro_view.setVisibility(View.VISIBLE);
						holder.pic_view.setVisibility(View.GONE);
						holder.three_view.setVisibility(View.GONE);
						holder.big_view.setVisibility(View.GONE);
						// Activity items add a fixed label in front of the title. In place of the
						// source, they show the comment count after a fixed label.
						holder.intro_title.setText("活动："+art.getTitle());
						holder.intro_content.setText(art.getDesc()==null ? "":art.getDesc());
						holder.intro_comment.setText("评论 "+art.getComment());
						holder.intro_time.setText(art.getCreatetime());
						if (art.getIsRead()!=null && art.getIsRead()) {
							holder.intro_title.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						}
					}else {
						holder.intro_view.setVisibility(View.GONE);
						holder.pic_view.setVisibility(View.VISIBLE);
						holder.three_view.setVisibility(View.GONE);
						holder.big_view.setVisibility(View.GONE);
						holder.pic_title.setText("活动："+art.getTitle());
						holder.pic_content.setText(art.getDesc()==null ? "":art.getDesc());
						holder.pic_comment.setText("评论 "+art.getComment());
						holder.pic_time.setText(art.getCreatetime());
						if (art.getIsRead()!=null && art.getIsRead()) {
							holder.pic_title.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						}
						// The tag and load come after the read colour here, but the result matches
						// the article branch.
						holder.pic_img.setTag(art.getKey());
						imageLoader.displayImage(art.getIndexpic(), holder.pic_img, options, animateFirstListener);
					}
				}else if (art.getInfo_class().equals("images")) {
					// Image entries always use the three-column layout. A feed item carries one
					// picture, its index picture, which goes into the first of the three.
					holder.intro_view.setVisibility(View.GONE);
					holder.pic_view.setVisibility(View.GONE);
					holder.three_view.setVisibility(View.VISIBLE);
					holder.big_view.setVisibility(View.GONE);
					// This branch sets no read colour and no image tag.
					holder.three_title.setText(art.getTitle());
					holder.three_comment.setText("评论 "+art.getComment());
					holder.three_time.setText(art.getCreatetime());
					imageLoader.displayImage(art.getIndexpic(), holder.three_img_one, options, animateFirstListener);
				}else if (art.getInfo_class().equals("video")) {
					holder.intro_view.setVisibility(View.GONE);
					holder.pic_view.setVisibility(View.GONE);
					holder.three_view.setVisibility(View.GONE);
					holder.big_view.setVisibility(View.VISIBLE);
					// Video items use the big section with the type label hidden and the video
					// marker shown. No description, source or read colour is set here.
					holder.big_type.setVisibility(View.GONE);
					holder.big_video.setVisibility(View.VISIBLE);
					holder.big_title.setText(art.getTitle());
					imageLoader.displayImage(art.getIndexpic(), holder.big_img, options, animateFirstListener);
					holder.big_comment.setText("评论 "+art.getComment());
					holder.big_time.setText(art.getCreatetime());
				}
			}

		return convertView;
	}

	/**
	 * Holds the view references looked up with findViewById for one inflated row.
	 */
	class ViewHolder {
		LinearLayout pic_view, intro_view, three_view, big_view;
		TextView intro_title, intro_content, intro_time, intro_source, intro_comment;
		TextView pic_title, pic_content, pic_source, pic_comment, pic_time;
		TextView three_title, three_comment, three_time, three_source;
		ImageView pic_img, three_img_one, three_img_two, three_img_three;
		TextView big_type, big_video, big_title, big_comment, big_time, big_source;
		ImageView big_img;
		View line_view;
	}
}
