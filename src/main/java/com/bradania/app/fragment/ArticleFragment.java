/*
 * Shows one module's articles as a tabbed, paged list with a picture carousel at its head. Each
 * load comes from the network when the network state is not 0, and otherwise from a local database
 * cache. Tabs come from the module's channel list. Choosing a tab, from the bar or from the popup
 * grid, sets columnId, resets page to 1, reloads the carousel through getLb and asks mHandler for
 * the first page. Every article load passes through mHandler: GETNEWS starts a worker-thread fetch
 * or a cache read, UPDATEVIEWS stores and shows the result, and FAIL reports an error. page,
 * columnId, columnSelectIndex, voGlobal and lbList are state shared by these paths, and replies
 * carry page and tab so that stale ones are dropped.
 */
package com.bradania.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.db.ArticleContentDB;
import com.bradania.app.db.ArticleListDB;
import com.bradania.app.fragment.adapter.CardsAnimationAdapter;
import com.bradania.app.fragment.adapter.LifeTypeAdapter;
import com.bradania.app.fragment.adapter.NewsAdapter;
import com.bradania.app.fragment.bean.AppConfigDao.Modules.Channel;
import com.bradania.app.fragment.bean.ArticleContentDao;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.fragment.ui.NewsArticleActivity;
import com.bradania.app.tools.BaseTools;
import com.bradania.app.tools.GlobalTools;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.NetUtil;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.ColumnHorizontalScrollView;
import com.bradania.app.view.PullRefreshListView.OnLoadMoreListener;
import com.bradania.app.view.PullRefreshListView.OnRefreshListener;
import com.bradania.app.view.SlideImageLayout;
import com.bradania.app.view.ViewPaperListView;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as its own refresh, load-more and item-click listener for the pull list; initView registers
 * it for all three once the module has channels.
 */
public class ArticleFragment extends Fragment implements OnRefreshListener,
        OnLoadMoreListener, OnItemClickListener
{
    public static final int CHANNELREQUEST = 1;

    public static final int CHANNELRESULT = 10;

    private ImageView button_more_columns;

    private ColumnHorizontalScrollView mColumnHorizontalScrollView;

    private LinearLayout mRadioGroup_content;

    private LinearLayout ll_more_columns;

    private LinearLayout rl_column;

    private ViewPaperListView listView;

    private ImageView shade_left, shade_right;

    private TimerTask timerTask;

    private Timer timer;

    private LinearLayout screenTag;

    /**
     * Most recent page of articles, from a reply or from the cache. It stays null until onStart
     * first builds the screen, and a network fetch of a later page sets it to null again.
     */
    private List<ArticleListDao> voGlobal;

    private View mNews;

    private int mScreenWidth = 0;

    private int mItemWidth = 0;

    /**
     * Number of the page the next fetch asks for. 1 means a fresh load that replaces the list;
     * each non-empty result moves it up by one.
     */
    private int page = 1;

    /**
     * Articles asked for per page, sent to the server as text.
     */
    private int pageSize = 8;

    /**
     * Backing list for both NewsAdapter instances. It is changed in place, so the adapter must be
     * notified after each change.
     */
    private List<ArticleListDao> articleList = new ArrayList<ArticleListDao>();

    /**
     * Carousel items of the current column; updateNews also uses it to drop articles already shown
     * in the carousel.
     */
    private List<ArticleContentDao> lbList = new ArrayList<ArticleContentDao>();

    private GlobalTools globalTool;

    private Gson gson;

    /**
     * Created in the constructor with no looper given, so it runs messages on the thread that
     * built the fragment. Every list update happens there.
     */
    public Handler mHandler;

    /**
     * Index into the app config's module list, parsed from appConfigId; it is 0 when that id is
     * null.
     */
    private int moduleId = 0;

    /**
     * Message codes for mHandler: GETNEWS starts a load, UPDATEVIEWS delivers its result and FAIL
     * reports a network error.
     */
    private final int GETNEWS = 0;

    private final int UPDATEVIEWS = 1;

    private final int FAIL = 2;

    private NewsAdapter listAdapter;

    /**
     * One view per carousel picture, rebuilt by each updateLb; the pager maps its endless
     * positions onto this list.
     */
    private ArrayList<View> imagePageViews = null;

    private TextView tvSlideTitle = null;

    private SlideImageLayout slideLayout = null;

    private int pageIndex = 0;

    private RelativeLayout layPicMore;

    private ViewPager viewPager = null;

    private String moduleName;

    /**
     * Number of carousel items that have a picture, which is also the number of indicator dots.
     */
    private int length;

    private List<Channel> channelList = new ArrayList<Channel>();

    /**
     * Set once the carousel header is in the list; onItemClick reads it to skip that header's
     * position.
     */
    private boolean headerAdded = false;

    private String list_api;

    /**
     * Key of the selected channel. Every fetch sends it, and it is the cache key for both articles
     * and carousel items.
     */
    private String columnId;

    FinalHttp fh;

    /**
     * Index of the selected tab, -1 until the first selectTab; each article reply carries it so
     * that a reply for another tab is dropped.
     */
    private int columnSelectIndex = -1;

    /**
     * Builds mHandler here so that it exists before initView, called from onStart, sends its first
     * message.
     */
    public ArticleFragment()
    {
        mHandler = new Handler()
        {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg)
            {
                // A reply that comes after the fragment is gone has no screen left to update.
                if (getActivity() == null)
                {
                    return;
                }
                switch (msg.what)
                {
                // A first-page load starts the pull-to-refresh spinner before fetching; a
                // load-more does not.
                case GETNEWS:
                    if (page <= 1)
                    {
                        listView.onRefreshStart();
                    }
                    getNews();
                    break;
                case UPDATEVIEWS:
                    // A reply counts only while its page and tab are still the ones asked for. One
                    // that a refresh, a tab change or an earlier reply for the same page overtook is
                    // dropped, and a dropped later page still closes the footer. A network reply is
                    // cached here, under the column it was fetched for.
                    if (msg.arg1 == page && msg.arg2 == columnSelectIndex)
                    {
                        if (msg.obj != null)
                        {
                            voGlobal = (List<ArticleListDao>) msg.obj;
                            saveData();
                        }
                        updateNews();
                    }
                    else if (msg.arg1 > 1)
                    {
                        listView.onLoadMoreComplete();
                    }
                    break;
                // The failure may come from either kind of load, so both the refresh header and
                // the load-more footer are closed. String.valueOf shows the text null when the
                // exception carried no message.
                case FAIL:
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                    WarnUtils.toast(getActivity(), String.valueOf(msg.obj));
                    break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 获取当前显示metrics DisplayMetrics
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());
        // A quarter of the screen width, for example 270 pixels on a 1080-pixel screen.
        mItemWidth = mScreenWidth / 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The inflated view is kept and returned on later calls, so the views and state that
        // initView built survive the view being torn down and created again.
        if (mNews == null)
        {
            mNews = inflater.inflate(R.layout.fragment_news, null);
        }
        return mNews;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // voGlobal is still null before the first initView, so this block sets up the screen on
        // the first start.
        if (voGlobal == null)
        {
            // Integer.parseInt throws if appConfigId holds something other than a number.
            moduleId = Integer.parseInt((HandApplication.appConfigId == null ? "0"
                    : HandApplication.appConfigId));
            voGlobal = new ArrayList<ArticleListDao>();
            gson = new Gson();
            initView();
        }
    }

    /**
     * Looks up the module by moduleId and finds the tab bar views. When the module has channels,
     * it also builds the tabs, wires the list and its adapter and posts the first GETNEWS. Without
     * channels it only shows a toast, and no listener, adapter or fetch is set up.
     */
    private void initView()
    {
        list_api = HandApplication.appConfigDao.getListModules().get(moduleId)
                .getList_api();
        moduleName = HandApplication.appConfigDao.getListModules()
                .get(moduleId).getTitle();
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mNews
                .findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) mNews
                .findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) mNews
                .findViewById(R.id.ll_more_columns);
        button_more_columns = (ImageView) mNews
                .findViewById(R.id.button_more_columns);
        button_more_columns.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                initChannelPop();
            }
        });

        rl_column = (LinearLayout) mNews.findViewById(R.id.rl_column);
        listView = (ViewPaperListView) mNews.findViewById(R.id.mViewPager);
        shade_left = (ImageView) mNews.findViewById(R.id.shade_left);
        shade_right = (ImageView) mNews.findViewById(R.id.shade_right);
        channelList.clear();
        if (HandApplication.appConfigDao.getListModules().get(moduleId)
                .getListChannels() == null)
        {
            WarnUtils.toast(getActivity(), "该模块下暂无信息!");
        }
        else
        {
            channelList
                    .addAll(HandApplication.appConfigDao.getListModules()
                            .get(moduleId).getListChannels());
            // The tab bar shows only when there is more than one channel and the module's title is
            // not 微直播.
            if (channelList != null && channelList.size() > 1
                    && !moduleName.equals("微直播"))
            {
                rl_column.setVisibility(View.VISIBLE);
            }
            else
            {
                rl_column.setVisibility(View.GONE);
            }
            // Runs before the first GETNEWS so that initTabColumn has already set columnId and
            // columnSelectIndex for that fetch and has started the carousel request.
            setChangeView();

            listView.setOnRefreshListener(this);
            listView.setOnLoadMoreListener(this);
            listView.setOnItemClickListener(this);
            // Replaces the plain adapter set by setChangeView with one wrapped in the card
            // animation. Both wrap articleList, and listAdapter now points at the new one, so
            // notifications reach the list that is shown.
            listAdapter = new NewsAdapter(getActivity(), articleList);
            AnimationAdapter animationAdapter = new CardsAnimationAdapter(
                    listAdapter);
            animationAdapter.setAbsListView(listView);
            listView.setAdapter(animationAdapter);

            globalTool = new GlobalTools(getActivity());

            articleList.clear();
            // The message is handled after initView returns. page is already 1 from initTabColumn,
            // so the handler also starts the refresh spinner.
            mHandler.sendEmptyMessage(GETNEWS);
        }
    }

    /**
     * Sets a plain adapter on the list, then rebuilds the tabs, which also selects the first one.
     */
    private void setChangeView()
    {
        listAdapter = new NewsAdapter(getActivity(), articleList);
        listView.setAdapter(listAdapter);
        initTabColumn();
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumn()
    {
        // The bar is rebuilt from scratch each time, so each tab's view id equals its channel
        // index, counted from 0.
        mRadioGroup_content.removeAllViews();
        int count = channelList.size();

        mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
                mRadioGroup_content, shade_left, shade_right, ll_more_columns,
                rl_column);
        for (int i = 0; i < count; i++)
        {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(getActivity());
            columnTextView
                    .setTextAppearance(getActivity(),
                            R.style.top_category_scroll_view_item_text);
            columnTextView
                    .setBackgroundResource(R.drawable.radio_buttong_bg);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(30, 0, 30, 0);
            columnTextView.setId(i);
            columnTextView.setText(channelList.get(i).getName());
            columnTextView.setTextColor(getResources().getColorStateList(
                    R.color.black));
            // columnSelectIndex is -1 on the first build, so no tab starts selected here;
            // selectTab(0) below selects one.
            if (columnSelectIndex == i)
            {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Finds the tapped tab by identity among the children, so i is its channel
                    // index; every other tab is deselected.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++)
                    {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else
                        {
                            localView.setSelected(true);
                            columnId = channelList.get(i).getKey();
                            page = 1;
                            articleList.clear();
                            listAdapter.notifyDataSetChanged();
                            // The message is queued and handled after this click returns. By then
                            // selectTab has set columnSelectIndex, so the fetch carries the new
                            // tab.
                            mHandler.sendEmptyMessage(GETNEWS);
                            selectTab(i);
                        }
                    }
                }

            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }

        // Every rebuild falls back to the first channel; channelList must hold at least one entry
        // or get(0) throws.
        page = 1;
        columnId = channelList.get(0).getKey();
        articleList.clear();
        selectTab(0);
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_position)
    {
        // The index is set before getLb below and before any queued GETNEWS is handled, so both
        // use the new tab.
        columnSelectIndex = tab_position;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++)
        {
            View checkView = mRadioGroup_content.getChildAt(tab_position);
            int width = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // Centres the tab on the screen. A tab with left edge 600 and width 200 on a
            // 1080-pixel screen gives 600 + 100 - 540 = 160. The loop repeats this same scroll
            // once per tab.
            int x = l + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(x, 0);
        }
        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++)
        {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_position)
            {
                ischeck = true;
            }
            else
            {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
        // Every tab change also reloads the carousel for the new columnId.
        getLb();
    }

    private LifeTypeAdapter typeAdapter = null;

    private PopupWindow popupwindow = null;

    /**
     * Shows every channel in a grid popup below the more-columns button. Picking one does what a
     * tab tap does, selecting the tab first so that the queued GETNEWS carries its index. Each
     * call builds a new popup and a new adapter.
     */
    public void initChannelPop()
    {
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) li.inflate(
                R.layout.popwindow_channel, null);
        GridView gvType = (GridView) view.findViewById(R.id.gvType);
        typeAdapter = new LifeTypeAdapter(getActivity(), channelList);
        gvType.setAdapter(typeAdapter);
        gvType.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3)
            {
                columnId = channelList.get(pos).getKey();
                page = 1;
                selectTab(pos);
                popupwindow.dismiss();
                articleList.clear();
                listAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessage(GETNEWS);
            }
        });
        popupwindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        popupwindow.showAsDropDown(button_more_columns);
        popupwindow.setFocusable(true);
        popupwindow.setTouchable(true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.update();
        // A touch on the popup's root view closes it and clears the reference; returning false
        // lets the touch go on.
        view.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (popupwindow != null && popupwindow.isShowing())
                {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });
    }

    /**
     * Makes the carousel look endless by reporting Integer.MAX_VALUE pages and mapping each
     * position onto imagePageViews by remainder. For example, position 7 with 3 pictures shows
     * view 1.
     */
    private class SlideImageAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return Integer.MAX_VALUE;// 此处改为最大值，以实现左右循环。
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        /**
         * Left empty so views stay in the pager; the same view serves many positions, and
         * instantiateItem moves it instead.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            // A view can have only one parent, so it is detached before it is added again; adding
            // a view that is still attached would throw.
            View view = imagePageViews.get(position % imagePageViews.size());
            // 处理图片重复加载的异常
            ((ViewPager) container).removeView(view);
            ((ViewPager) container).addView(view);
            // 处理图片重复加载的异常 end
            return view;
        }
    }

    /**
     * 构建指示灯
     * 
     * @param position
     */
    private void buildImagePoint(int position)
    {
        // Rebuilds all length dots each time, red at position and white elsewhere. A position
        // outside 0 to length-1 leaves every dot white.
        screenTag.removeAllViews();
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgParam.gravity = Gravity.CENTER_VERTICAL;
        imgParam.setMargins(4, 5, 4, 5);

        for (int i = 0; i < length; i++)
        {
            if (i == position)
            {
                ImageView imgView = new ImageView(getActivity());
                imgView.setBackgroundResource(R.drawable.red_point);
                imgView.setScaleType(ScaleType.FIT_CENTER);
                imgView.setLayoutParams(imgParam);
                screenTag.addView(imgView);
            }
            else
            {
                ImageView imgView = new ImageView(getActivity());
                imgView.setBackgroundResource(R.drawable.white_point);
                imgView.setScaleType(ScaleType.FIT_CENTER);
                imgView.setLayoutParams(imgParam);
                screenTag.addView(imgView);
            }
        }
    }

    /**
     * 文章列表数据
     */
    private void getNews()
    {
        // A network state of 0 sends the load to the cached page instead of the server.
        if (NetUtil.getNetworkState(getActivity()) == 0)
        {
            getSQLData();
        }
        else
        {
            if (page > 1)
            {
                // With voGlobal cleared for a later page, a reply whose list is null appends
                // nothing and only closes the footer.
                voGlobal = null;
            }
            // The network fetch runs off the handler thread and hands its list, page and tab
            // back in the UPDATEVIEWS message. Any exception ends up as a FAIL message carrying
            // its text, which stops the refresh spinner and the footer and shows a toast.
            final int at = page;
            // Page, tab and column are copied before the thread starts. The request and the stamp
            // on its reply then match the state when the fetch began, even if the user switches
            // tabs meanwhile.
            final int tab = columnSelectIndex;
            final String column = columnId;
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        // getArticleList runs on this worker thread. Its list, which may be null,
                        // travels as msg.obj with the page and tab as arg1 and arg2.
                        mHandler.obtainMessage(UPDATEVIEWS, at, tab, globalTool
                                .getArticleList(column, list_api, at + "",
                                        pageSize + "")).sendToTarget();
                    }
                    catch (Exception e)
                    {
                        Message msg = mHandler.obtainMessage();
                        msg.what = FAIL;
                        msg.obj = e.getMessage();
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * 轮播图数据
     */
    private void getLb()
    {
        // A new client is made for each request and carries the app token header.
        fh = new FinalHttp();
        fh.addHeader("TOKEN", Const.APPTOKEN);
        final String column = columnId;
        if (NetUtil.getNetworkState(getActivity()) != 0)
        {
            // Asks the module's list API for the column's image items, four per page.
            fh.get(Const.HTTP_HEAD + list_api + "?type=image&key="
                    + columnId + "&pagesize=4", new AjaxCallBack<Object>()
            {
                @Override
                public void onLoading(long count, long current)
                {
                    super.onLoading(count, current);
                }

                @Override
                public void onStart()
                {
                }

                @Override
                public void onSuccess(Object t)
                {
                    // A reply for a tab left since, or for a fragment that is gone, is dropped.
                    if (getActivity() == null || !column.equals(columnId))
                    {
                        return;
                    }
                    // A parse error leaves lbList empty, shows a toast and skips saveLb; updateLb
                    // then hides the slides that read that list.
                    lbList.clear();
                    try
                    {
                        // Gson parses the whole body as a list of items. A body that parses to
                        // null leaves lbList null, and saveLb and updateLb both treat that as
                        // empty.
                        lbList = gson.fromJson(t.toString(),
                                new TypeToken<List<ArticleContentDao>>()
                                {
                                }.getType());
                        saveLb();
                        updateLb();
                    }
                    catch (Exception e)
                    {
                        WarnUtils.toast(getActivity(), "轮播数据获取解析异常,请稍后进入!");
                        updateLb();
                    }

                }

                // A failed request only shows a toast; lbList and the carousel keep what they had.
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    WarnUtils.toast(getActivity(), "数据获取异常,稍后获取!" + strMsg);
                }
            });
        }
        else
        {
            // Offline, the carousel comes from the rows saveLb cached for this column; getLblist
            // refills lbList itself and returns it.
            lbList = getLblist();
            updateLb();
        }
    }

    /**
     * Replaces the cached carousel rows of columnId with lbList; a null or empty list leaves the
     * cache untouched. It runs before updateLb filters the list, so the cache also keeps items
     * that have no picture.
     */
    protected void saveLb()
    {
        if (lbList != null && lbList.size() > 0)
        {
            // 删除数据库中的数据
            if (HandApplication.finalDB.findAllByWhere(ArticleContentDB.class,
                    "columnId = '" + columnId + "'").size() != 0)
            {
                HandApplication.finalDB.deleteByWhere(
                        ArticleContentDB.class, "columnId = '" + columnId
                                + "'");
            }
            // 保存到数据库
            if (lbList.size() > 0)
            {
                for (ArticleContentDao item : lbList)
                {
                    ArticleContentDB dao = new ArticleContentDB();
                    dao.setTitle(item.getTitle());
                    dao.setAuthor(item.getAuthor());
                    dao.setCreatetime(item.getCreatetime());
                    dao.setClick(item.getClick());
                    dao.setSource(item.getSource());
                    dao.setDesc(item.getDesc());
                    dao.setKey(item.getKey());
                    dao.setIndexpic(item.getIndexpic());
                    dao.setColumnId(columnId);
                    HandApplication.finalDB.save(dao);
                }
            }
        }
    }

    /**
     * Clears lbList and fills it with the cached rows of columnId. An empty cache leaves it empty,
     * and updateLb then hides the carousel.
     */
    protected List<ArticleContentDao> getLblist()
    {
        lbList.clear();
        List<ArticleContentDB> lbListdb = HandApplication.finalDB
                .findAllByWhere(ArticleContentDB.class, "columnId = '"
                        + columnId + "'");
        if (lbListdb.size() > 0)
        {
            for (ArticleContentDB item : lbListdb)
            {
                ArticleContentDao dao = new ArticleContentDao();
                dao.setTitle(item.getTitle());
                dao.setAuthor(item.getAuthor());
                dao.setCreatetime(item.getCreatetime());
                dao.setClick(item.getClick());
                dao.setSource(item.getSource());
                dao.setDesc(item.getDesc());
                dao.setKey(item.getKey());
                dao.setIndexpic(item.getIndexpic());
                lbList.add(dao);
            }
        }
        return lbList;
    }

    /**
     * Rebuilds the carousel from lbList, keeping only items that have a picture; a null or empty
     * list hides it.
     */
    protected void updateLb()
    {
        // The carousel header is added to the list only once. headerAdded also tells onItemClick
        // that one more header now sits before the articles.
        if (!headerAdded)
        {
            listView.addHeaderView(LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_news_card_header, null));
            screenTag = (LinearLayout) mNews.findViewById(R.id.iv_screen_tag);
            viewPager = (ViewPager) mNews.findViewById(R.id.image_slide_page);
            layPicMore = (RelativeLayout) mNews.findViewById(R.id.layPicMore);
            headerAdded = true;
        }
        if (lbList != null && lbList.size() > 0)
        {
            // Filters in place, so lbList itself loses the items without a picture. For example,
            // four items with one lacking a picture leave length 3 and three dots. updateNews then
            // checks for duplicates only against the items that remain.
            List<ArticleContentDao> lbListtemp = new ArrayList<ArticleContentDao>();
            for (int i = 0; i < lbList.size(); i++)
            {
                if (!StringUtil.isEmpty(lbList.get(i).getIndexpic()))
                {
                    lbListtemp.add(lbList.get(i));
                }
            }
            lbList.clear();
            lbList.addAll(lbListtemp);
            length = lbList.size();
            // Without a single picture there is no slide to show, and the pager needs one.
            if (length == 0)
            {
                layPicMore.setVisibility(View.GONE);
                return;
            }
            layPicMore.setVisibility(View.VISIBLE);
            imagePageViews = new ArrayList<View>();
            imagePageViews.clear();
            slideLayout = new SlideImageLayout(getActivity());
            for (int i = 0; i < length; i++)
                imagePageViews.add(slideLayout.getSlideImageLayout(lbList
                        .get(i)));

            slideLayout.setCircleImageLayout(length);

            viewPager.setAdapter(new SlideImageAdapter());
            // A single picture gets no dots and no page listener, since there is nothing to switch
            // between.
            if (length > 1)
            {
                buildImagePoint(0);
                viewPager.setOnPageChangeListener(new ImagePageChangeListener());
            }
            else
            {
                screenTag.removeAllViews();
            }

            tvSlideTitle = (TextView) mNews.findViewById(R.id.tvSlideTitle);
            // Starts on the first item's title; the page listener updates it afterwards.
            tvSlideTitle.setText(lbList.get(0).getTitle());
        }
        else
        {
            layPicMore.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the title and the dots in step with the pager, reducing the endless position by
     * remainder.
     */
    private class ImagePageChangeListener implements
            ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            pageIndex = position;
            slideLayout.setPageIndex(position);
            tvSlideTitle.setText(lbList.get(position % imagePageViews.size())
                    .getTitle());
            buildImagePoint(position % imagePageViews.size());
        }
    }

    /**
     * 加载列表数据数据
     */
    private void updateNews()
    {
        // Page 1 replaces the list and later pages append to it. For example, a first page of 8
        // articles with 2 already in the carousel shows 6 and sets page to 2 for the next
        // load-more.
        if (page <= 1)
        {
            if (voGlobal != null && voGlobal.size() > 0)
            {
                articleList.clear();
                // Drops each article whose key matches a carousel item, so it is not listed twice.
                // This runs after saveData, so the cache still holds the full page. It matches
                // against whatever lbList holds now, which may be before the carousel reply
                // arrives.
                for (Iterator<ArticleListDao> iter = voGlobal.iterator(); iter
                        .hasNext();)
                {
                    ArticleListDao ar = iter.next();
                    for (int i = 0; i < lbList.size(); i++)
                    {
                        if (ar.getKey().equals(lbList.get(i).getKey()))
                        {
                            iter.remove();
                        }
                    }
                }
                articleList.addAll(voGlobal);
                page++;
                listAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
            else
            {
                // An empty or missing first page shows a toast, closes the spinner and clears the
                // list.
                WarnUtils.toast(getActivity(), "该栏目下暂无信息!");
                try
                {
                    listView.onRefreshComplete();
                    articleList.clear();
                    listAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                }
            }
        }
        else
        {
            // A null voGlobal, from a null network reply, changes nothing. An empty one means no
            // more pages, and page stays where it is.
            if (voGlobal != null)
            {
                if (voGlobal.size() > 0)
                {
                    page++;
                    articleList.addAll(voGlobal);
                    listAdapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(getActivity(), "已经加载完了,没有了哦!", Toast.LENGTH_SHORT).show();
                }
            }
            // The footer is closed in every later-page case.
            listView.onLoadMoreComplete();
        }
    }

    /**
     * Caches voGlobal under columnId and the current page, which still equals the reply's page at
     * this point. When that page is already cached, every cached page of the column is deleted
     * first, so re-fetching page 1 leaves only page 1 cached. Only network replies reach here,
     * because cache reads send no list.
     */
    private void saveData()
    {
        if (voGlobal != null)
        {
            if (HandApplication.finalDB.findAllByWhere(ArticleListDB.class,
                    "ColumnId = '" + columnId + "' and page= '" + page + "'")
                    .size() == 0)
            {
                saveDataForItem();
            }
            else
            {
                HandApplication.finalDB.deleteByWhere(ArticleListDB.class,
                        "ColumnId = '" + columnId + "'");
                saveDataForItem();// 保存到数据库
            }
        }
    }

    /**
     * Reads the cached page for columnId into a new voGlobal. It then sends UPDATEVIEWS with no
     * list attached, so the handler does not save it back. An empty cache gives an empty list,
     * which updateNews reports as no news on page 1 or as the end on later pages.
     */
    private void getSQLData()
    {
        voGlobal = new ArrayList<ArticleListDao>();
        List<ArticleListDB> list = HandApplication.finalDB
                .findAllByWhere(ArticleListDB.class, "ColumnId = '" + columnId
                        + "' and page = '" + page + "'");
        if (list != null && list.size() > 0)
        {
            for (ArticleListDB item : list)
            {
                ArticleListDao dao = new ArticleListDao();
                dao.setAuthor(item.getAuthor());
                dao.setCreatetime(item.getCreatetime());
                dao.setClick(item.getClick());
                dao.setSource(item.getSource());
                dao.setTitle(item.getTitle());
                dao.setIndexpic(item.getIndexpic());
                dao.setComment(item.getComment());
                dao.setDesc(item.getDesc());
                dao.setKey(item.getKey());
                voGlobal.add(dao);
            }
        }
        // Carries the current page and tab like a network reply, so it passes the same staleness
        // check.
        mHandler.obtainMessage(UPDATEVIEWS, page, columnSelectIndex).sendToTarget();
    }

    /**
     * Saves one row per article tagged with columnId and page; an empty voGlobal saves nothing.
     */
    private void saveDataForItem()
    {
        if (voGlobal.size() > 0)
            for (ArticleListDao item : voGlobal)
            {
                ArticleListDB dao = new ArticleListDB();
                dao.setTitle(item.getTitle());
                dao.setAuthor(item.getAuthor());
                dao.setCreatetime(item.getCreatetime());
                dao.setClick(item.getClick());
                dao.setSource(item.getSource());
                dao.setDesc(item.getDesc());
                dao.setKey(item.getKey());
                dao.setIndexpic(item.getIndexpic());
                dao.setVideopath(item.getVideopath());
                dao.setComment(item.getComment());
                dao.setTemplate(item.getTemplate());
                dao.setColumnId(columnId);
                dao.setPage(page);
                HandApplication.finalDB.save(dao);
            }
    }

    /**
     * Starts over at page 1 with an empty list; the carousel is not reloaded.
     */
    @Override
    public void onRefresh()
    {
        page = 1;
        articleList.clear();
        listAdapter.notifyDataSetChanged();
        mHandler.sendEmptyMessage(GETNEWS);
    }

    /**
     * Fetches the page that updateNews last advanced to; page is not changed here.
     */
    @Override
    public void onLoadMore()
    {
        mHandler.sendEmptyMessage(GETNEWS);
    }

    /**
     * pos counts header rows too. One is always subtracted, and one more once the carousel header
     * is in, so pos 3 with the carousel maps to article 1. A negative result means a header was
     * tapped, and it is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
    {
        int i;
        if (headerAdded)
            i = pos - 2;
        else i = pos - 1;
        if (i >= 0)
        {
            // Marks the article read so the adapter redraws it, then opens it with its key and the
            // module's content API.
            articleList.get(i).setIsRead(true);
            listAdapter.notifyDataSetChanged();
            // 切换activity
            String key = articleList.get(i).getKey();
            Bundle bundle = new Bundle();
            bundle.putString("key", key);// 文章key
            String content_api = HandApplication.appConfigDao
                    .getListModules().get(moduleId).getContent_api();
            bundle.putString("content_api", content_api);
            ActivityUtils.to(getActivity(), NewsArticleActivity.class,
                    bundle);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Drops queued load and update messages. A reply or FAIL that a worker sends later still meets
     * the getActivity check in the handler.
     */
    @Override
    public void onDestroy()
    {
        mHandler.removeMessages(GETNEWS);
        mHandler.removeMessages(UPDATEVIEWS);
        super.onDestroy();
    }

    /**
     * onResume and onPause report the page start and end to analytics under the same fixed name.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); // 统计页面
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
