/*
 * Shows a letter-indexed list of brand names for one infrared device category and hands the picked
 * brand on to SearchCodeActivity. onCreate reads the category "index", the device id and the
 * device from the launching intent, and wires the list and side index bar. loadBrands then fills
 * the shared items list for category 4 or 5 from string resources, sorts it by pinyin and
 * refreshes the adapter. A click sends the brand's position in its resource array, not its sorted
 * row, with the category's mType and closes this screen.
 */
package com.socket.scsfamily.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.socket.scsfamily.R;
import com.socket.scsfamily.common.widgets.SideBar;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.linksetting.AdapterBrandList;
import com.socket.scsfamily.linksetting.AdapterPYinItem;
import com.socket.scsfamily.linksetting.PingYinUtil;
import com.socket.scsfamily.linksetting.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * 更多厂家
 */
public class BrandDeviceActivity extends Activity {
    private ListView listLV;
    private AdapterBrandList adapter = null;
    /**
     * Same list instance the adapter shows, so it is filled and sorted in place and then followed
     * by notifyDataSetChanged.
     */
    ArrayList<AdapterPYinItem> items = new ArrayList<AdapterPYinItem>();

    private SideBar mIndexBar;
    private int mType;

    /**
     * Category taken from the "index" extra, 0 when absent; only 4 and 5 produce any brands.
     */
    private int index;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_brand_device);
        adapter = new AdapterBrandList(this, items);
        listLV = (ListView) findViewById(R.id.my_list);
        listLV.setAdapter(adapter);

        Intent intent = getIntent();
        index = intent.getIntExtra("index", 0);
        final int deviceID = intent.getIntExtra("devID", 0);
        String forwardId = intent.getStringExtra("forwardid");
        final InfraredDevice device = (InfraredDevice) intent.getExtras().getParcelable("device");

        Log.e("xxxxxx2", String.valueOf(forwardId));

        listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                AdapterPYinItem item = (AdapterPYinItem) arg0.getItemAtPosition(position);

                Bundle bundle = new Bundle();
                // getPos() follows resource-array order, so after sorting the brand in row 0 may
                // carry, say, pos 12.
                bundle.putInt("index", item.getPos());
                bundle.putInt("devID", deviceID);
                bundle.putInt("type", mType);
                bundle.putString("name", item.getName());
                bundle.putParcelable("device", device);// 用Bundle携带数据
                Intent intent = new Intent(BrandDeviceActivity.this, SearchCodeActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // finish() removes this screen, so going back from the search screen does not
                // return here.
                finish();
            }
        });

        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        mIndexBar.setListView(listLV);
        TextView dialogText = (TextView) findViewById(R.id.tv_az);
        mIndexBar.setTextView(dialogText);
        loadBrands();
    }

    /**
     * Runs synchronously on the UI thread from onCreate. mType is set here and
     * later sent as "type".
     */
    protected void loadBrands() {
        items.clear();
        // This local counter shadows the field; it numbers names in resource order and becomes
        // each item's pos.
        int index = 0;
        switch (this.index) {
            case 4:/*STB 机顶盒*/
                index = 0;
                mType = 16384;
                String[] stbs = getResources().getStringArray(R.array.strs_stb_brand);
                for (String name : stbs) {
                    try {
                        String pyin = PingYinUtil.getPingYin(name);
                        // The converter's spelling is replaced for these two names so they sort
                        // under C, like the override pair in the air conditioner case.
                        if ("zhanghongjidinghe(changhong stb)".equals(pyin.toLowerCase(Locale.getDefault()))) {
                            pyin = "changhongjidinghe";
                        } else if ("zhongqing(chongqing)".equals(pyin.toLowerCase(Locale.getDefault()))) {
                            pyin = "chongqing";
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
            case 5:/*AIR 空调*/
                index = 0;
                mType = 49152;
                String[] airs = getResources().getStringArray(R.array.strs_air_brand);
                for (String name : airs) {
                    try {
                        String pyin = PingYinUtil.getPingYin(name);
                        if ("zhanghong(changhong)".equals(pyin.toLowerCase(Locale.getDefault()))) {
                            pyin = "changhong";
                        } else if ("zhangling(changling)".equals(pyin.toLowerCase(Locale.getDefault()))) {
                            pyin = "changling";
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
            // Any other category leaves the list empty and mType at 0.
            default:
                break;
        }

    }

}
