/*
 * Supplies tab titles from a list of ColumnDao items and highlights the one at the selected index
 * with the news_tab_bg drawable. setPosition only records the index; the highlight moves when rows
 * are bound again through getView.
 */
package com.bradania.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.fragment.bean.ColumnDao;

import java.util.List;

public class NewsTabAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ColumnDao> newsList;
	
	/**
	 * The selected index is 0 until setPosition is called. An index outside the list highlights no
	 * tab.
	 */
	private int pos =0;

	public NewsTabAdapter(Context context, List<ColumnDao> list) {
		this.mContext = context;
		newsList = list;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setPosition(int position) {
		pos = position;
	}

	@Override
	public int getCount() {
		return (newsList != null ? newsList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (newsList != null ? newsList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a new view is inflated only when convertView is null, and the holder
		// comes back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.news_tab, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.news_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This guard skips binding when the list is null or empty.
		if (newsList != null && newsList.size() > 0) {
			ColumnDao art = newsList.get(position);
			viewHolder.tvTitle.setText(art.getTitle());
			// Both branches set the background, because a recycled row may still carry the
			// highlight from its previous position.
			if (pos == position) {
				viewHolder.tvTitle.setBackgroundResource(R.drawable.news_tab_bg);
			}else {
				viewHolder.tvTitle.setBackgroundResource(android.R.color.transparent);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
	}
}
