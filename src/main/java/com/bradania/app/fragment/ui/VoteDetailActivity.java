/*
 * Displays one vote fetched from the vote API and lets a logged-in user cast a ballot for one
 * option. onStart fetches the vote through getVoteDetail, whose success callback stores the
 * response in voVote and voteList and calls initData to fill the title, the HTML body, the total
 * and the options list. A tap on the vote button reaches sendVote(View), which picks the option at
 * the shared HandApplication.voteId index and posts it through sendVote(String). After a
 * successful ballot, or the server's user_openid error, showNum becomes true and the detail is
 * fetched again, so the list is rebuilt with counts shown and the button hidden.
 */
package com.bradania.app.fragment.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.CommError;
import com.bradania.app.fragment.bean.VoteDetailDao;
import com.bradania.app.fragment.ui.adapter.VoteResultAdapter;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.WarnUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class VoteDetailActivity extends FinalActivity {

	@ViewInject(id = R.id.content_lay)
    RelativeLayout contentLay;

    @ViewInject(id = R.id.progress_wait)
    ProgressBar waitLay;

    @ViewInject(id = R.id.list_view)
    ListView listView;

    @ViewInject(id = R.id.txtTitle)
    TextView txtTitle;

    @ViewInject(id = R.id.txttime)
    TextView txttime;

    @ViewInject(id = R.id.txtNum)
    TextView txtNum;

    @ViewInject(id = R.id.txtcontent)
    WebView txtWebView;

    @ViewInject(id = R.id.btn_vote, click = "sendVote")
    Button btn_vote;

    private VoteResultAdapter voteAdapter;

    private Gson gson;

    private String  voteId;

    private CommError commError;

    /**
     * Options currently shown; getVoteDetail replaces its contents only when a response carries at
     * least one item, and the adapter is built on this same list.
     */
    private List<VoteDetailDao.Items> voteList = new ArrayList<>();

    private VoteDetailDao voVote;

    /**
     * Screen width minus 50 px; initData passes a further 10 px less to the adapter, so a 1080 px
     * screen gives 1030 here and 1020 to the adapter.
     */
    private int mScreenWidth;

    private Dialog mProgressDialog;

    String optionId;

    private Boolean isVote = false;

    /**
     * Passed to the adapter and used by initData to hide the vote button; it starts false and only
     * turns true in the vote response handler before the detail is reloaded.
     */
    private Boolean showNum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, and the custom
        // title layout must be set before initTitleBar looks up its views.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.fragment_vote_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_common);

        initTitleBar();
        // A newly opened vote starts with its first option picked, not an earlier screen's pick.
        HandApplication.voteId = 0;

        if(getIntent()==null){
            WarnUtils.toast(this, "暂无数据");
        }else{
            voteId = getIntent().getExtras().getString("voteId");
            mScreenWidth = getWindowManager().getDefaultDisplay().getWidth() - 50;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        gson = new Gson();

        // Runs on every start, so coming back from LoginActivity or another screen reloads the
        // vote.
        getVoteDetail();

    }


    /**
     * Each call builds a new client and issues a GET with the app token header and the vote key;
     * all view updates happen in the callbacks below.
     */
    private void getVoteDetail() {

        FinalHttp fh = new FinalHttp();
        fh.addHeader("TOKEN", Const.APPTOKEN);
        fh.get(HandApplication.appConfigDao.getApi_root() + "/plugin/vote-api/content" + "?key=" + voteId
                , new AjaxCallBack<Object>() {
                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        waitLay.setVisibility(View.GONE);
                        contentLay.setVisibility(View.VISIBLE);
                        try {

                            voVote = gson.fromJson(t.toString(), VoteDetailDao.class);
                            // An empty or missing item list leaves the previous options and texts
                            // in place, though the content area is still made visible.
                            if ( voVote != null && voVote.getItems() != null && voVote.getItems().size() > 0) {

                                voteList.clear();
                                voteList.addAll(voVote.getItems());

                                initData();

                            }

                        } catch (Exception e) {
                            // Any exception while parsing or filling the views, including one
                            // thrown inside initData, ends here as a toast.
                            WarnUtils.toast(VoteDetailActivity.this, "数据获取解析异常,请稍后进入!");
                        }


                    }

                    @Override
                    public void onStart() {
                        // While the request runs, the spinner replaces the content area; both
                        // success and failure swap them back.
                        waitLay.setVisibility(View.VISIBLE);
                        contentLay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        waitLay.setVisibility(View.GONE);
                        contentLay.setVisibility(View.VISIBLE);
                        WarnUtils.toast(VoteDetailActivity.this, "数据获取异常,请稍后进入" + strMsg);
                    }
                });
    }

    /**
     * Needs voVote to be set; called only from the success callback after voteList has been
     * refilled.
     */
    private void initData() {

        txtTitle.setText(voVote.getTitle());

        txtWebView.getSettings().setSupportZoom(true);
        txtWebView.getSettings().setJavaScriptEnabled(true);
        txtWebView.getSettings().setLoadWithOverviewMode(true);
        txtWebView.getSettings().setUseWideViewPort(true);

        txtWebView.loadDataWithBaseURL("about:blank",
                wrapHtml(voVote.getContent()), "text/html",
                "utf-8", null);

        // The displayed total is the sum of each option's count, so counts 3, 5 and 2 show
        // 参与人数：10.
        int countSum = 0;
        if (voVote.getItems() != null && voVote.getItems().size() > 0) {
            for (int i = 0; i < voVote.getItems().size(); i++) {
                countSum += voVote.getItems().get(i).getCount();
            }
        }

        txtNum.setText("参与人数：" + countSum);
        txttime.setText(voVote.getCreatetime());

        // The adapter is created anew on each load with the current total and showNum, so
        // reloading after a vote rebuilds the rows rather than updating the old adapter.
        voteAdapter = new VoteResultAdapter(VoteDetailActivity.this, voteList, mScreenWidth - 10, countSum, showNum);
        listView.setAdapter(voteAdapter);
        // Must follow setAdapter, because the height routine reads the adapter back from the list
        // view.
        setListViewHeightBasedOnChildren(listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (showNum) {
            btn_vote.setVisibility(View.GONE);
        } else {
            btn_vote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the vote button through the click attribute of its ViewInject annotation.
     */
    public void sendVote(View v){

        if (HandApplication.user == null) {
            Intent intent = new Intent().setClass(VoteDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {

            // The chosen option is taken by index from the shared HandApplication.voteId, which
            // onCreate resets to 0 when the screen opens.
            String optionId = voVote.getItems().get(HandApplication.voteId).getItemkey();
            if (optionId != null) {
                sendVote(optionId);
            }
        }
    }

    private void sendVote(String optionId) {
        // A ballot is sent only for a user with a non-empty openid; otherwise the user is told to
        // log in and sent to LoginActivity.
        if (HandApplication.user!=null && HandApplication.user.getOpenid() != null && !"".equals(HandApplication.user.getOpenid())) {
            FinalHttp fh = new FinalHttp();
            fh.addHeader("TOKEN", Const.APPTOKEN);
            fh.get(HandApplication.appConfigDao.getApi_root() + "/plugin/vote-api/post"
                    + "?key=" + voteId
                    + "&itemkey=" + optionId
                    + "&user_openid=" + HandApplication.user.getOpenid()
                    , new AjaxCallBack<Object>() {
                        @Override
                        public void onLoading(long count, long current) {
                            super.onLoading(count, current);
                        }

                        @Override
                        public void onSuccess(Object t) {

                            try {

                                commError = gson.fromJson(t.toString(), CommError.class);
                                if (commError != null) {

                                    // State 0 is a rejection: a platform error message wins over a
                                    // user_openid error, and either falls back to the general
                                    // message or a default text.
                                    if (commError.getState() == 0) {
                                        if (commError.getErrors() != null) {
                                            if (commError.getErrors().getPlatform() != null && commError.getErrors().getPlatform()[0] != null) {

                                                WarnUtils.toast(VoteDetailActivity.this, commError.getErrors().getPlatform()[0]);

                                            } else if (commError.getErrors().getUser_openid() != null && commError.getErrors().getUser_openid()[0] != null) {

                                                WarnUtils.toast(VoteDetailActivity.this, commError.getErrors().getUser_openid()[0]);

                                                // For a user_openid error the screen switches to the
                                                // results view just as after a successful ballot.
                                                showNum = true;

                                                getVoteDetail();
                                            } else {

                                                WarnUtils.toast(VoteDetailActivity.this, commError.getMessage() == null ? "数据异常,提交失败!" : commError.getMessage());
                                            }

                                        } else {

                                            WarnUtils.toast(VoteDetailActivity.this, commError.getMessage() == null ? "数据异常,提交失败!" : commError.getMessage());
                                        }

                                    } else if (commError.getState() == 1) {

                                        WarnUtils.toast(VoteDetailActivity.this, commError.getMessage() == null ? "投票成功!" : commError.getMessage());
                                        showNum = true;

                                        getVoteDetail();
                                    }

                                } else {
                                    WarnUtils.toast(VoteDetailActivity.this, "数据获取解析异常,请稍后进入!");
                                }

                            } catch (Exception e) {
                                WarnUtils.toast(VoteDetailActivity.this, "数据获取解析异常,请稍后进入!");
                            }
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            WarnUtils.toast(VoteDetailActivity.this, "数据获取异常,请稍后进入" + strMsg);

                        }
                    });
        } else {
            WarnUtils.toast(this, "请先登录!");
            ActivityUtils.to(VoteDetailActivity.this, LoginActivity.class);
        }
    }

    /**
     * Builds a cancelable dialog whose cancellation closes the whole activity instead of only
     * dismissing itself.
     */
    private void showDialog() {
        mProgressDialog = new Dialog(VoteDetailActivity.this, R.style.theme_dialog_alert);
        mProgressDialog.setContentView(R.layout.activity_baoliao_dialog);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VoteDetailActivity.this.finish();
            }
        });

        mProgressDialog.show();
    }

    /**
     * Reads views from the custom title layout set in onCreate, so it only works after
     * setFeatureInt; the back arrow finishes the activity and the right button is hidden but still
     * takes space.
     */
    private void initTitleBar() {
        ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText("投票");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteDetailActivity.this.finish();
            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes the list to show every row at once, measuring each row with unspecified constraints;
     * three 120 px rows with a 2 px divider give 3*120 + 2*2 = 364 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {

        // Overwrites the voteAdapter field with whatever adapter the given list view holds and
        // does nothing when it has none.
        voteAdapter = (VoteResultAdapter) listView.getAdapter();
        if (voteAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < voteAdapter.getCount(); i++) {
            View listItem = voteAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (voteAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**
     * Turns the vote body into a full HTML page with a fixed viewport and text styles for the web
     * view.
     */
    public String wrapHtml(String content) {
        if (HandApplication.isOpenImg == 1 && content != null) {
            // With the image switch set to 1, only self-closing image tags that end in /> are
            // removed; tags closed with a plain > stay.
            content = content.replaceAll("<img[^>]*/>", "");
        }

        if (content != null) {
            // Preformatted blocks become paragraphs so they pick up the paragraph font and line
            // height below and wrap instead of running off the screen.
            content = content.replaceAll("<pre>", "<p>").replaceAll("</pre>", "</p>");
        }
        final StringBuilder builder = new StringBuilder();

        builder.append("<!DOCTYPE html><html><head><title></title>");

        builder.append("<meta name=\"viewport\" content=\"initial-scale=1.0, maximum-scale=1.0,width=device-width,user-scalable=no\">");
        builder.append("<style>");
        builder.append("p{font-size:16px;color:#555;line-height:28px;}");
        // Images are centered and capped at the page width, which matters because the web view
        // uses a wide viewport.
        builder.append(" img{display:block;margin: 0 auto;max-width: 100%;}");

        builder.append("</style>");

        builder.append("</head>");

        builder.append("<body><div id=\"app_content\" >");
        // A null body yields an empty content div rather than the text null.
        builder.append(content == null ? "" : content);
        builder.append("</div></body></html>");

        return builder.toString();
    }

    /**
     * Hands the parsed URI to any app that handles ACTION_VIEW, such as a browser for a web
     * address.
     */
    public void openHtml(String path) {
        Uri uri = Uri.parse(path);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
