/*
 * Adapter that shows each channel's name as a centred text cell, in list order.
 */
package com.bradania.app.fragment.adapter;

import java.util.List;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.fragment.bean.AppConfigDao.Modules.Channel;

/** 全部栏目的网格 */
public class LifeTypeAdapter extends BaseAdapter {

	private final Context context;
	private final List<Channel> channels;

	public LifeTypeAdapter(Context context, List<Channel> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view when one is given, since every cell is a plain TextView.
		TextView name = convertView == null ? new TextView(context) : (TextView) convertView;
		name.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, 24 above and 24 below, and is not scaled by density.
		name.setPadding(0, 24, 0, 24);
		name.setBackgroundResource(R.drawable.radio_buttong_bg);
		name.setText(channels.get(position).getName());
		return name;
	}
}
