/*
 * Plays a video full screen from the "videopath" extra, starting at the millisecond offset in
 * "seekprogress", with the "title" extra shown in a top popup. A touch toggles the top bar and a
 * bottom control popup holding the pause button, seek bar and time text. Each showing schedules a
 * task on MyTimer's java.util.Timer that sends UPDATE to mHandler six seconds later to hide them.
 * MyTimer also sends message 100 every second to refresh the time text. Meanwhile progressUpdater
 * copies the position into the seek bar every 500 ms for as long as isPlaying stays true.
 */
package com.bradania.app.fragment.ui;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradania.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoFullPlayActivity extends FinalActivity {

	private final String TAG="main";
	private VideoView vv_video;
	private Button btn_replay;
	private Button btn_quan;
	SeekBar seekBar;
	private TextView tv_time;
	private View vv;
	/**
	 * Written on the main thread and read by the progressUpdater thread, hence volatile; setting
	 * it false ends that loop.
	 */
	private volatile boolean isPlaying;
	private int videoTime;
	private MyTimer mytimer;
	private int progress;
	private PopupWindow popControl = null;
	private PopupWindow popTop = null;
	Button btn_pause;
	/**
	 * Message code for hiding the popups; the per-second time refresh uses 100.
	 */
	private static final int UPDATE = 1;
	TimerTask task;
	ImageView left_btn;
	TextView title;
	private String titleStr;
	private static final int STARTTIMER = 5;
	private String videopath;


	private String totalTime;

	@ViewInject(id = R.id.progressBar)
	ProgressBar progressBar;

	//获取时间转换器
	private String formTime(int currentTime) {
		// The UTC zone makes the date print as elapsed time: 83000 ms gives "01:23". Hours are not
		// shown, so 3725000 ms (1 h 2 min 5 s) gives "02:05".
		Date date = new Date(currentTime);
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videofullplay);
		vv_video=(VideoView) findViewById(R.id.vv_video);
		vv=findViewById(R.id.vv);
		btn_replay=(Button) findViewById(R.id.btn_replay);
		btn_replay.setVisibility(View.GONE);
		btn_replay.setOnClickListener(click);
		progressBar.setVisibility(View.VISIBLE);
		
		progress = getIntent().getIntExtra("seekprogress", 0);
		videopath = getIntent().getStringExtra("videopath");
		titleStr = getIntent().getStringExtra("title");
		
		// Both popups are built before play runs, because play uses btn_pause and seekBar from the
		// control popup, and initPopTop reads titleStr set just above.
		initPopControl();
		initPopTop();
		mytimer = new MyTimer(mHandler);
		vv_video.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popControl != null && popControl.isShowing()
						&& popTop != null && popTop.isShowing()) {
					popControl.dismiss();
					popTop.dismiss();
				} else {
					popTop.showAsDropDown(vv);
					popControl.showAsDropDown(v, 0, -100);
					// The task of an earlier touch is cancelled, so only the latest hides them, and
					// all run on the one timer that onDestroy cancels.
					if (task != null) {
						task.cancel();
					}
					initTimer();
					mytimer.timer.schedule(task, 6000);
				}
				return false;
			}
		});

		vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				totalTime = formTime(vv_video.getDuration());
				// The seek bar's range is the duration in milliseconds, so its progress is a
				// playback position.
				seekBar.setMax(vv_video.getDuration());
				Log.i(">>>", "进度条最大进度：" + vv_video.getDuration());
				mytimer.schedule(1000);// 开始计时
			}
		});
		// 从传入的进度开始播放
		play(progress);

	}

	//popwindow control
	protected void initPopControl() {
		View customView = getLayoutInflater().inflate(
				R.layout.pop_videocontrol, null);
		popControl = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popControl.setOutsideTouchable(true);
		// 按钮的初始化
		btn_pause = (Button) customView.findViewById(R.id.btn_pause);
		btn_pause.setOnClickListener(click);

		btn_quan = (Button) customView.findViewById(R.id.btn_quan);
		btn_quan.setVisibility(View.GONE);

		seekBar = (SeekBar) customView.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(change);

		// TextView 的初始化
		tv_time = (TextView) customView.findViewById(R.id.video_time);
	}

	//popwindow menu
	protected void initPopTop() {
		View customViewTop = getLayoutInflater().inflate(
				R.layout.activity_title_common_pic, null);
		popTop = new PopupWindow(customViewTop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popTop.setHeight((int)getResources().getDimension(R.dimen.comm_top));
		popTop.setOutsideTouchable(true);

		left_btn = (ImageView) customViewTop.findViewById(R.id.left_btn);
		title = (TextView) customViewTop.findViewById(R.id.title);

		title.setText(titleStr==null?"":titleStr);
		left_btn.setOnClickListener(click);
	}

	// 视频播放
	protected void play(int msec) {
		btn_pause.setBackgroundResource(R.drawable.video_play);
		Uri uri = Uri.parse(videopath);
		// 设置视频地址
		vv_video.setVideoURI(uri);
		Log.i(TAG, "开始播放");
		vv_video.start();
		progressBar.setVisibility(View.GONE);
		vv_video.seekTo(msec);// 设置当前播放时间
		seekBar.setMax(vv_video.getDuration());// 设置当前播放总进度
		// The poll loop starts here and runs until isPlaying becomes false; replay and the error
		// handler clear isPlaying before calling play again.
		new Thread(progressUpdater).start();

		vv_video.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				btn_replay.setVisibility(View.VISIBLE);
				mytimer.cancel();
			}
		});
		vv_video.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer player, int what, int extra) {
				mytimer.cancel();
				// 非未知类型的播放错误，重新播放
				if (what != 1) {
					isPlaying = false;
					play(0);
				}
				// Returning false leaves the error to VideoView's own handling.
				return false;
			}
		});

	}

	// 定时更新进度条
	final Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			isPlaying = true;
			while (isPlaying) {
				int current = vv_video.getCurrentPosition();
				// 当前的进度设置给seekbar
				seekBar.setProgress(current);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	// 拖动实现播放进度变化控制
	SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek only applies while playing; a drag made while paused is overwritten by the
			// poll loop within 500 ms.
			int progress = seekBar.getProgress();
			if (vv_video != null && vv_video.isPlaying()) {
				// 当前的拖动的进度进行播放
				vv_video.seekTo(progress);
			}

		}
	};

	// 按钮事件
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the back button in the top popup and the replay and pause
			// buttons.
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.btn_replay:
				replay();
				break;
			case R.id.btn_pause:
				pause();
				break;
			}

		}
	};

	protected void replay() {
		btn_replay.setVisibility(View.GONE);
		// If the video is still playing it is only rewound; otherwise play(0) reloads it, after
		// isPlaying is cleared.
		if (vv_video != null && vv_video.isPlaying()) {
			vv_video.seekTo(0);
			btn_pause.setText("暂停");
		} else {
			isPlaying = false;
			play(0);
		}

	}

	private void initTimer() {
		// A fresh task is built for each showing, since a cancelled or already scheduled TimerTask
		// cannot be scheduled again.
		task = new TimerTask() {
			@Override
			public void run() {
				// 发送隐藏弹窗的消息
				mHandler.sendEmptyMessage(UPDATE);

			}
		};

	}

	// 使用handler传递出去
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the hide task six seconds after the popups appear.
			case UPDATE:
				if (popControl != null && popControl.isShowing()
						&& popTop != null && popTop.isShowing()) {
					popControl.dismiss();
					popTop.dismiss();
				}
				break;
			case 100:// 赋值
				videoTime = vv_video.getCurrentPosition();
				tv_time.setText(formTime(videoTime) + "/" + totalTime);
				break;
			default:
				break;
			}
		}
	};

	protected void pause() {
		// The button text holds the state: "继续" means playback is paused, and pressing it resumes
		// and restarts the time refresh.
		if (btn_pause.getText().toString().trim().equals("继续")) {
			// 开始播放
			btn_pause.setBackgroundResource(R.drawable.video_play);
			btn_pause.setText("暂停");
			vv_video.start();
			mytimer.schedule(1000);// 开始计时
		} else {// 暂停
			if (vv_video != null && vv_video.isPlaying()) {
				btn_pause.setBackgroundResource(R.drawable.video_pause);
				vv_video.pause();
				btn_pause.setText("继续");
				mytimer.cancel();
			}
		}

	}

	// 模拟计时器效果
	class MyTimer {
		private Handler handler;
		/**
		 * Also runs the popup hide tasks scheduled from the touch listener.
		 */
		private Timer timer;
		private MyTask mTask;

		public MyTimer(Handler handler) {
			this.handler = handler;
			timer = new Timer();
		}

		public void schedule(long period) {
			// Cancelling the previous task keeps at most one repeating task, so a second schedule
			// call does not double the refresh rate.
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			mTask = new MyTask(handler);
			// Delay 0, so the first message 100 goes out at once and then every period
			// milliseconds.
			timer.schedule(mTask, 0, period);
		}

		public void cancel() {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
		}

		/**
		 * Runs on the Timer's thread; the message is handled by mHandler, which was created on the
		 * main thread, so the views are touched there.
		 */
		class MyTask extends TimerTask {
			private Handler handler;

			public MyTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 取消计时器，并停止进度轮询
		mytimer.cancel();
		// Cancelling the Timer itself ends its thread and drops any pending popup hide task.
		mytimer.timer.cancel();
		isPlaying = false;
		// 关闭popwindow
		if (null != popControl) {
			popControl.dismiss();
		}
		if (null != popTop) {
			popTop.dismiss();
		}
		super.onDestroy();
	}

}
