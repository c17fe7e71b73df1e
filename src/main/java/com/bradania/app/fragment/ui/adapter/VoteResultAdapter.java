/*
 * List adapter for vote options. The chosen option is held in the static HandApplication.voteId
 * rather than in the adapter, so the choice outlives the adapter and any code can read it. Each
 * getView inflates a new row and marks the title selected when the row's position equals voteId. A
 * tap stores that position and redraws the list, so the highlight moves to the tapped row.
 */
package com.bradania.app.fragment.ui.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.VoteDetailDao;

/** 投票选项：点选一行即记为 HandApplication.voteId；showNum 时显示票数条（count/countSum × width）与票数 */
public class VoteResultAdapter extends BaseAdapter {

	private final Context context;
	private final List<VoteDetailDao.Items> items;
	private final int width;
	private final int countSum;
	private final Boolean showNum;

	public VoteResultAdapter(Context context, List<VoteDetailDao.Items> items, int width, int countSum, Boolean showNum) {
		this.context = context;
		this.items = items;
		this.width = width;
		this.countSum = countSum;
		this.showNum = showNum;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a fresh row.
		View row = LayoutInflater.from(context).inflate(R.layout.vote_result_item, parent, false);
		VoteDetailDao.Items item = items.get(position);
		TextView title = (TextView) row.findViewById(R.id.vote_option);
		title.setText(item.getTitle());
		title.setSelected(position == HandApplication.voteId);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandApplication.voteId = position;
				notifyDataSetChanged();
			}
		});
		if (showNum) {
			View bar = row.findViewById(R.id.vote_bar);
			// Width is this option's share of countSum; e.g. width 600, count 30 and countSum 120
			// give 150 px. Integer division rounds down, and a zero sum gives 0 instead of
			// dividing by zero.
			bar.getLayoutParams().width = countSum == 0 ? 0 : width * item.getCount() / countSum;
			bar.setVisibility(View.VISIBLE);
			TextView count = (TextView) row.findViewById(R.id.vote_count);
			count.setText(String.valueOf(item.getCount()));
			count.setVisibility(View.VISIBLE);
		}
		return row;
	}
}
