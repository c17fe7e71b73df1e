/*
 * Builds the side navigation drawer: a list of menu entries taken from the application's module
 * config, a header that returns to the home screen, and a weather panel. Tapping an entry maps the
 * module's classname to a content fragment and hands it to MainActivity.switchContent; an
 * "onepage" module opens a web page instead. Weather data comes in through the application's
 * onCityComplete callback and goes to mHandler, then to a background thread that fetches and
 * caches the weather string, then back to mHandler, which draws it on the UI thread. The fragment
 * adds itself to HandApplication.mListeners in onActivityCreated and removes itself in onDestroy.
 */
package com.bradania.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bradania.app.HandApplication;
import com.bradania.app.MainActivity;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.AppConfigDao;
import com.bradania.app.fragment.bean.NavDrawerItem;
import com.bradania.app.fragment.bean.WeatherDao;
import com.bradania.app.fragment.ui.WebviewActivity;
import com.bradania.app.tools.GlobalTools;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.ImageUtils;
import com.bradania.app.utils.NetUtil;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.Utils;
import com.bradania.app.utils.WarnUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 *  侧面list
 */
public class LeftMenuFragment extends ListFragment implements View.OnClickListener, HandApplication.EventHandler {

	/**
	 * Inflated once and kept, so a later onCreateView call returns the same view hierarchy instead
	 * of building a new one.
	 */
	private View mMenu;
	private TextView cityTv, temperatureTv;
	private RelativeLayout home_lay;
	private MenuAdapter mAdapter = null;
	private HandApplication mApplication;// 应用实例
	private ImageView weatherImg; // 天气图片
	private Gson mGson;
	/**
	 * Filled from preferences in initData; the menu entries themselves are read from the static
	 * HandApplication.appConfigDao.
	 */
	AppConfigDao appConfigDao;
	
	private PopupWindow mPopWin;
	DisplayImageOptions defaultOptions;
	ImageLoadingListener animateFirstListener = new ImageUtils.AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Message codes handled by mHandler; LOCATION_OK carries the city name in msg.obj.
	 */
	private static final int LOCATION_OK = 0; // 定位完成
	private static final int GET_WEATHER_RESULT = 2; // 情况天气ui
	private static final int DISMISS_POPWIN = 3;

	public interface SLMenuListOnItemClickListener {
		public void selectItem(int position, String title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		if (mMenu == null) {
			mMenu = inflater.inflate(R.layout.fragment_left_menu, container, 
					false);
		}
		return mMenu;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mMenu != null){
			// Built before the list adapter is set in onStart, because MenuAdapter.getView uses
			// these options for remote icons; RGB_565 stores 2 bytes per pixel instead of
			// ARGB_8888's 4.
			defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.transparent)
				.showImageForEmptyUri(R.color.transparent)
				.showImageOnFail(R.drawable.transparent)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true).build();
			initView();
			initWeather();
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The adapter is built only once, so later onStart calls keep the existing list.
		if(mAdapter == null){
			initData();
			setListAdapter(mAdapter);
		}
	}
	
	private void initView(){
		cityTv = (TextView) mMenu.findViewById(R.id.city);
		temperatureTv = (TextView) mMenu.findViewById(R.id.temperature);
		weatherImg = (ImageView) mMenu.findViewById(R.id.weather_img);
		home_lay = (RelativeLayout) mMenu.findViewById(R.id.home_lay);
		home_lay.setOnClickListener(this);
	}
	
	
	private void initData(){
		appConfigDao = SharePreferenceUtil.getConfig();
		mAdapter = new MenuAdapter(getActivity());
		// With no config or no modules the adapter stays empty. Each entry's fallback icon is the
		// drawable named "left_" plus the classname, e.g. classname "video" looks up left_video.
		if(HandApplication.appConfigDao != null && HandApplication.appConfigDao.getListModules() != null 
				&& HandApplication.appConfigDao.getListModules().size() > 0){
			for(int i = 0;i < HandApplication.appConfigDao.getListModules().size();i++){
				mAdapter.add(new NavDrawerItem(HandApplication.appConfigDao.getListModules().get(i).getTitle(), 
						getDrawableId(getActivity(), "left_"+HandApplication.appConfigDao.getListModules().get(i).getClassname())));
			}
		}	
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment fragment = null;
		// Row positions index the same module list the adapter was filled from, in the same order,
		// so row i is module i; appConfigId keeps the position as text, e.g. 3 becomes "3".
		if (position < HandApplication.appConfigDao.getListModules().size()) {
			String className = HandApplication.appConfigDao.getListModules().get(position).getClassname();
			String title = HandApplication.appConfigDao.getListModules().get(position).getTitle();
			HandApplication.appConfigId = position + "";
			if (className != null && !className.equals("")) {
				if (className.equals("article")) {
					fragment = new ArticleFragment();
				} else if (className.equals("onepage")) {
					// Opens the module's plusdata link in WebviewActivity and returns, so no
					// fragment switch happens.
					toWebview(HandApplication.appConfigDao.getListModules().get(position).getTitle(), 
							HandApplication.appConfigDao.getListModules().get(position).getPlusdata().getLink());
					return;
				} else if (className.equals("video")) {
					fragment = new VideoFragment();
				} else if (className.equals("images")) {
					fragment = new PictureFragment();
				} else if (className.equals("plugin")) {
					// Plugin titles "聚合" and "首页" open HomeFragment, "微直播" opens LiveFragment, and
					// any other plugin title leaves fragment null.
					if(!HandApplication.appConfigDao.getListModules().get(position).getTitle().equals("聚合") 
							&& 
							!HandApplication.appConfigDao.getListModules().get(position).getTitle().equals("首页")){
						if(HandApplication.appConfigDao.getListModules().get(position).getTitle().equals("微直播")){
							fragment = new LiveFragment();
						}
					}else{
						fragment = new HomeFragment();
					}
				}
			}
		}
		// Unknown or empty classnames leave fragment null, so the click does nothing.
		if (fragment != null) {
			switchFragment(fragment, position);
		}
	}
	
	/**
	 * Passes the page under the bundle keys "url" and "title".
	 */
	private void toWebview(String title, String url){
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		ActivityUtils.to(getActivity(), WebviewActivity.class, bundle);
	}
	
	/**
	 * Each item holds a title and a local drawable id; a valid icon URL from the module config
	 * takes precedence over that id.
	 */
	public class MenuAdapter extends ArrayAdapter<NavDrawerItem> {
		public MenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			
			View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_left_menu_item, null);
			
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.title = (TextView) view.findViewById(R.id.title);
			
			view.setTag(holder);
			
			// When the module's icon passes both the empty check and Utils.patternUrl, it is
			// loaded remotely; otherwise the item's local drawable id is shown. A loading
			// exception is only logged, so that row's icon stays unset.
			if (position < HandApplication.appConfigDao.getListModules().size()) {
				String icon = HandApplication.appConfigDao.getListModules().get(position).getIcon().toString();
				if(!StringUtil.isEmpty(icon) && Utils.patternUrl(icon)){
					try{
						imageLoader.displayImage(icon, holder.icon, defaultOptions, animateFirstListener);
					}catch(Exception e){
						Log.d("leftMenu", "icon 加载报错了");
					}
					
				}else{
					holder.icon.setImageResource(getItem(position).getIcon());
				}
			}else{
				holder.icon.setImageResource(getItem(position).getIcon());
			}
			holder.title.setText(getItem(position).getTitle());
			
			return view;
		}
		class ViewHolder{
			ImageView icon;
			TextView title;
		}
	}

	/**
	 * Shows a full-screen popup holding the logo of the module at index type.
	 */
	private void openPopWin(int type) {
		
		View mPopView = getActivity().getLayoutInflater().inflate(R.layout.pop_window, null);
				
		ImageView imgLogo = (ImageView) mPopView.findViewById(R.id.imgLogo);
		
		if(!StringUtil.isEmpty(HandApplication.appConfigDao.getListModules().get(type).getLogo())){
			imageLoader.displayImage(HandApplication.appConfigDao.getListModules().get(type).getLogo(), imgLogo, defaultOptions, animateFirstListener);
		}
		
		mPopWin = new PopupWindow(mPopView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		mPopWin.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		
		// Alpha from 1.0 to 1.0 leaves the opacity unchanged; the animation only acts as a 500 ms
		// timer whose end dismisses the popup.
		AlphaAnimation animation = new AlphaAnimation(1.0f,1.0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("zt", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.i("zt", "onAnimationEnd");
                mPopWin.dismiss();
            }
        });

        imgLogo.clearAnimation();
        imgLogo.setAnimation(animation);
        imgLogo.startAnimation(animation);
	}

	/**
	 * 切换主页
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment, int pos) {
		// getActivity is null while the fragment is detached; the cast expects the host to be
		// MainActivity.
		if (getActivity() == null) {
			return;
		}

		MainActivity mainActivity = (MainActivity) getActivity();

		// The title comes from the adapter item at pos, which matches the module title because the
		// list was filled in module order.
		mainActivity.switchContent(fragment, mAdapter.getItem(pos).getTitle());

	}

	// 点击标题事件
	@Override
	public void onClick(View v) {
		// The only listener set here is on home_lay, so every click goes to HomeFragment titled
		// with app_name.
		switch (v.getId()) {
		default:
			Fragment fragment = new HomeFragment();
			if (getActivity() == null) {
				return;
			}

			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment, getString(R.string.app_name));
			break;
		}
	}

	/**
	 * The handler is bound to the thread that creates the fragment, so the background weather
	 * thread reaches the views only through messages posted here.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_OK:
				// 记录地址

				locCity = (String) msg.obj;
				cityTv.setText(locCity);
				getWeatherInfo();
				break;
			case GET_WEATHER_RESULT:
				updateWeatherInfo(); // 更新
				break;
			case DISMISS_POPWIN:
				mPopWin.dismiss();
				break;
			}
		};
	};

	/**
	 * *****************************************************************************
	 * *
	 * 
	 * 天气信息
	 * *******************************************************************************
	 * **
	 */

	String locCity; // 定位到的城市
	GlobalTools globalTool; // 文件、网络天气信息操作类
	WeatherDao weatherDao;
	/**
	 * Raw weather JSON; it starts from the cached preference value so the last result can still be
	 * shown offline.
	 */
	String weatherStr = "";

	// 初始化天气
	private void initWeather() {
		weatherStr = SharePreferenceUtil.getWeatherStr();
		HandApplication.mListeners.add(this);
		mApplication = HandApplication.getInstance();
		mGson = new Gson();
		// 判断网络连接（0 表示无网络）
		if (NetUtil.getNetworkState(getActivity()) == 0) {
			WarnUtils.toast(getActivity(), "网络不通!");
			mHandler.sendEmptyMessage(GET_WEATHER_RESULT);
		} 
	}

	// 查询天气
	private void getWeatherInfo() {
		new Thread() {
			public void run() {												
				super.run();
				// A new GlobalTools is made for each fetch.
				globalTool = new GlobalTools(getActivity());// 初始化一次拿一次
				if (NetUtil.getNetworkState(getActivity()) == 0) {
					WarnUtils.toast(getActivity(), "网络不通!");
					mHandler.sendEmptyMessage(GET_WEATHER_RESULT);
				} else {
					// 第一次获取天气信息
					try {
						String weatherStrNow = globalTool.getWeather(locCity);
						// A response counts as valid only if it is non-empty and contains no
						// "error"; it is cached in preferences and in weatherStr before the UI is
						// told to redraw.
						if (weatherStrNow != null && !weatherStrNow.equals("")
								&& !weatherStrNow.contains("error")) {

							SharePreferenceUtil.setWeatherStr(weatherStrNow);
							weatherStr = weatherStrNow;
							mHandler.sendEmptyMessage(GET_WEATHER_RESULT);
						} else {
							// On failure weatherStr keeps its previous value and no redraw is
							// requested.
							WarnUtils.toast(getActivity(), "天气数据获取失败!");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	// 更新天气UI
	private void updateWeatherInfo() {
		if (weatherStr != null && !"".equals(weatherStr)
				&& !weatherStr.contains("error")) {
			// The JSON is parsed into WeatherDao; with no weather object the panel is left as it
			// was. Min 12 and max 20 display as "12℃~20℃".
			weatherDao = mGson.fromJson(weatherStr, WeatherDao.class);
			if(weatherDao.getWeather() == null) return ;
			temperatureTv.setText(new StringBuilder().append(weatherDao.getWeather().getMintemp())
					.append("℃~").append(weatherDao.getWeather().getMaxtemp()).append("℃").toString());
			cityTv.setText(weatherDao.getCityname());
			String img = weatherDao.getWeather().getImg();
			// Single-digit codes are zero-padded and then prefixed: "7" becomes "_07" and "12"
			// becomes "_12"; the result is looked up as a drawable name.
			if(img.length() == 1){
				img = "0" + img;
			}
			img = "_"+img;
			// 天气图标名
			weatherImg.setImageResource(getDrawableId(getActivity(), img));
		} else {
			// An empty or error string shows N/A in both fields.
			temperatureTv.setText("N/A");
			cityTv.setText("N/A");
			WarnUtils.toast(mApplication, "获取天气信息失败");
		}
	}

	@Override
	public void onDestroy() {
		// Removed so the application stops calling back into a destroyed fragment.
		HandApplication.mListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onCityComplete() {
		// Passes the city name through mHandler so that the text update and the start of the fetch
		// run on the handler's thread.
		mHandler.obtainMessage(LOCATION_OK, mApplication.getCityName()).sendToTarget();
	}

	@Override
	public void onNetChange() {
		// 判断网络是否连接
		if (NetUtil.getNetworkState(getActivity()) == 0) {
			WarnUtils.toast(getActivity(), R.string.net_err);
		}
	}

	/**
	 * Finds a drawable by name in the app package; getIdentifier returns 0 when none exists.
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",context.getPackageName());
	}
}
