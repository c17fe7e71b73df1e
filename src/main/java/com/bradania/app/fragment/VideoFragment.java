/*
 * Picture list whose row tap opens VideoPlayActivity with the item's key, its title and the
 * content API of the current module.
 */
package com.bradania.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bradania.app.HandApplication;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.fragment.ui.VideoPlayActivity;
import com.bradania.app.utils.ActivityUtils;

/**
 * 视频模块：同图片列表，一行打开视频页
 */
public class VideoFragment extends PictureFragment {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ArticleListDao video = (ArticleListDao) parent.getItemAtPosition(pos);
		Bundle bundle = new Bundle();
		bundle.putString("key", video.getKey());
		bundle.putString("title", video.getTitle());
		// appConfigId is parsed as an index into listModules; "2" picks the third module, whose
		// content_api is passed on.
		bundle.putString("content_api", HandApplication.appConfigDao.getListModules()
				.get(Integer.parseInt(HandApplication.appConfigId)).getContent_api());
		ActivityUtils.to(getActivity(), VideoPlayActivity.class, bundle);
	}
}
