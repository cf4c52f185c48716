/*
 * Shows a start screen while two background tasks run. LoadingThread posts MSG_KEEP_LOADING every
 * 500 ms to animate the tip text. mInitThread connects to the hub, reads its devices and posts a
 * success or failure code, padding the wait so that the screen stays up for at least
 * STARTUP_MIN_TIME. SwitchHandler runs on the main looper, stops the animation and opens the next
 * screen. onDestroy nulls mLoadingThread, which makes the handler ignore any message that arrives
 * afterwards.
 */
package com.socket.scsfamily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.ISCSProtocolService;
import com.socket.scsfamily.common.protocol.RespPacket;
import com.socket.scsfamily.common.protocol.SCSProtocol;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.wifi.SetUpWiFiActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 程序启动初始化界面
 * 
 * 
 */
public class StartActivity extends Activity {
	/**
	 * These are the message codes mInitThread sends. The success code carries the parsed device
	 * list in msg.obj.
	 */
	public static final int CONNECTFAILURE_GOTOMAIN = 0;
	public static final int CONNECTSUCCESS_GOTOMAIN = 666;

	/** 程序启动的最小时间 **/
	private static final long STARTUP_MIN_TIME = 2000L;
	/** 显示等待提示 **/
	private static final int MSG_KEEP_LOADING = 111;
	/** 处理器 **/
	private SwitchHandler mHandler = new SwitchHandler(Looper.getMainLooper(),
			this);
	/** 初始化画面提示信息 **/
	private String mTips;
	/** 初始化画面文本 **/
	private TextView mTvStartTips;
	/** 初始化loadingTask **/
	private LoadingThread mLoadingThread;
	/** 启动时间 **/
	private long mStartTimeOfStartup = 0;
	/** 是否可以退出 **/
	private boolean mCanExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 绑定布局
		setContentView(R.layout.activity_start);

		// 初始化界面提示文本
		mTips = "正在初始化数据";

		// 初始化画面提示文本
		mTvStartTips = (TextView) findViewById(R.id.start_tips);

		// 得到启动画面开始时间
		mStartTimeOfStartup = System.currentTimeMillis();

		// 初始化loadingTask
		mLoadingThread = new LoadingThread();
		// 启动loading任务
		new Thread(mLoadingThread).start();

		// 执行初始化生成进程
		new Thread(mInitThread).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed on this screen, and it ends the process only while mCanExit is
		// true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCanExit) {
				this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {

		// This stops the dot animation and clears the references. The null mLoadingThread is the
		// signal SwitchHandler checks before it touches any view.
		try {
			mLoadingThread.stopTask();
			mLoadingThread = null;
			mInitThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * 初始化工作
	 */
	private Thread mInitThread = new Thread() {
		@Override
		public void run() {
			ISCSProtocolService mProtocolService = SCSProtocolService
					.getInstance();

			// Every path (connected, refused, IOException) pads the elapsed time up to
			// STARTUP_MIN_TIME. For example, if the connection finishes after 700 ms, the thread
			// sleeps 1300 ms, and if it takes 2500 ms, it does not sleep at all.
			try {
				// 尝试连接主机
				boolean IsConnectToHostResult = mProtocolService
						.connectToHost(false);
				// 如果连接主机成功
				if (IsConnectToHostResult) {
					// 执行设备控制指令
					RespPacket respPacket = mProtocolService
							.execDevicesDataCommand(new CommandOutputParam());

					// 解析得到设备
					ArrayList<HostDevices> devices = SCSProtocol
							.parseValidateHostDevices(respPacket);

					// 启动时间差
					long timeInterval = System.currentTimeMillis()
							- mStartTimeOfStartup;
					// 如果画面加载速度小于最小时间等待
					if (timeInterval < STARTUP_MIN_TIME) {
						try {
							TimeUnit.MILLISECONDS.sleep(STARTUP_MIN_TIME
									- timeInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// 初始化成功转向主界面CONNECT_SUCCESS_GOTOMAIN
					Message msg = new Message();
					// devices may be null. The handler then sends MainActivity the nodata flag
					// instead of a bundle.
					msg.what = StartActivity.CONNECTSUCCESS_GOTOMAIN;
					msg.obj = devices;
					mHandler.sendMessage(msg);

				} else {

					// 启动时间查
					long timeInterval = System.currentTimeMillis()
							- mStartTimeOfStartup;
					// The same padding applies when the hub refuses the connection, so the failure
					// screen also waits at least STARTUP_MIN_TIME.
					if (timeInterval < STARTUP_MIN_TIME) {
						try {
							TimeUnit.MILLISECONDS.sleep(STARTUP_MIN_TIME
									- timeInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// 初始化失败转向主界面CONNECTFAILURE_GOTOMAIN
					Message msg = new Message();
					msg.what = StartActivity.CONNECTFAILURE_GOTOMAIN;// 连接到主机失败转向主页
					mHandler.sendMessage(msg);
				}
			} catch (IOException e) {

				// 启动时间查
				long timeInterval = System.currentTimeMillis()
						- mStartTimeOfStartup;
				// An I/O failure is handled exactly like a refused connection.
				if (timeInterval < STARTUP_MIN_TIME) {
					try {
						TimeUnit.MILLISECONDS.sleep(STARTUP_MIN_TIME
								- timeInterval);
					} catch (InterruptedException i) {
						i.printStackTrace();
					}
				}
				// 初始化失败转向主界面CONNECTFAILURE_GOTOMAIN
				Message msg = new Message();
				msg.what = StartActivity.CONNECTFAILURE_GOTOMAIN;// 连接到主机失败转向主页
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * 处理器
	 * 
	 */
	class SwitchHandler extends Handler {

		private WeakReference<StartActivity> mWeakReference;

		SwitchHandler(Looper mLooper, StartActivity activity) {

			super(mLooper);

			mWeakReference = new WeakReference<StartActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// onDestroy nulls mLoadingThread: a message that arrives after it has no screen left.
			if (mLoadingThread == null) {
				return;
			}

			switch (msg.what) {
			case MSG_KEEP_LOADING: // 显示初始化等待画面
				// For MSG_KEEP_LOADING, obj is the tip string with one to three dots already
				// added.
				mTvStartTips.setText(msg.obj.toString());

				break;

			case CONNECTSUCCESS_GOTOMAIN: // 初始化成功转向主页

				// 停止loading任务
				mLoadingThread.stopTask();

				Intent intent = new Intent(StartActivity.this,
						MainActivity.class);

				// 设备数据
				@SuppressWarnings("unchecked")
				ArrayList<HostDevices> devices = (ArrayList<HostDevices>) msg.obj;
				// MainActivity reads "nodata" first. Only when it is false is there a "data"
				// bundle holding the list under "deviceData".
				if (devices != null) {
					intent.putExtra("nodata", false);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("deviceData", devices);
					intent.putExtra("data", bundle);
				} else {
					intent.putExtra("nodata", true);
				}

				startActivity(intent);
				finish();

				break;

			// A failure goes to WiFi setup when WiFi has never been configured. Otherwise it opens
			// MainActivity with no device data.
			case CONNECTFAILURE_GOTOMAIN: // 连接到主机失败转向主页

				// 停止loading任务
				mLoadingThread.stopTask();

				// 判断是否曾经配置过无线网络
				if (!ApplicationEx.mSCSSharedPreferences.getIsSetupWifi()) {
					Intent intent2 = new Intent(StartActivity.this,
							SetUpWiFiActivity.class);
					startActivity(intent2);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				} else {

					Toast.makeText(StartActivity.this, "主机未在线!",
							Toast.LENGTH_SHORT).show();

					Intent intent3 = new Intent(StartActivity.this,
							MainActivity.class);
					intent3.putExtra("nodata", true);

					startActivity(intent3);
					finish();
				}

				break;

			default:

				break;
			}
		}
	}

	/**
	 * 初始化等待动画
	 */
	private class LoadingThread implements Runnable {

		/**
		 * 是否结束
		 **/
		private volatile boolean stopFlag = false;

		/**
		 * 停止任务
		 */
		public void stopTask() {

			// stopFlag is volatile, so the loop thread sees the change no later than its next
			// check, at most about 500 ms away.
			this.stopFlag = true;
		}

		@Override
		public void run() {

			// count cycles 1, 2, 3, 1, …, so the tip shows one, then two, then three dots and
			// starts again.
			int count = 0;

			while (!stopFlag) {

				try {

					TimeUnit.MILLISECONDS.sleep(500);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				String showTips = mTips;

				// For example, on the fourth tick count becomes 4, resets to 1, and only one dot
				// is added.
				if (++count > 3) {
					count = 1;
				}

				for (int i = 0; i < count; i++) {
					showTips += ".";
				}

				Message msg = new Message();
				msg.obj = showTips;
				msg.what = MSG_KEEP_LOADING;

				// The flag is checked again after the sleep, so a stopTask made during the sleep
				// does not post one more tick.
				if (!stopFlag) {
					mHandler.sendMessage(msg);
				}

			}
		}
	}

}
