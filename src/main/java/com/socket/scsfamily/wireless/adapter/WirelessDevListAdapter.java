/*
 * Shows each wireless device as a single Button built in code rather than inflated from a layout.
 * Listeners, text size, colour and height are applied only when a new Button is created, since a
 * recycled convertView already has them. Text, tag and background are reset on every bind because
 * they depend on the device at that position. The device itself becomes the button's tag, so the
 * shared click and long-click listeners can tell which device was pressed.
 */
package com.socket.scsfamily.wireless.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.socket.scsfamily.R;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import java.util.List;

public class WirelessDevListAdapter extends BaseAdapter {
    private Context mContext;
    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;
    private List<WirelessDevice> mDevices;

    public WirelessDevListAdapter(Context context, View.OnClickListener clickListener,
                                  List<WirelessDevice> list, View.OnLongClickListener longClickListener) {
        this.mContext = context;
        this.mClickListener = clickListener;
        this.mDevices = list;
        this.mLongClickListener = longClickListener;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button;
        if (convertView == null) {
            button = new Button(mContext);
            button.setOnClickListener(mClickListener);
            button.setOnLongClickListener(mLongClickListener);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.global_button_textsize));
            button.setTextColor(mContext.getResources().getColor(R.color.global_text_color));
            // List children need AbsListView.LayoutParams; width wraps the text and height comes
            // from the shared button-height dimension in pixels.
            button.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, mContext.getResources()
                    .getDimensionPixelSize(R.dimen.global_button_height)));
        } else {
            button = (Button) convertView;
        }
        WirelessDevice device = mDevices.get(position);
        // An unnamed device, null or empty, falls back to its 1-based position; e.g. a nameless
        // device at position 2 shows "3".
        if (device.getDeviceName() != null && !"".equals(device.getDeviceName())) {
            button.setText("" + device.getDeviceName());
        } else {
            button.setText("" + (position + 1));
        }
        button.setTag(device);

        // Both branches set a background so a recycled button that last showed an open device does
        // not keep the open look.
        if (device.getSwitchStatus() == WirelessDevice.SWITCH_STATUS_OPEN) {
            button.setBackgroundResource(R.drawable.normal_open_button);
        } else {
            button.setBackgroundResource(R.drawable.normal_button);
        }
        return button;
    }

}
