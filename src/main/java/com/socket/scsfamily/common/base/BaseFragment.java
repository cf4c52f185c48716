/*
 * Base for the main screen's tab fragments: on attach it keeps the host as MainActivity, so
 * attaching to any other activity throws ClassCastException.
 */
package com.socket.scsfamily.common.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.socket.scsfamily.MainActivity;

/**
 * 主界面各页签的基类
 */
public class BaseFragment extends Fragment {

    protected MainActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }
}
