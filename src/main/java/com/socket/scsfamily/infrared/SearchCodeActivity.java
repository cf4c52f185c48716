/*
 * Steps through the infrared code groups of one brand row for the two remote types this screen
 * handles: 16384, built as a set-top box device, and 49152, built as an air conditioner device.
 * Each group is sent to the host so the user can try it, and the chosen group's key codes are then
 * passed on. onCreate reads the type, row, name and device from the Intent, builds the IR object
 * and sends the first group. The buttons, the spinner and the auto-step Runnable then post
 * messages to MyHandler: 0 for next, 2 for previous and 1 for resend. MyHandler moves the
 * position, searches the code and starts a NewInfraredCommandTask. Submit broadcasts the chosen
 * group's key codes and closes the screen 200 ms later.
 */
package com.socket.scsfamily.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.R;
import com.socket.scsfamily.common.entity.Host;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.ISCSProtocolService;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.infrared.entity.AirConditionerConfig;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.linksetting.ETDevice;
import com.socket.scsfamily.linksetting.ETDeviceAIR;
import com.socket.scsfamily.linksetting.ETDeviceSTB;
import com.socket.scsfamily.linksetting.ETKey;

import et.song.jni.ir.ETIR;
import et.song.remote.face.IR;
import et.song.remote.instance.AIR;
import et.song.tool.ETTool;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchCodeActivity extends Activity implements View.OnClickListener {

	private Button lastBtn;
	private Button nextBtn;
	private Button againBtn;
	private Button sureBtn;
	private Button autoBtn;
	//自动控制按钮
	private byte[] keyValue = null;
	private TextView mTextCount = null;
	private MyHandler mHandler;
	private int mType;
	/**
	 * Key searched for each group; it stays 0 for any type other than 16384 or 49152, and then
	 * message 1 sends nothing.
	 */
	private int mKey = 0;
	/**
	 * Brand row index from the Intent, passed unchanged to GetBrandCount, Search and the device
	 * constructors.
	 */
	private int mRow;
	/**
	 * Number of code groups in the row; it bounds mCount for next, previous and the spinner.
	 */
	private int mTotal = 0;
	/**
	 * One-based position shown to the user; it moves in step with mIndex, so mIndex is always
	 * mCount - 1 (group 3 is index 2).
	 */
	private int mCount = 1;
	private int mIndex = 0;
	private IR mIR = null;
	private int devID = 0;
	private String name;
	/**
	 * Passed as the first argument of execNewInfraredCommand for devices that are not air
	 * conditioners; it is only ever 0.
	 */
	private int keyvaluefaule = 0;
	protected ISCSProtocolService mProtocolService = SCSProtocolService.getInstance();
	
	private Spinner spinnerlist;


	private InfraredDevice mInfraredDevice;

	/**
     * 红外遥控类型
     */
	private static final String STRINGTYPE = "type";
	private static final String STRINGINDEX = "index";
	private static final String STRINGDEVICEID = "devID";
	private static final String STRINGNAME = "name";
	private static final String STRINGDEVICE = "device";
	/**
	 * Label the auto button shows while idle; STRINGSTOP is shown while auto-stepping runs.
	 */
	private static final String STRINGAUTO = "\u81ea\u52a8";
	private static final String STRINGSTOP = "\u505c\u6b62";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_code);
		// Created before any click or spinner callback can post to it, and before the first
		// message 1 further down.
		mHandler = new MyHandler(this);

		Intent intent = getIntent();

		Bundle b = intent.getExtras();
		mType = b.getInt(STRINGTYPE);
		mRow = b.getInt(STRINGINDEX);
		devID = b.getInt(STRINGDEVICEID);
		name = b.getString(STRINGNAME);
		mInfraredDevice = (InfraredDevice) b.getParcelable(STRINGDEVICE);

		mTextCount = (TextView) findViewById(R.id.num_tv);
		lastBtn = (Button) findViewById(R.id.last_btn);
		nextBtn = (Button) findViewById(R.id.next_btn);
		againBtn = (Button) findViewById(R.id.again_btn);
		sureBtn = (Button) findViewById(R.id.submit_btn);
		autoBtn = (Button) findViewById(R.id.auto_btn);

		lastBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		againBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		autoBtn.setOnClickListener(this);

		mIR = ETIR.Builder(mType);

		// Picks the key that Search uses for each group: 16385 for type 16384 and 49153 for type
		// 49152.
		switch (mType) 
		{
			//依据红外遥控的种类（智能机顶盒及空调）给出搜索用的按键值
		case 16384:
			mKey = 16385;
			keyvaluefaule = 0;
			break;
		case 49152:
			mKey = 49153;
			break;
		default:
			break;
		}

		try 
		{
			if (mIR != null) 
			{
				// If the IR object is null or this call throws, mTotal stays 0, the spinner lists
				// only its placeholder and the label is not set here.
				mTotal = mIR.GetBrandCount(mRow);
				mTextCount.setText(String.format("%1$s(%2$s/%3$s)", name, mCount, mTotal));

			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// Sends the code of group 1 (mIndex 0) as soon as the screen opens.
		mHandler.sendEmptyMessage(1);
		
		// Entry 0 is a placeholder, so spinner position n stands for group n; for example, mTotal
		// 3 gives four entries.
		List<String> groupNumbers = new ArrayList<String>();
		groupNumbers.add("选择组号");
		for(int i=1;i<mTotal+1;i++){
			groupNumbers.add(String.valueOf(i));
		}
		
		spinnerlist = (Spinner)findViewById(R.id.choice_list);
		ArrayAdapter<String>adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,groupNumbers);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerlist.setAdapter(adapter);
		
		spinnerlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				int listnum = spinnerlist.getSelectedItemPosition();
				// Position 0 is the placeholder and is ignored, including the callback fired by
				// the reset below.
				if(listnum!=0){
					mCount=listnum;
					mIndex=listnum-1;
					mTextCount.setText(String.format("%1$s(%2$s/%3$s)", name, mCount, mTotal));
					mHandler.sendEmptyMessage(1);
					// Resetting to the placeholder means picking the same group number again still
					// fires onItemSelected, because a Spinner does not report reselecting the
					// current item.
					spinnerlist.setSelection(0);/*select first item*/
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		

	}

	/**
	 * Static and holding the activity only weakly, so queued messages do not keep a closed
	 * activity alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<SearchCodeActivity> wf;

		MyHandler(SearchCodeActivity pc) {
			wf = new WeakReference<SearchCodeActivity>(pc);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchCodeActivity pc = wf.get();
			switch (msg.what) {
			// Next stops at the last group, so with mTotal 5 and mCount 5 it stays at 5 and
			// resends group 5.
			case 0:// 下一个
				try {
					if (pc.mCount != pc.mTotal) {
						pc.mCount++;
						pc.mIndex++;
					}
					pc.mTextCount.setText(String.format(
							"%1$s(%2$s/%3$s)", pc.name, pc.mCount, pc.mTotal));
					sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					// Searches the current group's code into keyValue before the task is created,
					// because the task copies keyValue when it is constructed.
					if (pc.mKey != 0) {
						pc.keyValue = pc.mIR.Search(pc.mRow, pc.mIndex,pc.mKey);

						// For the air conditioner key, if the AIR state reports power 0 after the
						// search, it searches once more to get the code again.
						if (pc.mKey == 49153) {
							AIR air = (AIR) pc.mIR;
							if (air.GetPower() == 0) 
							{
								Log.i("Air Power", "Close");
								/* Power is 0 (Close): search the code again. */
								pc.keyValue = pc.mIR.Search(pc.mRow,pc.mIndex, pc.mKey);
							}

						}
						// 下发数据
						pc.new NewInfraredCommandTask(ApplicationEx.host,false,null,0).execute(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Previous stops at group 1, so it never makes mIndex negative.
			case 2:
				try {
					if (pc.mCount != 1) {
						pc.mCount--;
						pc.mIndex--;
					}
					pc.mTextCount.setText(String.format(
							"%1$s(%2$s/%3$s)", pc.name, pc.mCount, pc.mTotal));

					sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Any message closes the screen by way of onBackPressed; it runs on the main looper so the
	 * close happens on the UI thread.
	 */
	class SwitchHandler extends Handler {

		private WeakReference<SearchCodeActivity> mWeakReference;

		public SwitchHandler(Looper mLooper, SearchCodeActivity activity) {
			super(mLooper);
			this.mWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 直接退出当前Activity
			SearchCodeActivity.this.onBackPressed();
		}

	}

	/**
	 * Used only by submit, whose delay of 200 ms gives the broadcast and the save task a head
	 * start before the screen closes.
	 */
	private SwitchHandler mCloseHandler = new SwitchHandler(
			Looper.getMainLooper(), this);
	/**
	 * 0 while idle and 1 while auto-stepping; submit and the auto button both read it.
	 */
	private int autokey = 0;


	@Override
	public void onClick(View view) {
		switch (view.getId()) 
		{
		case R.id.last_btn:
			mHandler.sendEmptyMessage(2);
			break;
		case R.id.next_btn:
			mHandler.sendEmptyMessage(0);
			break;
		case R.id.again_btn:
			mHandler.sendEmptyMessage(1);
			break;
		// Toggles auto-stepping: the first step fires after 1 s, and task then reposts itself
		// every 2 s until removed.
		case R.id.auto_btn:
			//实现自动
			if (autokey == 0) 
			{
				autoBtn.setText(STRINGSTOP);
				mHandler.postDelayed(task, 1000);
				autokey = 1;
			}
			else if (autokey == 1) 
			{
				autoBtn.setText(STRINGAUTO);
				mHandler.removeCallbacks(task);
				autokey = 0;
			}
			break;

		case R.id.submit_btn:

			// Stops auto-stepping first, so no further group is sent while the chosen one is
			// saved.
			if (autokey == 1) 
			{
				autoBtn.setText(STRINGAUTO);
				mHandler.removeCallbacks(task);
				autokey = 0;
			}
			// Builds the device from the current row and group index, so the key list belongs to
			// the group on screen.
			ETDevice device = null;
			switch (mType) 
			{
			case 16384:

				device = new ETDeviceSTB(mRow, mIndex);
				device.SetType(16384);

				getResources().getStringArray(R.array.new_zhineng_set_top_box);
				device.SetRes(2);
				break;
			case 49152:

				device = new ETDeviceAIR(mRow, mIndex);
				device.SetType(49152);

				getResources().getStringArray(R.array.new_air_conditioners_keys);
				device.SetRes(7);
				break;
			default:
				break;
			}

			List<ETKey> keys = device.getKeyList();
			
			
			// One hex string per key, in key-list order; an entry whose conversion throws stays
			// null.
			String[] saveList = new String[keys.size()];
			for(int i=0; i<keys.size();i++){
				try {
					ETKey key = keys.get(i);
					String keyCode = ETTool.BytesToHexString(key.GetValue());
					saveList[i] = keyCode;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// For air conditioners the current keyValue is also sent as a save command, with save
			// flag 1 and a non-null key code.
			if (mType == 49152) {
				new NewInfraredCommandTask(ApplicationEx.host, false, "air", 1)
						.execute(1000);
			}
			// 发送广播
			Intent intent = new Intent("android.intent.action.CART_BROADCAST");
			intent.putExtra("name", name);

			// The array goes under "airCodes" or "tvCodes" according to the InfraredDevice type,
			// not according to mType.
			if (mInfraredDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER) 
			{
				intent.putExtra("airCodes", saveList);
			} 
			else 
			{
				intent.putExtra("tvCodes", saveList);
			}
			
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			mCloseHandler.sendEmptyMessageDelayed(1, 200);

			break;
		}
	}

	/**
	 * Each run posts a next step (message 0), so auto mode stops advancing at the last group but
	 * keeps resending it.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			mHandler.postDelayed(this, 2000);
		}
	};

	@Override
	protected void onDestroy() {
		// Auto stepping ends with the screen, so no code is sent once it is left.
		mHandler.removeCallbacks(task);
		super.onDestroy();
	}

	/**
	 * Sends keyValue to the host in the background. It takes the keyValue field when the task is
	 * created, so a later step cannot change the code a queued task sends.
	 */
	protected class NewInfraredCommandTask extends AsyncTask<Integer, Integer, Boolean> 
	{
		private Host host;
		private boolean isSilent;
		private CommandOutputParam outputParam;
		private String newkeyCode;
		private int booleansave;
		private int booleanseacher;
		private byte[] code = keyValue;

		NewInfraredCommandTask(Host host, boolean silent, String keyCode, int save)
		{
			this.host = host;
			this.isSilent = silent;
			this.newkeyCode=keyCode;
			this.booleansave = save;
			this.outputParam = new CommandOutputParam();
		}

		@Override
		protected void onPreExecute() 
		{
			this.outputParam.setConnectionType(-1);
		}

		@Override
		protected Boolean doInBackground(Integer... times)
		{
			// Stays false for the air-conditioner path and whenever an IOException is thrown; only
			// the other path sets it true.
			Boolean result = Boolean.valueOf(false);
			// The 1000 passed to execute is not read; only the array being non-null matters.
			if (times == null) 
			{
				return result;
			}
			AirConditionerConfig airConditionerConfig = ApplicationEx.mSCSSharedPreferences.getAirConditionerConfig();
			// Ties the stored air conditioner configuration to this device before it is passed to
			// the command.
			airConditionerConfig.setDeviceID(mInfraredDevice.getDeviceID());
			// A key code, given only by submit's save task, marks the command with 1; the ordinary
			// test sends use 2.
			if (this.newkeyCode!=null) 
			{
				booleanseacher = 1;
			}
			else
			{
				booleanseacher=2;
			}
			String keyCodestring = null;
			try 
			{
				keyCodestring = ETTool.BytesToHexString(code);
			} 
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			try 
			{
				if (mInfraredDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER) 
				{
					// Flag 1 sends the save command; flag 0 and any other value send the ordinary
					// air conditioning command.
					if (this.booleansave == 0) 
					{
						mProtocolService.execNewAirConditioningCommand(
								this.host, 1, keyCodestring, mInfraredDevice,
								airConditionerConfig, this.outputParam,
								booleanseacher);
					} 
					else if (this.booleansave == 1) 
					{
						mProtocolService.execNewAirSaveConditioningCommand(
								this.host, 1, keyCodestring, mInfraredDevice,
								airConditionerConfig, this.outputParam,
								booleanseacher);
					} 
					else 
					{
						mProtocolService.execNewAirConditioningCommand(
								this.host, 1, keyCodestring, mInfraredDevice,
								airConditionerConfig, this.outputParam,
								booleanseacher);
					}
				} 
				else 
				{
					// Devices that are not air conditioners send the code with their device type
					// and ID.
					mProtocolService.execNewInfraredCommand(this.host,
							keyvaluefaule, keyCodestring,
							mInfraredDevice.getDeviceType(),
							mInfraredDevice.getDeviceID(), this.outputParam);
					result = Boolean.valueOf(true);
				}
			} 
			catch (IOException e) 
			{
				
			}
			return result;
		}

		/**
		 * No UI update follows a send, and the Boolean from doInBackground is not used.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			

		}
	}
}
