/*
 * Shows one activity's sign-up page. onCreate builds the content and post endpoints from the
 * configured API root and reads the activity key from the launching intent. Each onStart then
 * fetches the activity JSON with the token header. On a successful parse, the title bar, the
 * fields and the WebView are filled and the sign-up button is wired, in that order. The button
 * posts the user's openid, the key and the note text, and the reply updates the participant count.
 * The parsed content stays in voGlobal, which the title bar, the click handlers and the comment
 * screen read later.
 */
package com.bradania.app.fragment.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradania.app.BaseDetailActivity;
import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.ArticleContentDao;
import com.bradania.app.fragment.bean.CommError;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.LightnessControl;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.TimeUtil;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.RoundProgressBar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint({ "ResourceAsColor" })
public class RegDetailActivity extends BaseDetailActivity
{

    // Made visible only once the WebView reports progress 100.
    @ViewInject(id = R.id.content_lay)
    RelativeLayout contentLay;
    @ViewInject(id = R.id.txtTitle)
    TextView txtTitle;
    // Shown when the content request starts, then driven by WebView load progress and hidden at
    // 100.
    @ViewInject(id = R.id.roundProgressBar)
    RoundProgressBar roundProgressBar;
    @ViewInject(id = R.id.txtCount)
    TextView txtCount;
    @ViewInject(id = R.id.txtAuthor)
    TextView txtAuthor;
    @ViewInject(id = R.id.txtTime)
    TextView txtTime;
    // A WebView that renders the activity's HTML body, despite the text-style name.
    @ViewInject(id = R.id.txtContent)
    WebView txtContent;

    // Prefilled from the logged-in user's details; its text becomes the note field of the sign-up
    // post.
    @ViewInject(id = R.id.edtNote)
    EditText edtNote;
    @ViewInject(id = R.id.btnOK)
    Button btnOK;

    // Null until a content fetch parses; the title bar, the listener and showComment all read it,
    // so they are set up only after a successful parse.
    private ArticleContentDao voGlobal;
    private String urlPost;
    private String urlContent;
    private String activityId;

    private Gson gson;

    private Dialog mProgressDialog;

    // Holds the most recent sign-up reply.
    private CommError signUpReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.fragment_reg_detail);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_common);
        LightnessControl.SetLightness(this, SharePreferenceUtil.getLightness());

        // Both endpoints are the API root plus a fixed path; the content endpoint gets the key
        // appended as a query parameter in getRegContent.
        urlContent = HandApplication.appConfigDao.getApi_root() + "/plugin/activity-api/content";
        urlPost = HandApplication.appConfigDao.getApi_root() + "/plugin/activity-api/post";

        // With no intent, activityId stays null, and string concatenation in getRegContent then
        // sends the text null as the key.
        if (this.getIntent() == null) {
            Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
        }
        else {
            activityId = this.getIntent().getExtras().getString("activityId");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh Gson is made on each start; both request callbacks use it.
        gson = new Gson();
        // Runs on every onStart, so coming back to the screen re-fetches the content and re-runs
        // the whole setup.
        getRegContent();
    }

    private void getRegContent() {
        FinalHttp fh = new FinalHttp();
        fh.addHeader("TOKEN", Const.APPTOKEN);// 添加token
        fh.get(urlContent + "?key=" + activityId, new AjaxCallBack<Object>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            // The whole body is parsed as ArticleContentDao; any exception thrown here or in the
            // three setup calls is caught and shown as a toast with its text.
            public void onSuccess(Object t) {
                try {
                    voGlobal = gson.fromJson(t.toString(), ArticleContentDao.class);
                    if (voGlobal != null) {
                        initTitleBar();
                        initData();
                        setListener();
                    }
                } catch (Exception e) {
                    WarnUtils.toast(RegDetailActivity.this, "数据获取解析异常,请稍后进入!" + e.toString());
                }
            }

            // The spinner appears as the request begins, and initWebView's progress callback later
            // hides it.
            public void onStart() {
                roundProgressBar.setVisibility(View.VISIBLE);
            };

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                WarnUtils.toast(RegDetailActivity.this, strMsg + "" + errorNo);
            }
        });
    }

    private void initData() {
        this.initWebView();
        txtTitle.setText(voGlobal.getTitle());
        txtCount.setText("参与人数："+voGlobal.getCount());
        // Falls back to the app name when the source is null.
        txtAuthor
        .setText((voGlobal.getSource() == null ? this.getResources().getString(R.string.app_name) : voGlobal.getSource()) + " " + voGlobal.getCreatetime());
        txtContent.loadDataWithBaseURL(null, wrapHtml(voGlobal.getContent()), "text/html", "utf-8", null);
        txtTime.setText("报名时间："+TimeUtil.getContentTime2(voGlobal.getStarttime()) +" ~ "+ TimeUtil.getContentTime2(voGlobal.getEndtime()));
        // A null user field is concatenated as the text null.
        edtNote.setText("昵称:" + HandApplication.user.getLikename() + "\n\n手机号:" + HandApplication.user.getMobile() + "\n\n邮箱:"
                + HandApplication.user.getEmail() + "\n");
        // The start and end times are multiplied by 1000 before being compared with the
        // millisecond clock, so they are treated as seconds; for example, start 1,700,000 becomes
        // 1,700,000,000 ms. Before the start the button is hidden, after the end it is disabled
        // and grey, and in between it is left as laid out.
        long currentTime = System.currentTimeMillis();
        long start = voGlobal.getStarttime(); 
        long end = voGlobal.getEndtime(); 
        if(currentTime<start*1000){
            btnOK.setVisibility(View.GONE);
        }else if(currentTime>end*1000){
            btnOK.setText("该活动已结束");
            btnOK.setEnabled(false);
            btnOK.setBackgroundResource(R.color.dark_gray);
        }
    }

    @SuppressLint({ "ResourceAsColor", "SetJavaScriptEnabled" })
    private void initWebView() {
        txtContent.getSettings().setSupportZoom(true);
        txtContent.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with the wide viewport scales the page to fit the view width.
        txtContent.getSettings().setLoadWithOverviewMode(true);
        txtContent.getSettings().setUseWideViewPort(true);
        txtContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                roundProgressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; only completion swaps the spinner for the content
                // layout.
                if (newProgress == 100) {
                    roundProgressBar.setVisibility(View.GONE);
                    contentLay.setVisibility(View.VISIBLE);
                }
            }
        });
        txtContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void setListener() {
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //0未参与，1已参与
                if (voGlobal.getIscomplete() == 0) {
                    RegDetailActivity.this.sendBao();
                }
                else {
                    WarnUtils.toast(RegDetailActivity.this, "您已经参加过报名了,无需再次报名!");
                }
            }

        });
    }

    private void showDialog() {
        mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
        mProgressDialog.setContentView(R.layout.activity_baoliao_dialog);
        // Cancelling the dialog, for example with back, finishes the whole activity rather than
        // just closing the dialog.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RegDetailActivity.this.finish();
            }
        });
        mProgressDialog.show();
    }

    private void sendBao() {
        // The note is prefilled, so it is empty only if the user clears it.
        if (StringUtil.isEmpty(edtNote.getText().toString())) {
            WarnUtils.toast(this, "报名备注不可为空!");
            edtNote.requestFocus();
        }
        else {
            FinalHttp fh = new FinalHttp();
            fh.addHeader("TOKEN", Const.APPTOKEN);// 添加token
            AjaxParams params = new AjaxParams();
            // Sends three form fields: the user's openid, the activity key and the note text.
            params.put("user_openid", HandApplication.user.getOpenid());
            params.put("info_key", activityId);
            params.put("note", edtNote.getText().toString());
            fh.post(urlPost, params, new AjaxCallBack<Object>() {
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                public void onSuccess(Object t) {
                    Log.e("regString", t.toString());
                    try {
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // throws.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        signUpReply = gson.fromJson(t.toString(), CommError.class);
                        if (signUpReply != null) {
                            // A state of 0 with a non-empty info_key error list shows the first
                            // entry; for example, errors ["a","b"] toast "a". Every other reply
                            // shows the reply's message.
                            if (signUpReply.getState() == 0 && signUpReply.getErrors() != null && signUpReply.getErrors().getInfo_key() != null && signUpReply.getErrors().getInfo_key().length!=0) {
                                String meg = signUpReply.getErrors().getInfo_key()[0];
                                WarnUtils.toast(RegDetailActivity.this, meg);
                            }
                            else {
                                WarnUtils.toast(RegDetailActivity.this, signUpReply.getMessage());
                            }
                            // State 1 counts as success. The count shown is the fetched count plus
                            // one, and voGlobal's count is not changed.
                            if (signUpReply.getState() == 1) {
                                txtCount.setText("参与人数："+(voGlobal.getCount()+1));
                            }
                        }
                    } catch (Exception e) {
                        WarnUtils.toast(RegDetailActivity.this, "数据获取解析异常,请稍后进入!" + e.toString());
                    }
                }

                public void onStart() {
                    // The progress dialog opens when the post starts, and both result callbacks
                    // dismiss it.
                    showDialog();
                };

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    WarnUtils.toast(RegDetailActivity.this, strMsg + "" + errorNo);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void initTitleBar() {
        ImageView leftButton = (ImageView) this.findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegDetailActivity.this.finish();
            }
        });
        TextView title = ((TextView) this.findViewById(R.id.title));
        title.setText("活动详情");
        TextView txt_comment = ((TextView) this.findViewById(R.id.txt_comment));
        ImageView rightButton = ((ImageView) this.findViewById(R.id.right_btn));
        rightButton.setBackgroundResource(R.drawable.right_msg2);
        // The comment button shows only when allow_comment is exactly "1"; otherwise both
        // title-bar items are hidden.
        if (voGlobal.getAllow_comment() != null && voGlobal.getAllow_comment().equals("1")) {
            txt_comment.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        }
        else {
            rightButton.setVisibility(View.INVISIBLE);
            txt_comment.setVisibility(View.INVISIBLE);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComment();
            }
        });

    }

    @Override
    public void showComment() {
        // The base behaviour runs first. CommentActivity then receives the type "activity" and the
        // content key.
        super.showComment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "activity");
        bundle.putString("id", voGlobal.getKey());
        ActivityUtils.to(this, CommentActivity.class, bundle);
    }
}
