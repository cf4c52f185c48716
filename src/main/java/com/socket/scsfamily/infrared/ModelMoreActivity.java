/*
 * Lists the models of one infrared device category, set-top box or air conditioner as chosen by
 * the "type" extra, and returns the key codes of the picked model to any listener. onCreate reads
 * type, device id and device, builds pinyin-sorted items from the category's string array, and
 * feeds the same names to an autocomplete box that scrolls the list to an exact match. A click
 * builds the matching ETDevice through getKeys, turns each key value into a hex string, sends them
 * with the model name as a local broadcast and goes back.
 */
package com.socket.scsfamily.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.socket.scsfamily.R;
import com.socket.scsfamily.common.widgets.SideBar;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.infrared.entity.NewInfraredKey;
import com.socket.scsfamily.linksetting.AdapterModelList;
import com.socket.scsfamily.linksetting.AdapterPYinItem;
import com.socket.scsfamily.linksetting.ETDevice;
import com.socket.scsfamily.linksetting.ETDeviceAIR;
import com.socket.scsfamily.linksetting.ETDeviceSTB;
import com.socket.scsfamily.linksetting.ETKey;
import com.socket.scsfamily.linksetting.PingYinUtil;
import com.socket.scsfamily.linksetting.PinyinComparator;

import et.song.tool.ETTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 更多型号
 */
public class ModelMoreActivity extends Activity {
	private ListView listLV;
	private AdapterModelList adapter = null;
	private ArrayList<AdapterPYinItem> items = new ArrayList<AdapterPYinItem>();

	private int type;
	private int devID = 0;

	private SideBar mIndexBar;
	private InfraredDevice mInfraredDevice;// 设备

	private TextView titleView;
	private AutoCompleteTextView typeACTV;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_model_code);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getInt("type");
		devID = bundle.getInt("devID");
		// Read with getSerializable and dereferenced below, so the intent must carry a device
		// under "device".
		mInfraredDevice = (InfraredDevice) bundle.getSerializable("device");

		titleView = (TextView) findViewById(R.id.type_tv);
		typeACTV = (AutoCompleteTextView) findViewById(R.id.type_actv);
		typeACTV.setThreshold(1);// 输入1个字符时就开始匹配
		listLV = (ListView) findViewById(R.id.more_list_ll);

		adapter = new AdapterModelList(this, items);
		listLV.setAdapter(adapter);
		listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				AdapterPYinItem item = (AdapterPYinItem) arg0
						.getItemAtPosition(position);
				String[] keyCodes = getKeys(item.getPos(), position);

				Intent intent = new Intent("android.intent.action.CART_BROADCAST");
				intent.putExtra("name", item.getName());
				if (keyCodes != null) {
					// Codes go under "tvCodes" only for 16384; any other type, including 49152,
					// uses "airCodes".
					intent.putExtra(type == 16384 ? "tvCodes" : "airCodes", keyCodes);
				}
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
						.getInstance(getApplicationContext());
				localBroadcastManager.sendBroadcast(intent);
				onBackPressed();
			}
		});
		List<NewInfraredKey> newInfraredKeyList = mInfraredDevice.getNewKeys();
		// When keys are saved, the list is moved to the model position stored on the first one;
		// this runs before the items are added below.
		if (newInfraredKeyList.size() != 0) {
			listLV.setSelection(newInfraredKeyList.get(0).getModelPosition());
		}
		mIndexBar = (SideBar) findViewById(R.id.sideBar);
		mIndexBar.setListView(listLV);
		TextView dialogText = (TextView) findViewById(R.id.text_az);
		mIndexBar.setTextView(dialogText);

		// Counter in resource order; it becomes each item's pos, which getKeys later receives as
		// the model number.
		int index = 0;
		switch (type) {
		case 16384:/* 机顶盒 */
			titleView.setText("机顶盒");
			String[] stbs = getResources().getStringArray(R.array.strs_stb_type);
			typeACTV.setAdapter(new ArrayAdapter<String>(ModelMoreActivity.this,
					android.R.layout.simple_dropdown_item_1line, stbs));
			for (String name : stbs) {
				try {
					String pyin = PingYinUtil.getPingYin(name);
					// Any pinyin containing that spelling is rewritten wholesale to "changhong",
					// so such models sort under C and share one sort key.
					if (pyin.toLowerCase(Locale.getDefault()).contains(
							"zhanghong")) {
						pyin = "changhong";
					}
					Log.i("ETPYin", pyin);
					items.add(new AdapterPYinItem(name, pyin, index++));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Collections.sort(items, new PinyinComparator());
			adapter.notifyDataSetChanged();
			break;

		case 49152:/* 空调 */
			titleView.setText("空调");
			String[] airs = getResources().getStringArray(R.array.strs_air_type);
			typeACTV.setAdapter(new ArrayAdapter<String>(ModelMoreActivity.this,
					android.R.layout.simple_dropdown_item_1line, airs));
			for (String name : airs) {
				try {
					String pyin = PingYinUtil.getPingYin(name);
					if (pyin.toLowerCase(Locale.getDefault()).contains(
							"zhanghong")) {
						pyin = "changhong";
					}
					Log.i("ETPYin", pyin);
					items.add(new AdapterPYinItem(name, pyin, index++));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Collections.sort(items, new PinyinComparator());
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
		typeACTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				String text=typeACTV.getText().toString();
				// Compares the whole text with each name; with duplicate names the last matching
				// row wins, and the row index is the sorted position.
				for(int j = 0 ; j < items.size(); j++){
					if(text.equals(items.get(j).getName())){
						listLV.setSelection(j);
					}
				}
			}
		});
	}

	/**
	 * 请求keys
	 * 
	 * @param position
	 */
	private String[] getKeys(int position, int ListPosition) {
		// type must be one of the two handled values, otherwise device stays null at
		// getKeyList().
		ETDevice device = null;
		switch (type) {/*红外设备分类*/
		case 16384:// 机顶盒
			device = new ETDeviceSTB(position);
			device.SetType(16384);
			device.SetRes(2);
			getResources().getStringArray(
					R.array.new_zhineng_set_top_box);
			break;
		case 49152://空调
			device = new ETDeviceAIR(position);
			device.SetType(49152);
			device.SetRes(7);
			getResources().getStringArray(
					R.array.new_air_conditioners_keys);
			break;
		default:
			break;
		}
		// The keys come from the device object built above from the model number.
		List<ETKey> list = device.getKeyList();
		String[] listArray = new String[list.size()];
		// One hex string per key in list order; if a key throws, its slot stays null and the rest
		// are still filled.
		for (int i = 0; i < list.size(); i++) {
			try {
				ETKey etKey = list.get(i);
				String info = ETTool.BytesToHexString(etKey.GetValue());
				listArray[i] = info;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listArray;
	}
}
