package com.bradania.app.fragment;

/**
 * 微直播：同新闻列表；ArticleFragment 对“微直播”模块不显示栏目条
 */
public class LiveFragment extends ArticleFragment {
}
