/*
 * Shows four scene buttons and runs a scene command on the host when one is tapped. A long press
 * instead opens a list of the devices in that scene. A tap starts a background task that calls the
 * protocol service. The task then posts the outcome code to a Handler, which shows a toast on the
 * main thread. The task and the handler hold the fragment only through weak references, so a
 * pending command does not keep a destroyed fragment alive.
 */
package com.socket.scsfamily.scene;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.MainActivity;
import com.socket.scsfamily.R;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.widgets.ProgressDynDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SceneFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private static final String SCENESUCCESS = "场景命令成功";
    private static final String SCENEFAILE = "场景命令失败";
    private static final String SCENEWAITING = "系统正在执行上一操作,请稍候...";

    //控制结果
    static final int RESULT_FAILED = 0;
    static final int RESULT_SUCCESS = 1;
    static final int RESULT_BUSY = 2;
    private Button mSceneOne;
    private Button mSceneTwo;
    private Button mSceneThree;
    private Button mSceneFour;
    private ProgressDynDialog mDynDialog;
    private SCSProtocolService mService;
    private MyHandler handler;

    public SceneFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same service instance is shared across the app; the background task reaches it
        // through this field.
        mService = (SCSProtocolService) SCSProtocolService.getInstance();
        // Built in onCreate on the main thread, so messages sent to it from the worker thread are
        // handled on the main thread.
        handler = new MyHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        mSceneOne = (Button) view.findViewById(R.id.btn_scene_one);
        mSceneTwo = (Button) view.findViewById(R.id.btn_scene_two);
        mSceneThree = (Button) view.findViewById(R.id.btn_scene_three);
        mSceneFour = (Button) view.findViewById(R.id.btn_scene_four);
        //获取进度条
        mDynDialog = getParentActivity().getProgressDynDialog();

        mSceneOne.setOnClickListener(this);
        mSceneTwo.setOnClickListener(this);
        mSceneThree.setOnClickListener(this);
        mSceneFour.setOnClickListener(this);
        mSceneOne.setOnLongClickListener(this);
        mSceneTwo.setOnLongClickListener(this);
        mSceneThree.setOnLongClickListener(this);
        mSceneFour.setOnLongClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        //判断用户主机是否关联
        if ("".equals(ApplicationEx.host.getUid()) || !SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
            Toast.makeText(getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays 1 if the view's ID matches none of the four buttons.
        int sceneNum = 1;
        switch (v.getId()) {
            case R.id.btn_scene_one:
                sceneNum = 1;
                break;
            case R.id.btn_scene_two:
                sceneNum = 2;
                break;
            case R.id.btn_scene_three:
                sceneNum = 3;
                break;
            case R.id.btn_scene_four:
                sceneNum = 4;
                break;
        }
        // Every tap starts a new task, so commands can overlap; a busy reply from the host shows
        // up as the waiting toast.
        new SceneControlTask(sceneNum, this).execute();
    }

    /**
     * 场景控制命令任务
     */
    private static class SceneControlTask extends AsyncTask<Integer, Integer, Integer> {

        private int result;
        private int sceneNum;
        private CommandOutputParam outputParam;
        private WeakReference<SceneFragment> sceneFragmentWeakReference;

        SceneControlTask(int sceneNum) {
            this.sceneNum = sceneNum;
            this.outputParam = new CommandOutputParam();
        }

        /**
         * Takes the fragment through a weak reference so the running task does not keep it from
         * being collected.
         */
        SceneControlTask(int sceneNum, SceneFragment sceneFragment) {
            this.sceneNum = sceneNum;
            this.outputParam = new CommandOutputParam();
            sceneFragmentWeakReference = new WeakReference<>(sceneFragment);
        }

        //执行场景控制命令
        @Override
        protected Integer doInBackground(Integer... dummy) {
            SceneFragment theFragment = sceneFragmentWeakReference.get();
            // The fragment was collected before the task ran: nothing to run the scene for.
            if (theFragment == null) {
                return (null);
            }
            try {
                int res = theFragment.mService.execControlSceneCommand(this.sceneNum, this.outputParam);
                switch (res) {
                    case 0:
                        this.result = RESULT_FAILED;
                        break;
                    case 1:
                        this.result = RESULT_SUCCESS;
                        break;
                    case 2:
                        this.result = RESULT_BUSY;
                        break;
                    default:
                        break;
                }
                // Hands the outcome to the main thread, since the toast cannot be shown from this
                // worker thread.
                theFragment.handler.sendEmptyMessage(this.result);
            } catch (IOException e) {
                e.printStackTrace();
                this.result = RESULT_FAILED;
                //发送提示消息
                theFragment.handler.sendEmptyMessage(this.result);
            }
            // There is no onPostExecute, so the result reaches the UI only through the handler.
            return (null);
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the fragment is reached only
     * through a weak reference.
     */
    private static class MyHandler extends Handler {

        private WeakReference<MainActivity> weakReference;

        private WeakReference<SceneFragment> weakSceneFragment;

        public MyHandler(MainActivity mainActivity) {
            weakReference = new WeakReference<>(mainActivity);
        }

        MyHandler(SceneFragment sceneFragment) {
            weakSceneFragment = new WeakReference<>(sceneFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may have been collected or detached between the command finishing and
            // this message arriving.
            SceneFragment sceneFragment = weakSceneFragment.get();
            //界面已销毁或已脱离Activity时不再提示
            if (sceneFragment == null || sceneFragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case RESULT_SUCCESS:
                    Toast.makeText(sceneFragment.getActivity(), SCENESUCCESS, Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_FAILED:
                    Toast.makeText(sceneFragment.getActivity(), SCENEFAILE, Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_BUSY:
                    Toast.makeText(sceneFragment.getActivity(), SCENEWAITING, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    //获取场景对应设备列表
    @Override
    public boolean onLongClick(View v) {

        //判断用户主机是否关联
        if ("".equals(ApplicationEx.host.getUid()) || !SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
            Toast.makeText(getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
        } else {

            int sceneNum = 1;
            switch (v.getId()) {
                case R.id.btn_scene_one:
                    sceneNum = 1;
                    break;
                case R.id.btn_scene_two:
                    sceneNum = 2;
                    break;
                case R.id.btn_scene_three:
                    sceneNum = 3;
                    break;
                case R.id.btn_scene_four:
                    sceneNum = 4;
                    break;
            }
            Intent intent = new Intent(getActivity(), SceneDevListActivity.class);
            intent.putExtra("sceneNum", sceneNum);
            getActivity().startActivity(intent);
        }
        return true;
    }

    /**
     * Throws ClassCastException if the fragment is hosted by any activity other than MainActivity.
     */
    protected MainActivity getParentActivity() {
        return ((MainActivity) this.getActivity());
    }
}
