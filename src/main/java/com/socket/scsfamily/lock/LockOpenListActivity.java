/*
 * Shows the unlock records of one lock device in a list, lets the user edit a record's user name,
 * scene and push flag, and switches push notifications on or off. onCreate reads the device id
 * from the intent and, when it is nonzero, runs GetOpenListTask, which loads the records off the
 * main thread, fills OpenLockAdapter from the shared mOpenDatas list and then starts queryThread.
 * queryThread fetches the device's push alias, or creates and uploads a timestamp alias when the
 * device has none, registers it with JPush as "skt_" plus the alias, and reports the outcome to
 * MyHandler. Edits made in the record dialog run on SetOpenLockThread, which updates mOpenDatas
 * and then messages MyHandler, so its UI effects happen on the main thread.
 */
package com.socket.scsfamily.lock;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.R;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.ISCSProtocolService;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.widgets.ProgressDynDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class LockOpenListActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private ListView mOpenList;
    private RelativeLayout mNoDataLayout;
    /**
     * Device whose records are shown. A value of 0 means the intent carried no "deviceId" extra,
     * and onCreate then shows only the empty layout.
     */
    private long mDeviceID;
    private ISCSProtocolService mService;
    /**
     * Records from the last successful load. The adapter, the item click listener and the dialog
     * read this list, and SetOpenLockThread updates its entries in place. It stays null until
     * GetOpenListTask delivers a non-empty list.
     */
    private List<OpenLockInformation> mOpenDatas;
    /**
     * Result codes of SetOpenLockThread, handled by MyHandler.
     */
    private static final int SETDATA_SUCCESS = 1;
    private static final int SETDATA_ERROR = 2;
    /**
     * Shared busy indicator. The load task, the push checkbox and the dialog's OK button show it,
     * and MyHandler or the empty-list branch of GetOpenListTask dismisses it.
     */
    private ProgressDynDialog mProgressDynDialog;
    private CheckBox mCheckPush;
    private static final String TAG = "LockOpenListActivity";

    /**
     * Outcome codes of the alias registration in queryThread, QueryThread and QueryTask. Their
     * values 102 and 103 stay distinct from 1 and 2 because all four codes share one switch in
     * MyHandler.
     */
    static final int REFRESH_OPENPUSH_SUCCESS = 102;
    static final int REFRESH_OPENPUSH_ERROR = 103;
    /**
     * Created in onCreate on the main thread, so the messages it receives are handled there.
     */
    private MyHandler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_open_list);
        // getLongExtra returns the default 0 when the extra is missing, and that value selects the
        // empty-layout branch below.
        mDeviceID = getIntent().getLongExtra("deviceId", 0);
        mService = SCSProtocolService.getInstance();
        mProgressDynDialog = new ProgressDynDialog(this, "正在查询");
        mToolbar = (Toolbar) findViewById(R.id.lock_open_list_toolbar);
        mToolbar.setTitle("解锁记录");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icon_return_ohter);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHandler = new MyHandler(this);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.lock_no_open_info);
        mCheckPush = (CheckBox) findViewById(R.id.lock_is_push);
        // Checking the box resumes JPush and re-runs the alias registration, and the result
        // message then sets the box to the actual push state. Unchecking only stops JPush. The
        // listener also fires when MyHandler calls setChecked and the state changes.
        mCheckPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mProgressDynDialog.show();
                    JPushInterface.resumePush(ApplicationEx.getInstance());
                    // queryThread is used as a Runnable. A Thread object can be started only once,
                    // so each run gets a new Thread whose run() delegates to queryThread.run().
                    new Thread(queryThread).start();
                }else{
                    JPushInterface.stopPush(ApplicationEx.getInstance());
                }
            }
        });

        mOpenList = (ListView) findViewById(R.id.lock_open_list);
        mOpenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 7 rows, which the adapter shows as an illegal operation with no user, open
                // no edit dialog.
                if (mOpenDatas.get(position).getOpenType() != 7) {
                    showOpenLockDataSetDialog(position);
                }
            }
        });

        // Without a device id, no request is made and the push alias query never runs.
        if(mDeviceID != 0){
            new GetOpenListTask().execute();
        }else{
            mOpenList.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and shows the edit dialog for record pos, prefilled from mOpenDatas. The spinner
     * position serves as the scene id in both directions: a stored sceneId of 3 selects the fourth
     * entry of R.array.default_scenes, and saving reads the selected position back as the scene
     * id. Scene id 0 leaves the spinner at its first entry, which is also position 0.
     */
    private void showOpenLockDataSetDialog(final int pos) {
        final Dialog actionDialog = new Dialog(this, R.style.ActionDialogTheme);
        actionDialog.setContentView(R.layout.action_dialog_lock_list);

        TextView title = (TextView) actionDialog.findViewById(R.id.lock_list_act_title);
        title.setText("修改设置");

        final EditText editName = (EditText) actionDialog.findViewById(R.id.edit_lock_open_user_name);
        if (mOpenDatas.get(pos).getUserName() != null || !"".equals(mOpenDatas.get(pos).getUserName())){
            editName.setText(mOpenDatas.get(pos).getUserName());
        }

        final Spinner sceneSp = (Spinner) actionDialog.findViewById(R.id.lock_open_list_scenes);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.default_scenes, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sceneSp.setAdapter(arrayAdapter);

        if (mOpenDatas.get(pos).getSceneId() != 0) {
            sceneSp.setSelection(mOpenDatas.get(pos).getSceneId());
        }

        final RadioButton pushCheck = (RadioButton) actionDialog.findViewById(R.id.push_cb);
        RadioButton pushNoCheck = (RadioButton) actionDialog.findViewById(R.id.push_no);
        // The record's push flag checks one of the two radio buttons. On save, only pushCheck is
        // read to decide the flag.
        if (mOpenDatas.get(pos).isPush()) {
            pushCheck.setChecked(true);
        } else {
            pushNoCheck.setChecked(true);
        }

        Button btnOk = (Button) actionDialog.findViewById(R.id.button_open_lock_list_ok);
        Button btnCancel = (Button) actionDialog.findViewById(R.id.button_open_lock_list_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sceneId = sceneSp.getSelectedItemPosition();
                String name = editName.getText().toString().trim();
                boolean isPush = pushCheck.isChecked();
                // A name that is empty after trimming, including one made only of spaces, is
                // rejected and the dialog stays open. Otherwise the progress dialog stays up until
                // SetOpenLockThread reports back through MyHandler.
                if ("".equals(name)) {
                    Toast.makeText(LockOpenListActivity.this, "别名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    mProgressDynDialog.show();
                    // Passes the device id, the record's open type and record id, and the chosen
                    // values. pos lets the thread update the same entry of mOpenDatas on success.
                    new SetOpenLockThread(pos, mDeviceID, mOpenDatas.get(pos).getOpenType(), mOpenDatas.get(pos).getId(), sceneId, isPush, name).start();
                    actionDialog.dismiss();
                }
            }
        });
        // Sizes the dialog to 90% of the screen width at 0.9 alpha. On a 1080-pixel-wide display,
        // lp.width is (int)(1080 * 0.9) = 972.
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        WindowManager.LayoutParams lp = actionDialog.getWindow().getAttributes();
        lp.width = (int) (outMetrics.widthPixels * 0.9);
        lp.alpha = 0.9f;
        actionDialog.getWindow().setAttributes(lp);
        actionDialog.show();
    }

    /**
     * Renders mOpenDatas. It reads the list directly, so changes made to the entries appear after
     * notifyDataSetChanged.
     */
    class OpenLockAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mOpenDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mOpenDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through a ViewHolder stored as the view's tag, so findViewById runs
         * only when a row is inflated. The second line shows the 1-based position (position 0
         * shows 序号:1) and then, by open type, the user name followed by the unlock method: 2
         * fingerprint, 4 password, 6 remote, 8 card. When the user name is null or empty, the
         * numeric record id takes its place. Type 7 shows no user at all.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null){
                // Inflating with a null parent and attachToRoot false returns the row view itself,
                // which getView then returns.
                convertView = LayoutInflater.from(LockOpenListActivity.this).inflate(R.layout.item_lock_open_info, null, false);
                viewHolder = new ViewHolder();
                viewHolder.time = (TextView) convertView.findViewById(R.id.lock_open_info_time);
                viewHolder.id = (TextView) convertView.findViewById(R.id.lock_open_info_id);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.time.setText(mOpenDatas.get(position).getOpenTime());
            switch (mOpenDatas.get(position).getOpenType()){
                case 2:
                    if (mOpenDatas.get(position).getUserName() == null || "".equals(mOpenDatas.get(position).getUserName())){
                        viewHolder.id.setText("序号:" + (position+1) + "     用户" + mOpenDatas.get(position).getId() + "用指纹解锁开锁");
                    }else{
                        viewHolder.id.setText("序号:" + (position+1) + "     用户" + mOpenDatas.get(position).getUserName() + "用指纹解锁开锁");
                    }
                    break;
                case 4:
                    if (mOpenDatas.get(position).getUserName() == null || "".equals(mOpenDatas.get(position).getUserName())){
                        viewHolder.id.setText("序号:" + (position+1) + "     用户" + mOpenDatas.get(position).getId() + "用密码解锁开锁");
                    }else{
                        viewHolder.id.setText("序号:" + (position+1) + "     用户" + mOpenDatas.get(position).getUserName() + "用密码解锁开锁");
                    }
                    break;

                case 6:
                    if (mOpenDatas.get(position).getUserName() == null || "".equals(mOpenDatas.get(position).getUserName())){
                        viewHolder.id.setText("序号:" + (position+1) + "     用户" + mOpenDatas.get(position).getId() + "用远程解锁开锁");
                    }else{
                        viewHolder.id.setText("序号:" + (position+1) + "     用户" + mOpenDatas.get(position).getUserName() + "用远程解锁开锁");
                    }
                    break;
                case 7:
                    viewHolder.id.setText("序号:" + (position+1) + "     非法操作");
                    break;
                case 8:
                    if (mOpenDatas.get(position).getUserName() == null || "".equals(mOpenDatas.get(position).getUserName())){
                        viewHolder.id.setText("序号:" + (position+1) + "     用户" + mOpenDatas.get(position).getId() + "用卡片解锁开锁");
                    }else{
                        viewHolder.id.setText("序号:" + (position+1) + "     用户" + mOpenDatas.get(position).getUserName() + "用卡片解锁开锁");
                    }
                    break;
            }
            return convertView;
        }

        class ViewHolder{
            TextView time;
            TextView id;
        }
    }

    /**
     * The task returns null both for an IOException and for a null result from the service. Both
     * cases, and a reply with no records, show the empty layout.
     */
    private class GetOpenListTask extends AsyncTask{

        /**
         * Both branches start queryThread. In the non-empty branch, the progress dialog from
         * onPreExecute stays shown until a REFRESH_OPENPUSH message from queryThread reaches
         * MyHandler. In the empty branch, it is dismissed here.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The raw AsyncTask type delivers the result as an Object, so it is cast to a list
            // after the null check.
            if (o != null && !((List) o).isEmpty()){
                mOpenDatas = (List<OpenLockInformation>) o;
                // A new adapter is set on each successful load. MyHandler later casts getAdapter()
                // back to OpenLockAdapter to refresh it.
                mOpenList.setAdapter(new OpenLockAdapter());
                mOpenList.setVisibility(View.VISIBLE);
                mNoDataLayout.setVisibility(View.GONE);

                new Thread(queryThread).start();
            }else{
                Toast.makeText(LockOpenListActivity.this, "无开锁记录", Toast.LENGTH_SHORT).show();
                mOpenList.setVisibility(View.GONE);
                mNoDataLayout.setVisibility(View.VISIBLE);
                mProgressDynDialog.dismiss();
                new Thread(queryThread).start();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The blocking service call runs here on the AsyncTask worker thread, off the main
                // thread.
                return mService.execOpenLockListData(mDeviceID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDynDialog.show();
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the activity strongly. Every
     * case first dismisses the shared progress dialog.
     */
    static class MyHandler extends Handler {
        private WeakReference<LockOpenListActivity> weakReference;
        MyHandler(LockOpenListActivity activity){
            weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LockOpenListActivity activity = weakReference.get();
            switch (msg.what){
                case SETDATA_SUCCESS:
                    activity.mProgressDynDialog.dismiss();
                    // SetOpenLockThread has already written the new values into mOpenDatas, so
                    // refreshing the adapter is enough to show them.
                    OpenLockAdapter adapter = (OpenLockAdapter) activity.mOpenList.getAdapter();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity, "设置成功!", Toast.LENGTH_SHORT).show();
                    break;
                case SETDATA_ERROR:
                    activity.mProgressDynDialog.dismiss();
                    Toast.makeText(activity, "设置失败...", Toast.LENGTH_SHORT).show();
                    break;
                case REFRESH_OPENPUSH_SUCCESS:
                    activity.mProgressDynDialog.dismiss();
                    // The checkbox follows JPush's actual state rather than the message alone. If
                    // this changes the box to checked, its listener resumes push and queries the
                    // alias again. That second run finds the box already checked, so it triggers
                    // nothing further.
                    boolean isStopPush = JPushInterface.isPushStopped(ApplicationEx.getInstance());
                    if (isStopPush){
                        activity.mCheckPush.setChecked(false);
                    }else{
                        activity.mCheckPush.setChecked(true);
                    }
                    break;
                case REFRESH_OPENPUSH_ERROR:
                    activity.mProgressDynDialog.dismiss();
                    // A failed registration stops push and unchecks the box. If the box was
                    // checked, its listener then calls stopPush as well.
                    JPushInterface.stopPush(ApplicationEx.getInstance());
                    activity.mCheckPush.setChecked(false);
                    Log.d("推送开启", "handleMessage: 关闭2");
                    break;
            }
        }
    }

    /**
     * Sends one record's new settings to the device. Here id is the device id, userId is the
     * record id from getId(), and type is the record's open type.
     */
    private class SetOpenLockThread extends Thread{
        private int pos;
        private long id;
        private int type;
        private int userId;
        private int sceneId;
        private boolean isPush;
        private String userName;

        SetOpenLockThread(int pos, long id, int type, int userId, int sceneId, boolean isPush, String userName){
            this.id = id;
            this.type = type;
            this.userId = userId;
            this.sceneId = sceneId;
            this.isPush = isPush;
            this.userName = userName;
            this.pos = pos;
        }

        @Override
        public void run() {
            super.run();
            try {
                boolean res = mService.execSetOpenLockCommand(id, type, userId, sceneId, isPush, userName, new CommandOutputParam());
                // Local data changes only after the device accepts the command. A false reply or
                // an IOException leaves mOpenDatas as it was and yields SETDATA_ERROR.
                if (res){
                    mOpenDatas.get(pos).setUserName(userName);
                    mOpenDatas.get(pos).setPush(isPush);
                    mOpenDatas.get(pos).setSceneId(sceneId);
                    mHandler.sendEmptyMessage(SETDATA_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(SETDATA_ERROR);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(SETDATA_ERROR);
            }
        }
    }

    // Registers the push alias for the device, creating a time-based alias when none exists yet.
    private Thread queryThread = new Thread(){
        // Initialized together with the activity's fields, so one service reference is reused on
        // every run.
        ISCSProtocolService mProtocolService = SCSProtocolService.getInstance();
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            try {
                final String alias = mProtocolService.execGetAliasCommand(mDeviceID, new CommandOutputParam());
                Log.d("设置别名", "run: " + alias);
                // A non-empty device alias has two outcomes. If it equals the stored alias, it is
                // registered with JPush and the callback reports success or error. If it differs,
                // the stored alias is overwritten and ERROR is posted without registering, so push
                // is stopped; the next time the box is checked, the values match and the alias is
                // registered.
                if (alias != null && !"".equals(alias)){
                    if (ApplicationEx.mSCSSharedPreferences.getAlias().equals(alias)){
                        JPushInterface.setAlias(LockOpenListActivity.this, "skt_" + alias, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                // JPush calls back with 0 for success; any other code is reported
                                // as an error.
                                if (i == 0){
                                   Message message = new Message();
                                    message.what = REFRESH_OPENPUSH_SUCCESS;
                                    mHandler.sendMessage(message);
                                }
                                else{
                                    Message message = new Message();
                                    message.what = REFRESH_OPENPUSH_ERROR;
                                    mHandler.sendMessage(message);
                                }
                            }
                        });
                    }else{
                        ApplicationEx.mSCSSharedPreferences.setAlias(alias);
                        Message message = new Message();
                        message.what = REFRESH_OPENPUSH_ERROR;
                        mHandler.sendMessage(message);
                    }
                }
                else{

                    // The alias is local time in GMT+8 as yyMMddHHmmss, twelve digits. HOUR runs
                    // from 0 to 11, so adding 12 after noon gives a 24-hour value: at 2 p.m. HOUR
                    // is 2 and hour becomes "14", while 12 a.m. gives "00". Month 3 is padded to
                    // "03", and the four-digit year is cut to its last two digits.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

                    String year = String.format("%04d",cal.get(Calendar.YEAR));
                    String month = String.format("%02d",cal.get(Calendar.MONTH) + 1);
                    String day = String.format("%02d",cal.get(Calendar.DAY_OF_MONTH));
                    String hour;
                    if(cal.get(Calendar.AM_PM) == Calendar.AM) {
                        hour = String.format("%02d",cal.get(Calendar.HOUR));
                    } else {
                        hour = String.format("%02d",cal.get(Calendar.HOUR) + 12);
                    }
                    String minute = String.format("%02d",cal.get(Calendar.MINUTE));
                    String second = String.format("%02d",cal.get(Calendar.SECOND));

                    final String time = year.substring(2,4) + month + day + hour + minute + second;
                    // The new alias is uploaded to the device first. Only when the device accepts
                    // it is it registered with JPush, and it is saved locally only after JPush
                    // reports code 0.
                    final boolean isSuccess = mProtocolService.execUpLoadAliasCommand(mDeviceID,  time, new CommandOutputParam());

                    if (isSuccess){
                        JPushInterface.setAliasAndTags(LockOpenListActivity.this, "skt_" + time, null, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                if (i == 0){
                                    ApplicationEx.mSCSSharedPreferences.setAlias(time);
                                    Message message = new Message();
                                    message.what = REFRESH_OPENPUSH_SUCCESS;
                                    mHandler.sendMessage(message);
                                }else{
                                    Message message = new Message();
                                    message.what = REFRESH_OPENPUSH_ERROR;
                                    mHandler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        message.what = REFRESH_OPENPUSH_ERROR;
                        mHandler.sendMessage(message);
                    }

                }
            } catch (IOException e) {
                // Any IOException from the alias calls ends as REFRESH_OPENPUSH_ERROR, which stops
                // push and unchecks the box.
                e.printStackTrace();
                Message message = new Message();
                message.what = REFRESH_OPENPUSH_ERROR;
                mHandler.sendMessage(message);
            }

        }
    };

    /**
     * Follows the same alias flow as queryThread, but builds each date part with String.valueOf
     * and no padding, so the alias length varies. Month 3, day 5, hour 9, minute 7 and second 4
     * give "35974" after the year digits instead of "0305090704". Calendar.DATE is the same field
     * as DAY_OF_MONTH.
     */
    class QueryThread extends Thread{
        ISCSProtocolService mProtocolService = SCSProtocolService.getInstance();
        @Override
        public void run() {
            super.run();
            try {
                final String alias = mProtocolService.execGetAliasCommand(mDeviceID, new CommandOutputParam());
                Log.d("设置别名", "run: " + alias);
                if (alias != null && !"".equals(alias)){
                    if (ApplicationEx.mSCSSharedPreferences.getAlias().equals(alias)){
                        JPushInterface.setAlias(LockOpenListActivity.this, "skt_" + alias, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                if (i == 0){
                                    Message message = new Message();
                                    message.what = REFRESH_OPENPUSH_SUCCESS;
                                    mHandler.sendMessage(message);
                                }
                                else{
                                    Message message = new Message();
                                    message.what = REFRESH_OPENPUSH_ERROR;
                                    mHandler.sendMessage(message);
                                }
                            }
                        });
                    }else{
                        ApplicationEx.mSCSSharedPreferences.setAlias(alias);
                        Message message = new Message();
                        message.what = REFRESH_OPENPUSH_ERROR;
                        mHandler.sendMessage(message);
                    }
                }
                else{

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

                    String year = String.valueOf(cal.get(Calendar.YEAR));
                    String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    String day = String.valueOf(cal.get(Calendar.DATE));
                    String hour;
                    if(cal.get(Calendar.AM_PM) == Calendar.AM) {
                        hour = String.valueOf(cal.get(Calendar.HOUR));
                    } else {
                        hour = String.valueOf(cal.get(Calendar.HOUR) + 12);
                    }
                    String minute = String.valueOf(cal.get(Calendar.MINUTE));
                    String second = String.valueOf(cal.get(Calendar.SECOND));

                    final String time = year.substring(2,4) + month + day + hour + minute + second;
                    final boolean isSuccess = mProtocolService.execUpLoadAliasCommand(mDeviceID,  time, new CommandOutputParam());

                    if (isSuccess){
                        JPushInterface.setAliasAndTags(LockOpenListActivity.this, "skt_" + time, null, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                if (i == 0){
                                    ApplicationEx.mSCSSharedPreferences.setAlias(time);
                                    Message message = new Message();
                                    message.what = REFRESH_OPENPUSH_SUCCESS;
                                    mHandler.sendMessage(message);
                                }else{
                                    Message message = new Message();
                                    message.what = REFRESH_OPENPUSH_ERROR;
                                    mHandler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        message.what = REFRESH_OPENPUSH_ERROR;
                        mHandler.sendMessage(message);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = REFRESH_OPENPUSH_ERROR;
                mHandler.sendMessage(message);
            }

        }
    }


    /**
     * Runs the same alias flow as an AsyncTask. Instead of posting from the worker, it fills one
     * Message and returns it, so onPostExecute can forward it to the activity's handler. Being
     * static, it holds the activity only through a weak reference.
     */
    private static class QueryTask extends AsyncTask<Void, Void, Message>{
        private WeakReference<LockOpenListActivity> weakReference;
        private ISCSProtocolService mProtocolService;
        QueryTask(LockOpenListActivity activity){
            weakReference = new WeakReference<>(activity);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute: ");
            // onPreExecute runs on the main thread before doInBackground, so the service is set by
            // the time the worker uses it.
            mProtocolService = SCSProtocolService.getInstance();
        }

        @Override
        protected void onPostExecute(Message message) {
            super.onPostExecute(message);
            LockOpenListActivity activity = weakReference.get();
            // Runs on the main thread and passes the message to MyHandler, which handles it like a
            // REFRESH_OPENPUSH message from queryThread.
            activity.mHandler.sendMessage(message);
            Log.d(TAG, "onPostExecute: " + message.what);
        }

        @Override
        protected Message doInBackground(Void... voids) {
            Log.d(TAG, "doInBackground: ");
            final LockOpenListActivity activity = weakReference.get();
            // A single Message is written both by the branches below and by the JPush callbacks.
            // Its what field carries the outcome code.
            final Message message = new Message();
            try {
                String alias = mProtocolService.execGetAliasCommand(activity.mDeviceID, new CommandOutputParam());
                Log.d("设置别名", "run: " + alias);
                if (alias != null && !"".equals(alias)){
                    if (ApplicationEx.mSCSSharedPreferences.getAlias().equals(alias)){
                        JPushInterface.setAlias(activity, "skt_" + alias, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                if (i == 0){
                                    message.what = REFRESH_OPENPUSH_SUCCESS;
                                }
                                else{
                                    message.what = REFRESH_OPENPUSH_ERROR;
                                }
                            }
                        });
                    }else{
                        ApplicationEx.mSCSSharedPreferences.setAlias(alias);
                        message.what = REFRESH_OPENPUSH_ERROR;
                    }
                }
                else{

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

                    // Date parts are unpadded here, as in QueryThread, so the alias length depends
                    // on the time.
                    String year = String.valueOf(cal.get(Calendar.YEAR));
                    String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    String day = String.valueOf(cal.get(Calendar.DATE));
                    String hour;
                    if(cal.get(Calendar.AM_PM) == Calendar.AM) {
                        hour = String.valueOf(cal.get(Calendar.HOUR));
                    } else {
                        hour = String.valueOf(cal.get(Calendar.HOUR) + 12);
                    }
                    String minute = String.valueOf(cal.get(Calendar.MINUTE));
                    String second = String.valueOf(cal.get(Calendar.SECOND));

                    final String time = year.substring(2,4) + month + day + hour + minute + second;
                    boolean isSuccess = mProtocolService.execUpLoadAliasCommand(activity.mDeviceID,  time, new CommandOutputParam());

                    if (isSuccess){
                        JPushInterface.setAliasAndTags(activity, "skt_" + time, null, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                if (i == 0){
                                    ApplicationEx.mSCSSharedPreferences.setAlias(time);
                                    message.what = REFRESH_OPENPUSH_SUCCESS;
                                }else{
                                    message.what = REFRESH_OPENPUSH_ERROR;
                                }
                            }
                        });
                    } else {
                        message.what = REFRESH_OPENPUSH_ERROR;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                message.what = REFRESH_OPENPUSH_ERROR;
            }
            Log.d(TAG, "doInBackground:2 ");
            return message;
        }
    }
}
