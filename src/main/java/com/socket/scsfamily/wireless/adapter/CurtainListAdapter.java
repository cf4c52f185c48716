/*
 * Backs a list of curtain rows, each with open, pause and close buttons. getView inflates a row
 * once, caches its widgets in a ViewHolder stored as the view's tag, and on every bind tags each
 * button with a clone of the row's device preset to the matching switch status. All three buttons
 * share the one click listener given to the constructor, which can read the device and the wanted
 * status from the clicked button's tag.
 */
package com.socket.scsfamily.wireless.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.socket.scsfamily.R;
import com.socket.scsfamily.common.widgets.TitleBorderLayout;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import java.util.List;

public class CurtainListAdapter extends BaseAdapter {

    /**
     * The list is held by reference, not copied; postDevices swaps in a new one and triggers a
     * redraw.
     */
    private List<WirelessDevice> mDevices;
    private Context context;
    private View.OnClickListener clickListener;

    public CurtainListAdapter(List<WirelessDevice> mDevices, Context context, View.OnClickListener clickListener) {
        this.mDevices = mDevices;
        this.context = context;
        this.clickListener = clickListener;
    }

    public void postDevices(List<WirelessDevice> devices) {
        this.mDevices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id names a slot in the current list rather
        // than a device.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_curtain, null);
            viewHolder = new ViewHolder();

            viewHolder.borderLayout = (TitleBorderLayout) view.findViewById(R.id.CurtainTitleBorderLayout);
            viewHolder.btnOpen = (Button) view.findViewById(R.id.btn_curtain_open);
            viewHolder.btnPause = (Button) view.findViewById(R.id.btn_curtain_pause);
            viewHolder.btnClose = (Button) view.findViewById(R.id.btn_curtain_close);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        WirelessDevice device = mDevices.get(i);
        // The frame title is set to empty on every bind, recycled rows included.
        viewHolder.borderLayout.setTitle("");

        // Cloning leaves the list's device untouched while each button carries its own status;
        // e.g. tapping pause hands the listener a copy with the same id and switch status 2.
        WirelessDevice deviceOpen = device.clone();
        deviceOpen.setSwitchStatus(WirelessDevice.SWITCH_STATUS_OPEN);
        WirelessDevice devicePause = device.clone();
        devicePause.setSwitchStatus(WirelessDevice.SWITCH_STATUS_PAUSE);
        WirelessDevice deviceClose = device.clone();
        deviceClose.setSwitchStatus(WirelessDevice.SWITCH_STATUS_CLOSE);

        // Tags and listeners are reassigned on every bind because a recycled row still carries the
        // buttons' tags from the device it last showed.
        viewHolder.btnOpen.setTag(deviceOpen);
        viewHolder.btnPause.setTag(devicePause);
        viewHolder.btnClose.setTag(deviceClose);

        viewHolder.btnOpen.setOnClickListener(clickListener);
        viewHolder.btnPause.setOnClickListener(clickListener);
        viewHolder.btnClose.setOnClickListener(clickListener);

        return view;
    }

    /**
     * Holds the looked-up widgets so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TitleBorderLayout borderLayout;
        Button btnOpen;
        Button btnPause;
        Button btnClose;
    }
}
