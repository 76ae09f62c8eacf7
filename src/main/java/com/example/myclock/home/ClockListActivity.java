/*
 * Shows the devices of the gateway stored under "gatewayid" in two sections: devices whose
 * mate_status is "true", and all other devices. Each section has a normal ListView and an edit
 * ListView that share one data list, and the second title button switches between the two sets.
 * The lists are rebuilt from the database in onCreate, in onResume and when a DBSYN_DEVICE_BACK_0
 * message arrives, and then every adapter is notified. The user's level for the gateway decides
 * whether adding devices, edit mode and the mPeidui link are available.
 */
package com.example.myclock.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.adddevice.AddDeviceChooseActivity;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.clock.ClockDetailActivity;
import com.example.myclock.constant.MsgType;
import com.example.myclock.updata.UpdataClockActivity;
import com.example.myclock.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ClockListActivity extends BaseActivity implements DeviceListHideAdpter.Callback {
    /**
     * Each normal/Hide pair shows the same list, and key decides which list of each pair is
     * visible.
     */
    private ListView mInListView, mOutListView, mInListViewHide, mOutListViewHide;
    /**
     * Both lists are handed to the adapters by reference, so they are refilled in place and never
     * reassigned.
     */
    private List<DeviceListJson> mListData;
    private List<DeviceListJson> mOutListData;
    private DeviceListAdpter madpter;
    private DeviceListHideAdpter madpterHide;
    private OutDeviceListAdpter mOutAdpter;
    private OutDeviceListHideAdpter mOutAdpterHide;
    private LinearLayout mllin, mllout;
    /**
     * Read from shared preferences in initData; every database query here is scoped to it.
     */
    private String mGatewayId;
    private TextView mPeidui;
    /**
     * Level 1 unlocks adding devices, edit mode and the mPeidui link; any other value blocks them.
     */
    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_list);
        findViews();
        // initData must run before initViews, because setHide and the adapter constructors read
        // the lists and the level that initData prepares.
        initData(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    protected void onWsReceive(Context context, Intent intent) {
        super.onWsReceive(context, intent);
        int msgType = intent.getIntExtra("msgType", 0);
        switch (msgType) {
            // device list changed on the server
            case MsgType.DBSYN_DEVICE_BACK_0:
                long l = System.currentTimeMillis();
                while (System.currentTimeMillis()-l<300){

                }
                // Refills both lists in place, updates section visibility, then notifies all four
                // adapters, since each pair shares one list.
                initDeviceListData();
                setHide();
                madpter.notifyDataSetChanged();
                madpterHide.notifyDataSetChanged();

                mOutAdpter.notifyDataSetChanged();
                mOutAdpterHide.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void findViews() {
        mInListView = (ListView) findViewById(R.id.lv_inlist);
        mOutListView = (ListView) findViewById(R.id.lv_outlist);
        mInListViewHide = (ListView) findViewById(R.id.lv_inlisthide);
        mOutListViewHide = (ListView) findViewById(R.id.lv_outlisthide);
        mllin = (LinearLayout) findViewById(R.id.ll_devicein);
        mllout = (LinearLayout) findViewById(R.id.ll_deviceout);
        mPeidui = (TextView) findViewById(R.id.tv_peidui);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Visibility is set before the adapters are attached, so empty sections start out hidden.
        setHide();
        madpter = new DeviceListAdpter(this, mListData);
        mInListView.setAdapter(madpter);
        madpter.notifyDataSetChanged();
        madpterHide = new DeviceListHideAdpter(this, mListData, this);
        mInListViewHide.setAdapter(madpterHide);
        madpterHide.notifyDataSetChanged();

        mOutAdpter = new OutDeviceListAdpter(this, mOutListData);
        mOutListView.setAdapter(mOutAdpter);
        mOutAdpter.notifyDataSetChanged();
        mOutAdpterHide = new OutDeviceListHideAdpter(this, mOutListData);
        mOutListViewHide.setAdapter(mOutAdpterHide);
        mOutAdpterHide.notifyDataSetChanged();

        mInListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a link_status of exactly "false" blocks the detail screen; any other
                // non-null value opens ClockDetailActivity with that row's device code and name.
                if (mListData.get(position).getLink_status().equals("false")) {
                    ToastUtil.showMessage(ClockListActivity.this, "设备不在线");
                } else {
                    Intent i = new Intent(ClockListActivity.this, ClockDetailActivity.class);
                    i.putExtra("device_code", mListData.get(position).getDevice_code());
                    i.putExtra("name", mListData.get(position).getName());
                    startActivity(i);
                }
            }
        });
        mPeidui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ClockListActivity.this, MateDeviceActivity.class));
            }
        });
        mInListViewHide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edit-mode rows open UpdataClockActivity with the device code, name and sync id
                // of the tapped row, indexed in the same list that the adapter shows.
                Intent i = new Intent(ClockListActivity.this, UpdataClockActivity.class);
                i.putExtra("deviceid", mListData.get(position).getDevice_code());
                i.putExtra("devicename", mListData.get(position).getName());
                i.putExtra("syncid", mListData.get(position).getSync_id());
                startActivity(i);
            }
        });
        mOutListViewHide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ClockListActivity.this, UpdataClockActivity.class);
                i.putExtra("deviceid", mOutListData.get(position).getDevice_code());
                i.putExtra("devicename", mOutListData.get(position).getName());
                i.putExtra("syncid", mOutListData.get(position).getSync_id());
                startActivity(i);
            }
        });
    }

    /**
     * A section is shown only when its list has rows. mPeidui follows the out section but is then
     * forced hidden unless level is 1, so the level check must stay last. For example, level 2
     * with three out devices shows the out section but no mPeidui.
     */
    private void setHide() {
        if (mListData.size() == 0) {
            mllin.setVisibility(View.GONE);
        } else {
            mllin.setVisibility(View.VISIBLE);
        }
        if (mOutListData.size()==0){
            mPeidui.setVisibility(View.GONE);
            mllout.setVisibility(View.GONE);
        }
        else {
            mllout.setVisibility(View.VISIBLE );
            mPeidui.setVisibility(View.VISIBLE);
        }
        if (level!=1){
            mPeidui.setVisibility(View.GONE);
        }
    }

    /**
     * 0 means the normal lists are shown and 1 means the edit lists are shown; only the second
     * title button changes it.
     */
    private int key = 0;

    private int randomInt() {
        int r = 0;
        int i, m = 1;
        for (i = 0; i < 9; i++) {
            r = r + (int) (Math.random() * m);
            m *= 10;
        }
        return r;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mGatewayId = mSpUtil.getString("gatewayid", "");
        // The level is looked up once per creation and is not refreshed in onResume.
        level = MyApplication.getDb().getLevel(mGatewayId, mSpUtil.getString("userid",""));
        mListData = new ArrayList<>();
        mOutListData = new ArrayList<>();
        initDeviceListData();
    }

    /**
     * Rebuilds both lists from getDevice12 for the current gateway. Rows whose mate_status is
     * exactly "true" go to mListData and all others go to mOutListData. Each row is copied into a
     * new DeviceListJson that holds only the name, device code, link status and sync id. The lists
     * are cleared rather than replaced because the adapters keep references to them.
     */
    private void initDeviceListData() {
        mListData.clear();
        mOutListData.clear();
        List<DeviceListJson> dblist = new ArrayList<>();
        dblist.addAll(MyApplication.getDb().getDevice12(mGatewayId));

            for (int i = 0; i < dblist.size(); i++) {
                // mate_status must be non-null for every row returned by the database.
                if (dblist.get(i).getMate_status().equals("true")) {
                    DeviceListJson info = new DeviceListJson();
                    info.setName(dblist.get(i).getName());
                    info.setDevice_code(dblist.get(i).getDevice_code());
                    info.setLink_status(dblist.get(i).getLink_status());
                    info.setSync_id(dblist.get(i).getSync_id());
                    mListData.add(info);
                } else {
                    DeviceListJson info = new DeviceListJson();
                    info.setName(dblist.get(i).getName());
                    info.setDevice_code(dblist.get(i).getDevice_code());
                    info.setLink_status(dblist.get(i).getLink_status());
                    info.setSync_id(dblist.get(i).getSync_id());
                    mOutListData.add(info);
                }
            }
    }

    @Override
    protected String initTitleCenterString() {
        return MyApplication.getDb().getGatewayName(mSpUtil.getString("gatewayid",""));
    }

    @Override
    protected View initTitleRightButton() {
        ImageView bt_right = new ImageView(this);
        bt_right.setImageResource(R.drawable.add);
        bt_right.setScaleType(ImageView.ScaleType.CENTER);
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only level 1 may open AddDeviceChooseActivity; other levels only get a toast.
                if (level==1) {
                    startActivity(new Intent(ClockListActivity.this, AddDeviceChooseActivity.class));
                }else {
                    ToastUtil.showMessage(ClockListActivity.this,"授权用户无法操作");
                }
            }
        });
        return bt_right;
    }
    @Override
    protected View initTitleRightButton2() {
        // Declared final so the listener can swap this button's own icon between setgateway and
        // list_yes.
        final ImageView bt_right = new ImageView(this);
        bt_right.setImageResource(R.drawable.setgateway);
        bt_right.setScaleType(ImageView.ScaleType.CENTER);
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level==1) {
                    // With key 0, a tap hides the normal lists, shows the edit lists and sets key
                    // to 1; the next tap reverses this.
                    if (key == 0) {
                        bt_right.setImageResource(R.drawable.list_yes);
                        mInListView.setVisibility(View.GONE);
                        mInListViewHide.setVisibility(View.VISIBLE);
                        mOutListView.setVisibility(View.GONE);
                        mOutListViewHide.setVisibility(View.VISIBLE);
                        key = 1;
                    } else {
                        bt_right.setImageResource(R.drawable.setgateway);
                        mInListView.setVisibility(View.VISIBLE);
                        mInListViewHide.setVisibility(View.GONE);
                        mOutListView.setVisibility(View.VISIBLE);
                        mOutListViewHide.setVisibility(View.GONE);
                        key = 0;
                    }
                }else {
                    ToastUtil.showMessage(ClockListActivity.this,"授权用户无法操作");
                }
            }
        });
        return bt_right;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns, so database changes made while another screen was
        // on top appear. onCreate has already created the adapters that are notified here.
        initDeviceListData();
        setHide();
        madpter.notifyDataSetChanged();
        madpterHide.notifyDataSetChanged();
        mOutAdpter.notifyDataSetChanged();
        mOutAdpterHide.notifyDataSetChanged();
    }
    @Override
    public void click(View v) {

    }
}
