/*
 * Keeps one application-wide instance and the shared state other screens read: the preferences
 * manager and a Host cached from saved preferences. onCreate sets these up, starts the push and
 * speech libraries, and only then rebuilds the host. showHostNotOnlineMsg can be called from any
 * thread because it posts to mHandler, which shows the toast on the main thread.
 */
package com.socket.scsfamily;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.SpeechUtility;
import com.socket.scsfamily.common.entity.Host;
import com.socket.scsfamily.common.local.SCSSharedPreferencesManager;

public class ApplicationEx extends Application {

	/** 主机SSID **/
	public static final String HOST_SSID = "SKT_Micro_Host";

	// application上下文实例
	private static ApplicationEx instance;
	// Host
	public static Host host;
	// SharedPreferences管理器
	public static SCSSharedPreferencesManager mSCSSharedPreferences;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1: // 主机不在线
				// msg.obj is whatever showHostNotOnlineMsg passed, which is this same static host,
				// so the assignment keeps the reference unchanged.
				host = (Host) msg.obj;

				Toast.makeText(ApplicationEx.this, "主机不在线!", Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns null until onCreate has run.
	 */
	public static ApplicationEx getInstance() {

		return instance;
	}

	public void showHostNotOnlineMsg() {

		mHandler.obtainMessage(1, host).sendToTarget();
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Set first so that anything later in onCreate that calls getInstance gets this object.
		instance = this;

		mSCSSharedPreferences = SCSSharedPreferencesManager.getInstance(ApplicationEx.this);

		// 初始化极光推送
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(ApplicationEx.this); // 初始化极光推送

		// 初始化语音识别
		SpeechUtility.createUtility(ApplicationEx.this, "appid=YOUR_APP_ID");

		// 缓存SK-T-Micro
		host = new Host();
		// These values come from preferences, so uid and password can be null and the domain port
		// 0 until the hub has been configured.
		host.setUid(mSCSSharedPreferences.getHostUid());
		host.setPassword(mSCSSharedPreferences.getHostPassword());
		host.setDomainPort(mSCSSharedPreferences.getDoMainPort());

	}

}
