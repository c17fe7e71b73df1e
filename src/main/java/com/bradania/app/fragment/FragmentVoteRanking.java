/*
 * Same contestant list as FragmentVoteOptions, except that options returns the items sorted by
 * vote count, highest first.
 */
package com.bradania.app.fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.bradania.app.fragment.bean.VoteDetailsDao;

/**
 * 投票排行：选手按票数从高到低
 */
public class FragmentVoteRanking extends FragmentVoteOptions {

	@Override
	protected List<VoteDetailsDao.Items> options(List<VoteDetailsDao.Items> items) {
		// Sorting a copy leaves the server order untouched, which the parent's contestant number
		// relies on.
		List<VoteDetailsDao.Items> ranked = new ArrayList<VoteDetailsDao.Items>(items);
		Collections.sort(ranked, new Comparator<VoteDetailsDao.Items>() {
			public int compare(VoteDetailsDao.Items a, VoteDetailsDao.Items b) {
				// For counts a=5 and b=9 this gives 4, a positive result, so 9 is placed first.
				return b.getCount() - a.getCount();
			}
		});
		return ranked;
	}
}
