/*
 * Shows a page of media tiles and opens an in-app web page for each tile that has a handler.
 * onCreateView inflates the layout once and keeps it in mMedia. onActivityCreated then looks up
 * the tile views and attaches click handlers. Each handler passes a heading and a page address to
 * toWebview, which puts them in a Bundle and hands it to ActivityUtils.to to start
 * WebviewActivity.
 */
package com.bradania.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradania.app.R;
import com.bradania.app.fragment.ui.WebviewActivity;
import com.bradania.app.utils.ActivityUtils;

/**
 * 全媒体
 */
public class AllMediaFragment extends Fragment {
	/**
	 * Root view kept across onCreateView calls; initViews looks up every tile inside it, so it
	 * must be set before onActivityCreated runs.
	 */
	private View mMedia;
	private LinearLayout btn_report,btn_lw,btn_weixin,btn_weibo,btn_sina,btn_huiyi,btn_hgsx,btn_video,btn_phone;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only when mMedia is null lets a recreated view hierarchy reuse the same view,
		// along with any listeners already set on its children.
		if (mMedia == null) {
			mMedia = inflater.inflate(R.layout.fragment_allmedia, container,
					false);

		}
		return mMedia;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run before setListener, because setListener calls setOnClickListener on
		// the fields that initViews fills; if the layout lacks one of the wired ids, findViewById
		// returns null and that call throws a NullPointerException.
		if (mMedia != null) {
			initViews();setListener();
		}
	}
	
	private void initViews() {		
		btn_report = (LinearLayout)mMedia.findViewById(R.id.btn_report);
		btn_lw = (LinearLayout)mMedia.findViewById(R.id.btn_lw);
	    btn_weixin = (LinearLayout)mMedia.findViewById(R.id.btn_weixin);
		btn_weibo = (LinearLayout)mMedia.findViewById(R.id.btn_weibo);
		btn_sina = (LinearLayout)mMedia.findViewById(R.id.btn_sina);
		btn_huiyi = (LinearLayout)mMedia.findViewById(R.id.btn_huiyi);
		btn_video = (LinearLayout)mMedia.findViewById(R.id.btn_video);
		btn_hgsx = (LinearLayout) mMedia.findViewById(R.id.btn_hgsx);
		btn_phone = (LinearLayout) mMedia.findViewById(R.id.btn_phonebao);
	}
	
	private void setListener(){
		//报纸
		btn_report.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){			
				// Each handler only picks a heading and an address; how the page is loaded is left
				// to WebviewActivity, which reads both back from the Bundle under the keys
				// toWebview sets.
				toWebview("连云港日报", "http://epaper.lyg01.net/lygrb/");
			}
		});
		//连网
		btn_lw.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){			
				toWebview("连网", "http://www.lyg01.net/");
			}
		});
		//微信
		btn_weixin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){			
				toWebview("连云港发布微信 ", "http://weixin.sogou.com/gzh?openid=oIWsFt191gTPWulmZZh4L52wxO2c");
			}
		});
		//微博
		btn_weibo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){			
				toWebview("连云港发布人民微博", "http://t.people.com.cn/lygfabu");
			}
		});
		//新浪
		btn_sina.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){			
				toWebview("连云港发布新浪微博", "http://weibo.com/p/1001065303188384/home? from=page_100106&mod=TAB#place");
			}
		});
		//花果山
		btn_hgsx.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){			
				toWebview("花果山下论坛", "http://bbs.lyg01.net/");
			}
		});
	}
	/**
	 * Opens WebviewActivity with the page address under "url" and the heading under "title".
	 * ServerFragment.toWebview uses the same two keys.
	 */
	private void toWebview(String title,String url){
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		ActivityUtils.to(getActivity(),WebviewActivity.class,bundle);
	}
}
