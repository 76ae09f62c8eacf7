/*
 * Runs a pairing screen for the unpaired devices of the saved gateway. initData loads the rows,
 * initViews binds them to a MateListAdpter over the same list, and each round starts a send20
 * worker that sends the device codes over the socket service and then waits 30 s. Replies arrive
 * in onWsReceive, which either updates row status codes or ends the screen. A worker whose round
 * is still current and still running posts message 1 to MyHandler, which marks every row failed on
 * the main thread. The run flag and the round counter are shared by the main thread and the
 * workers, and together decide whether a worker sends or times out.
 */
package com.example.myclock.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.Command20Json;
import com.example.myclock.constant.MsgType;
import com.example.myclock.constant.TableOperateType;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 组网
 */
public class MateDeviceActivity extends BaseActivity {
    private TextView mTvMatethen;
    private TextView mTvMateagin;
    private TextView mTvMateNo;
    private ListView mListView;
    /**
     * Rows shown in the list; the adapter holds this same list object, so changes appear only
     * after notifyDataSetChanged.
     */
    private List<DeviceListJson> mlistData;
    private MateListAdpter mAdpter;
    /**
     * Pairing mode put into the next send20 command: CODE for a fresh round, CONTINUE after failed
     * rows are dropped.
     */
    private int mate = TableOperateType.CODE;
    /**
     * Cleared by a 3020 reply or by stop; a send20 thread of the latest round that still sees it
     * true after its 30 s wait marks every device as connection failed.
     */
    private boolean run = true;
    /**
     * 最新一轮的序号：停止后又开始新一轮时，旧一轮的线程不再发送、不再判定失败
     */
    private int round = 0;
    /**
     * Gateway id read from preferences in initData, or the empty string when it is absent; it
     * selects which stored devices are loaded.
     */
    private String mGatewayId;

    /**
     * initData must run before initViews because the adapter is built on mlistData, and myHandler
     * is set before the first worker starts so the worker's later timeout message has a target.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mate_device);
        myHandler = new MyHandler();
        findViews();
        initData(savedInstanceState);
        initViews(savedInstanceState);

        // The first round starts at once in CODE mode, so the screen opens already pairing.
        Thread thread = new Thread(new send20());
        thread.start();

    }

    /**
     * msgType defaults to 0 when the extra is missing, and any type other than the two cases below
     * is ignored by this override.
     */
    @Override
    protected void onWsReceive(Context context, Intent intent) {
        super.onWsReceive(context, intent);
        int msgType = intent.getIntExtra("msgType", 0);
        int result;
        String fMate;
        switch (msgType) {
            case MsgType.TABLE_APPLIANCECODE:
                // An overall reply ends the waiting round, so the pending worker will not mark
                // rows failed after its 30 s wait.
                run = false;
                result = intent.getIntExtra("result", -1);
                // finish does not return, so the list refresh and button reset below still run; a
                // result other than 0 or 1, including the default -1, keeps the screen open with
                // only the buttons reset.
                if (result == 0) {  //设备找到并对码
                    ToastUtil.showMessage(this, "对码成功");
                    finish();
                } else if (result == 1) { //设备未找到或者需要重新搜索
                    String reason = intent.getStringExtra("reason");
                    ToastUtil.showMessage(this, "对码失败：" + reason);
                    finish();
                }
                mAdpter.notifyDataSetChanged();
                mTvMateagin.setVisibility(View.VISIBLE);
                mTvMatethen.setVisibility(View.VISIBLE);
                mTvMateNo.setVisibility(View.GONE);
                break;
            case MsgType.TABLE_APPLIANCECODEBACK:
                String codeID = intent.getStringExtra("codeID");
                fMate = intent.getStringExtra("fMateStatus");
                // Every row whose code equals codeID is updated, so duplicate codes all change;
                // fMateStatus "true" gives 2 (pair success) and any other value gives 4 (pair
                // failed).
                for (int i = 0; i < mlistData.size(); i++) {
                    if (mlistData.get(i).getDevice_code().equals(codeID)) {
                        if (fMate.equals("true")) {
                            mlistData.get(i).setChannel_no(2); //对码成功
                        } else {
                            mlistData.get(i).setChannel_no(4); //对码失败
                        }
                    }
                }
                mAdpter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sets every row to 3, which the adapter shows as connection failed; this is the same change
     * as MyHandler case 1, but without refreshing the list.
     */
    private void mateFail() {
        for (int i = 0; i < mlistData.size(); i++) {
            mlistData.get(i).setChannel_no(3);
        }
    }

    /**
     * Adds Math.random()*i for i = 1, 10, ..., 10^8; the compound += truncates the running sum to
     * int at each step, so the i = 1 term always adds 0 and the result lies between 0 and
     * 111,111,102.
     */
    private int randomInt() {
        int r = 0;
        for (int i = 1, j = 0; j < 9; j++, i *= 10) {
            r += Math.random() * i;
        }
        return r;
    }

    @Override
    protected void findViews() {
        mTvMatethen = (TextView) findViewById(R.id.tv_matethen);
        mTvMateagin = (TextView) findViewById(R.id.tv_mateagin);
        mTvMateNo = (TextView) findViewById(R.id.tv_mateno);
        mListView = (ListView) findViewById(R.id.lv_matelist);

    }

    /**
     * Builds the adapter on the shared mlistData and wires three buttons: continue and retry each
     * start a new round, and stop ends the current one.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        mAdpter = new MateListAdpter(MateDeviceActivity.this, mlistData);
        mListView.setAdapter(mAdpter);
        mAdpter.notifyDataSetChanged();

        //去掉失败的设备后继续对码
        mTvMatethen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes rows in status 3 or 4; i-- rechecks the same index because the next row
                // shifts into it, so statuses [3,4,0] leave only the 0 row.
                for (int i = 0; i < mlistData.size(); i++) {
                    if (mlistData.get(i).getChannel_no() == 3 ||
                            mlistData.get(i).getChannel_no() == 4) {
                        mlistData.remove(i);
                        i--;
                    }
                }
                // Survivors go back to 0 (connecting), so the new round starts from a clean
                // display.
                for (int i = 0; i < mlistData.size(); i++) {
                    DeviceListJson obj = mlistData.get(i);
                    obj.setChannel_no(0);
                }
                mAdpter.notifyDataSetChanged();
                mate = TableOperateType.CONTINUE; //发送命令
                run = true;
                // Constructing send20 bumps round, so a worker of an older round neither sends, if
                // it is still in its first second, nor times out.
                Thread thread = new Thread(new send20());
                thread.start();
                // While a round runs only the stop button is shown; the reply, stop and timeout
                // paths reverse this.
                mTvMateagin.setVisibility(View.GONE);
                mTvMatethen.setVisibility(View.GONE);
                mTvMateNo.setVisibility(View.VISIBLE);
            }
        });

        //点击重新对码
        mTvMateagin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt from the database rather than from the current rows, so rows
                // removed by continue come back if the device is still unpaired.
                mlistData.clear();
                initListData();
                mAdpter.notifyDataSetChanged();
                mate = TableOperateType.CODE; //发送命令
                run = true;
                Thread thread = new Thread(new send20());
                thread.start();
                mTvMateagin.setVisibility(View.GONE);
                mTvMatethen.setVisibility(View.GONE);
                mTvMateNo.setVisibility(View.VISIBLE);
            }
        });

        //点击停止添加设备
        mTvMateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing run stops the current worker from sending, if it is still in its first
                // second, and from timing out later; round is left unchanged.
                run = false;
                Command20Json obj = new Command20Json();
                // The cancel command carries only a fresh message number and the cancel mode, with
                // no code list.
                obj.setMsgNo(randomInt());
                obj.setMate(TableOperateType.CANCELCODE);//结束对码
                SocketHelper.sendRequest(mWsService, MsgType.TABLE_APPLIANCECODE, obj);
                mTvMateagin.setVisibility(View.VISIBLE);
                mTvMatethen.setVisibility(View.VISIBLE);
                mTvMateNo.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mGatewayId = mSpUtil.getString("gatewayid", "");
        mlistData = new ArrayList<>();
        initListData();
    }

    /**
     * Appends to mlistData, so callers start from an empty list: initData creates a new one and
     * retry clears it. Only stored devices whose mate_status is the string "false" are added, each
     * as a new row holding just its code and status 0.
     */
    private void initListData() {  //将未组网的添加到未对码列表
        List<DeviceListJson> dblist = new ArrayList<>();
        dblist.addAll(MyApplication.getDb().getDevice12(mGatewayId));
        for (int i = 0; i < dblist.size(); i++) {
            if (dblist.get(i).getMate_status().equals("false")) {
                DeviceListJson info = new DeviceListJson();
                info.setDevice_code(dblist.get(i).getDevice_code());
                info.setChannel_no(0);
                mlistData.add(info);
            }
        }
    }

    @Override
    protected String initTitleCenterString() {
        return "设备对码";
    }

    @Override
    protected View initTitleRightButton() {
        return null;
    }

    @Override
    protected void onDestroy() {
        run = false; // 离开页面：本轮线程不再发送、不再更新界面
        super.onDestroy();
    }

    //发送对码命令，30秒内无结果则标记为连接失败
    class send20 implements Runnable {
        /**
         * Set when the runnable is built on the main thread; each construction increments round,
         * so afterwards only the newest worker matches round.
         */
        private final int mRound = ++round;

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                if (!run || mRound != round) return; // 这一秒里已停止对码(mate 0)或已开始新一轮：不再发出
                // Codes are joined into a bracketed comma list, so codes A1 and B2 give "[A1,B2]"
                // and an empty list gives "[]".
                String codeid = "[";

                Command20Json obj = new Command20Json();
                obj.setMsgNo(randomInt());
                obj.setMate(mate);
                // The gateway id is read again from preferences, using the same key as mGatewayId.
                obj.setRFcodeID(mSpUtil.getString("gatewayid", ""));
                for (int i = 0; i < mlistData.size(); i++) {
                    if (i == 0)
                        codeid = codeid + mlistData.get(i).getDevice_code();
                    else
                        codeid = codeid + "," + mlistData.get(i).getDevice_code();
                }
                codeid = codeid + "]"; //后添加中括号
                obj.setCodeID(codeid);
                SocketHelper.sendRequest(mWsService, MsgType.TABLE_APPLIANCECODE, obj);
                // During this wait, an overall reply or stop clears run and a newer round changes
                // round; either one suppresses the failure message.
                Thread.sleep(30000);
                if (run && mRound == round) {
                    // Rows are changed on the main thread through myHandler, not from this worker.
                    Message message = new Message();
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    //主线程处理
    MyHandler myHandler;

    /**
     * Built with the no-argument constructor in onCreate, so it is bound to the main thread's
     * Looper and handleMessage runs there.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI
            super.handleMessage(msg);
            // Only what = 1, the send20 timeout, is handled: every row becomes 3 (connection
            // failed), and the continue and retry buttons come back.
            switch (msg.what) {
                case 1:
                    for (int i = 0; i < mlistData.size(); i++) {
                        mlistData.get(i).setChannel_no(3);
                    }
                    mAdpter.notifyDataSetChanged();
                    mTvMateagin.setVisibility(View.VISIBLE);
                    mTvMatethen.setVisibility(View.VISIBLE);
                    mTvMateNo.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
