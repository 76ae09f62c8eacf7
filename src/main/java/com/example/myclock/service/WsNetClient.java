/*
 * Keeps a WebSocket connection to the server and turns each incoming JSON message into local work.
 * onMessage passes every message to one worker thread, reads its header to choose a case by
 * message type, and then does one of three things: it sends a broadcast with one shared action and
 * a msgType extra, it answers with more sync requests, or it writes the received rows into the
 * local database through MyApplication.getDb(). SpUtil holds the shared sync state. The stored
 * user and gateway ids decide which owner a table's sync time belongs to, and the time saved at
 * first login stands in for table 100. Every send helper wraps its payload in the same BaseJson
 * envelope.
 */
package com.example.myclock.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.beanjson.BaseJson;
import com.example.myclock.beanjson.Command22Json;
import com.example.myclock.beanjson.Command22MateJson;
import com.example.myclock.beanjson.Command40Json;
import com.example.myclock.beanjson.Command6Json;
import com.example.myclock.beanjson.DataJson;
import com.example.myclock.beanjson.DelTableJson;
import com.example.myclock.beanjson.HeadJson;
import com.example.myclock.beanjson.HeartbeatJson;
import com.example.myclock.beanjson.Respons10Json;
import com.example.myclock.beanjson.Respons1Json;
import com.example.myclock.beanjson.ResponsJson;
import com.example.myclock.beanjson.ResponsWithData;
import com.example.myclock.beanjson.SyncJson;
import com.example.myclock.beanjson.TableIdJson;
import com.example.myclock.beanjson.TimeJson;
import com.example.myclock.constant.MsgDirect;
import com.example.myclock.constant.MsgFcc;
import com.example.myclock.constant.MsgFrom;
import com.example.myclock.constant.MsgMagic;
import com.example.myclock.constant.MsgType;
import com.example.myclock.home.GetVersionJson;
import com.example.myclock.home.VersionUpdataJson;
import com.example.myclock.utils.SpUtil;
import com.example.myclock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Type;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsNetClient extends WebSocketClient{
	/**
	 * Used for toasts, SpUtil access and every broadcast the message cases send.
	 */
	private Context mContext;
	//心跳个数
	private int mHeartBeartCount;
	//心跳时间
	public long mHeartBeartTime;

	//线程池
	private ExecutorService mExecutorService;

	//网关UID
	private String mGatewayId;

	//用户ID
	private String mUserId;

	private SpUtil mSpUtil;

	private String TAG = "WsNetClient";

	/**
	 * Reloaded from SpUtil on each sendDeviceSynRequest call, together with mAccountId, to build
	 * the key of the stored device sync time.
	 */
	private int mHouseInfoId;

	private String mAccountId;

	/**
	 * 连接打开/关闭回调接口
	 */
	private OnOpenedAndClosedListener onOpenedAndClosedListener;

	public WsNetClient(URI serverUri, Draft draft, Context context){
		super(serverUri,draft);
		init(context);
	}

	public WsNetClient(URI uri, Context context){
		super(uri);
		init(context);
	}

	public WsNetClient(URI serverUri, Draft protocolDraft,
					   Map<String, String> httpHeaders, int connectTimeout,Context context){
		super(serverUri,protocolDraft,httpHeaders,connectTimeout);
		init(context);
	}


	/**
	 * Shared by all constructors. The sync requests ask with the user now logged in (case 1) and the
	 * gateway just opened (case 10), not with the ids stored at construction.
	 */
	private void init(Context context){
		mContext = context;
		mSpUtil = SpUtil.getInstance(context);
		// Incoming messages are handled one at a time on one thread, in arrival order.
		mExecutorService = Executors.newSingleThreadExecutor();
		mUserId = mSpUtil.getString("userid", "");
		mGatewayId = mSpUtil.getString("gatewayid", "");
 	}

	/**
	 * WebScoket连接建立回调
     */
	public void onOpen(ServerHandshake handshake) {
		// The listener is told first, before the handshake headers are logged.
		if(onOpenedAndClosedListener!=null){
			onOpenedAndClosedListener.onOpened();
		}
		// Logs each handshake header name with its value.
		Iterator<String> it=handshake.iterateHttpFields();
		while(it.hasNext()){
			String st=it.next();
			LogUtils.w("WsNetClient:onOpen=="+st+"=="+handshake.getFieldValue(st));
		}
		if(MyApplication.isLogin){
		}
	}
	/**
	 * WebScoket关闭回调
     */
	public void onClose(int code, String reason, boolean remote) {
		LogUtils.w("WsNetClient:连接关闭============onClose");
		// After shutdown the executor rejects new tasks, so messages arriving on this client after
		// close are not processed.
		mExecutorService.shutdown();
		if(this.onOpenedAndClosedListener!=null){
			onOpenedAndClosedListener.onClosed();
		}
	}
	public void close(){
		super.close();
 	}

	/**
	 * Logs the outgoing text and then hands it to the library, which throws
	 * NotYetConnectedException while the socket is not open.
	 */
	public void send(String text) throws NotYetConnectedException {
		LogUtils.w("WsNetClient:发送数据============" + text);
		super.send(text);
 	}

 	/**
	 * WebScoket异常回调
     */
	public void onError(Exception ex) {
		ToastUtil.showMessage(mContext, R.string.toast_error_connect);
		ex.printStackTrace();
		LogUtils.w("WsNetClient:连接失败============" + ex.getMessage());
	}

	/**
	 * 数据接受回调方法
     */
	public void onMessage(final String message) {

		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				LogUtils.w("WsNetClient:onMessage===="+message);
				// An empty or null message is dropped without a broadcast.
				if(!TextUtils.isEmpty(message)){
					Gson gson = new Gson();
					// The header is parsed only to read msgType; each case then parses the whole
					// message again with its own payload type, and types not listed in the switch
					// are ignored.
					HeadJson mHj = gson.fromJson(message, HeadJson.class);
					Type type;
					switch(mHj.getMsgType()){
						case MsgType.LOGIN_USER:
							Intent loginIntent = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							loginIntent.putExtra("msgType", mHj.getMsgType());
							ResponsJson responsesLogin = null;
							// These defaults are what gets broadcast when the reply has no value:
							// result -1 and reason null.
							int result = -1;
							String reason = null;
							type = new TypeToken<DataJson<ResponsJson>>(){	}.getType();
							DataJson<ResponsJson> rsponsM = gson.fromJson(message, type);
							responsesLogin = rsponsM.getValue();
							if(responsesLogin != null){
								result = responsesLogin.getResult();
								reason = responsesLogin.getReason();
								if(result == 0){
									LogUtils.w(TAG+"用户登录成功");
									//登录成功发送同步时间
									for(int i = 1; i < 3; i++) {
										List<TimeJson> obj = new ArrayList<TimeJson>();
										TimeJson info = new TimeJson();
										info.setTabNo(i);
										info.setfTime(MyApplication.getDb().getFTime(i, mSpUtil.getString("userid", "")));
										obj.add(info);
										BaseJson<List<TimeJson>>bj = new BaseJson<List<TimeJson>>();
										bj.setMagic(MsgMagic.MAGIC);
										bj.setMsgType(MsgType.DBSYN_DEVICE);
										bj.setFrom(MsgFrom.APP);
										bj.setDirect(MsgDirect.REQUEST);
										bj.setFcc(MsgFcc.FCC);
										bj.setValue(obj);
										Gson go = new Gson();
										send(go.toJson(bj));
									}
									// The same message is read a second time as Respons1Json to
									// get the server time.
									type = new TypeToken<DataJson<Respons1Json>>(){	}.getType();
									DataJson<Respons1Json> datasR = gson.fromJson(message, type);
									long ftime = datasR.getValue().getTime();
									// Stored only while no time is saved yet (0), so the first
									// login's time is kept; later it stands in for table 100 when
									// that table has no sync time.
									if(mSpUtil.getLong("ftime", 0) == 0){
										mSpUtil.put("ftime", ftime);
									}
								}
							}
							loginIntent.putExtra("result", result);
							loginIntent.putExtra("reason", reason);
							mContext.sendBroadcast(loginIntent);
							break;
						case MsgType.HEARTBEART:
							// Public, so other code can compare it with the current time to judge
							// whether the server still answers heartbeats.
							mHeartBeartTime = System.currentTimeMillis();
							break;
						case MsgType.STATUS:
							//8号命令
							ToastUtil.showMessage(mContext, "8号命令收到");
							ToastUtil.showMessage(mContext, message);
							Type type8 = new TypeToken<DataJson<List<Command6Json>>>() {
							}.getType();
							DataJson<List<Command6Json>> data8 = gson.fromJson(message, type8);
							Intent intent8 = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							intent8.putExtra("msgType", mHj.getMsgType());
							// Only the first entry of the status list is forwarded.
							intent8.putExtra("function", data8.getValue().get(0).getFunction());
							intent8.putExtra("status", data8.getValue().get(0).getStatus());
							intent8.putExtra("codeID", data8.getValue().get(0).getCodeID());
							intent8.putExtra("type", data8.getValue().get(0).getType());
							mContext.sendBroadcast(intent8);
							break;
						case MsgType.LOGIN_GATEWAY:
							//10号命令返回
							Type type10 = new TypeToken<DataJson<Respons10Json>>() {
							}.getType();
							DataJson<Respons10Json> data10 = gson.fromJson(message, type10);
							// Looked up from the gateway codeID before the result is checked, so
							// it is broadcast even when the gateway login failed.
							int functionid = MyApplication.getDb().getFunction(data10.getValue().getCodeID());
							if(data10.getValue().getResult() == 0) {
								// The link status is compared as the string "true".
								if (data10.getValue().getfLinkStatus().equals("true")) {
									//联动状态为true时请求同步各表的时间
									int[] arr = {12, 13, 14, 21, 100};
									for (int i = 0; i < arr.length; i++) {
										List<TimeJson> obj = new ArrayList<TimeJson>();
										TimeJson info = new TimeJson();
										info.setTabNo(arr[i]);
										long ft = MyApplication.getDb().getFTime(arr[i], data10.getValue().getCodeID());
										if (arr[i] == 100 && ft == 0) {
											ft = mSpUtil.getLong("ftime", 0);
										}
										info.setfTime(ft);
										obj.add(info);
										BaseJson<List<TimeJson>> bj = new BaseJson<List<TimeJson>>();
										bj.setMagic(MsgMagic.MAGIC);
										bj.setMsgType(MsgType.DBSYN_DEVICE);
										bj.setFrom(MsgFrom.APP);
										bj.setDirect(MsgDirect.REQUEST);
										bj.setFcc(MsgFcc.FCC);
										bj.setValue(obj);
										Gson go = new Gson();
										send(go.toJson(bj));
									}
								}
							}
							// Broadcast whatever the result is, so listeners always learn the
							// outcome.
							Intent intent10 = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							intent10.putExtra("msgType", mHj.getMsgType());
							intent10.putExtra("result", data10.getValue().getResult());
							intent10.putExtra("reason", data10.getValue().getReason());
							intent10.putExtra("fLinkStatus", data10.getValue().getfLinkStatus());
							intent10.putExtra("functionid", functionid);
							mContext.sendBroadcast(intent10);
							break;
						case MsgType.USETABLE:
							//11号命令
							Type TypeSms = new TypeToken<DataJson<ResponsJson>>() {
							}.getType();
							DataJson<ResponsJson> dataSms = gson.fromJson(message, TypeSms);
							// A result of 0 means success; any other result shows the server's
							// reason in the toast.
							if(dataSms.getValue().getResult() == 0) {
								ToastUtil.showMessage(mContext, "操作成功");
							} else {
								ToastUtil.showMessage(mContext,"操作失败：" + dataSms.getValue().getReason());
							}
							Intent intent11 = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							intent11.putExtra("msgType", mHj.getMsgType());
							intent11.putExtra("result", dataSms.getValue().getResult());
							intent11.putExtra("reason", dataSms.getValue().getReason());
							mContext.sendBroadcast(intent11);
							break;
						case MsgType.TABLE_INSERT:
							//12号命令
							Gson gson_12 = new Gson();
							DataJson<ResponsWithData> datas_12  = gson_12.fromJson(message, new TypeToken<DataJson<ResponsWithData>>() {}.getType());
							ResponsWithData responses_12 = datas_12.getValue();
							// No broadcast is sent when the reply has no value.
							if(responses_12 != null) {
								Intent intent_12 = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
								intent_12.putExtra("msgType", mHj.getMsgType());
								intent_12.putExtra("result", responses_12.getResult());
								intent_12.putExtra("reason", responses_12.getReason());
								intent_12.putExtra("msgNo", responses_12.getMsgNo());
								intent_12.putExtra("responses_12", responses_12.getDatas());
								mContext.sendBroadcast(intent_12);
							}
							break;
						case MsgType.DBSYN_UPDATE:
							Type typefTime = new TypeToken<DataJson<List<TableIdJson>>>(){	}.getType();
							DataJson<List<TableIdJson>> data = gson.fromJson(message, typefTime);
							List<TableIdJson> datas = new ArrayList<TableIdJson>();
							// The server lists the tables that changed, and the reply is a single
							// request that asks for all of them at once, unlike the
							// one-request-per-table loops in the login cases.
							datas = data.getValue();
							List<TimeJson> obj = new ArrayList<TimeJson>();
							for(int i = 0; i < datas.size(); i++){
								TimeJson tj = new TimeJson();
								String userid;
								int ti = datas.get(i).getTabId();
								// Tables 1 and 2 belong to the user and every other table belongs
								// to the gateway, so the sync time is looked up under that owner's
								// id.
								if(ti == 1 || ti == 2) {
									userid = mSpUtil.getString("userid", "");
								} else {
									userid = mSpUtil.getString("gatewayid", "");
								}
								long te = MyApplication.getDb().getFTime(datas.get(i).getTabId(), userid);
								// A table 100 with no stored time falls back to the first login's
								// ftime, as in the gateway login case.
								if(ti == 100 && te == 0){
									te = mSpUtil.getLong("ftime", 0);
								}
								tj.setfTime(te);
								tj.setTabNo(datas.get(i).getTabId());
								obj.add(tj);
							}
							BaseJson<List<TimeJson>> bj = new BaseJson<List<TimeJson>>();

							bj.setMagic(MsgMagic.MAGIC);
							bj.setMsgType(MsgType.DBSYN_DEVICE);
							bj.setFrom(MsgFrom.APP);
							bj.setDirect(MsgDirect.REQUEST);
							bj.setFcc(MsgFcc.FCC);
							bj.setValue(obj);
							Gson go = new Gson();
							send(go.toJson(bj));
							break;
						case MsgType.HARDWARE_GET:
							Type type18 = new TypeToken<DataJson<GetVersionJson>>() {
							}.getType();
							DataJson<GetVersionJson> data18 = gson.fromJson(message, type18);
							Intent intent18 = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							intent18.putExtra("msgType", mHj.getMsgType());
							intent18.putExtra("fNewVersion", data18.getValue().getfNewVersion());
							intent18.putExtra("fSoftwareV", data18.getValue().getfSoftwareV());
							mContext.sendBroadcast(intent18);
							break;
						case MsgType.HARDWARE_UPDATE:
							Type type19 = new TypeToken<DataJson<VersionUpdataJson>>(){	}.getType();
							DataJson<VersionUpdataJson> data19 = gson.fromJson(message, type19);
							Intent intent19 = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							intent19.putExtra("msgType", mHj.getMsgType());
							intent19.putExtra("result", data19.getValue().getResult());
							intent19.putExtra("reason", data19.getValue().getReason());
							mContext.sendBroadcast(intent19);
							break;
						case MsgType.DBSYN_DEVICE_BACK_0:
							Type typeSyncTime = new TypeToken<DataJson<Command40Json>>() {
							}.getType();
							DataJson<Command40Json> data40 = gson.fromJson(message, typeSyncTime);
							// A count of 0 means no rows came back, so the stored sync time is
							// left as it is, although the broadcast below is still sent.
							if(data40.getValue().getNum() != 0) {
								List<String> listkey = new ArrayList<String>();
								List<String> listval = new ArrayList<String>();
								listkey.add("table_id");
								listkey.add("ftime");
								listkey.add("user_id");
								listval.add(String.valueOf(data40.getValue().getTabNo()));
								listval.add(String.valueOf(data40.getValue().getfTime()));
								String idVal;
								int tabnoa = data40.getValue().getTabNo();
								// listkey and listval are parallel: table_id, ftime, user_id. The
								// owner id follows the same rule as above, with the user for
								// tables 1 and 2 and the gateway otherwise.
								if(tabnoa == 1 || tabnoa == 2){
									listval.add(mSpUtil.getString("userid", ""));
									idVal = mSpUtil.getString("userid", "");
								}else{
									listval.add(mSpUtil.getString("gatewayid", ""));
									idVal = mSpUtil.getString("gatewayid", "");
								}
								// Inserts or updates the table's sync time, matching the
								// device_ftime row by user_id and table_id.
								if(
									MyApplication.getDb().isDoubleHave("device_ftime",
											"user_id",
											"table_id",
											idVal,
											String.valueOf(data40.getValue().getTabNo()))){
									//存在，更新
									MyApplication.getDb().upDataFtime(listkey, listval);
									LogUtils.w(listval.get(0) + "ftime" + listval.get(1) +
											MyApplication.getDb().getFTime(Integer.valueOf(listval.get(0)), listval.get(2))+ "===update");
								}else {
									//插入
									MyApplication.getDb().inSert("device_ftime",
											listkey,
											listval);
									LogUtils.w("ftime===insert");
								}
								MyApplication.getDb().getFTimeList();
							}
							Intent intent40 = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							intent40.putExtra("msgType", mHj.getMsgType());
							mContext.sendBroadcast(intent40);
							break;
						case MsgType.DBSYN_DEVICE_BACK_1:
							List<String> listKey = new ArrayList<String>();
							List<String> listValue = new ArrayList<String>();
							Type typeSData = new TypeToken<DataJson<SyncJson>>() {
							}.getType();
							DataJson<SyncJson> data41 = gson.fromJson(message, typeSData);
							SyncJson valueSjson = data41.getValue();
							// The message is first read with a raw SyncJson only to learn the
							// table number and its local table name.
							String tabNo = valueSjson.getTabNo();
							String tabName = MyApplication.getDb().getTabName(tabNo);
							String t = valueSjson.getfData().toString();
							// Table "100" carries deletion records and not rows, so it is parsed
							// again as a list of DelTableJson.
							if(tabNo.equals("100")) {
								//表100为删除记录
								Type typefDelData = new TypeToken<DataJson<SyncJson<List<DelTableJson>>>>() {
								}.getType();
								DataJson<SyncJson<List<DelTableJson>>> DjData = gson.fromJson(message, typefDelData);
								SyncJson<List<DelTableJson>> delDBa = DjData.getValue();
								List<DelTableJson> delList =  new ArrayList<DelTableJson>();

								delList = delDBa.getfData();

								// Each deletion names its own tab_id, so the target table can
								// differ for each entry; dele gets the whole list and the index i
								// of the current entry.
								for(int i = 0; i < delList.size(); i++){
									String delTabName = MyApplication.getDb().getTabName(delList.get(i).getTab_id());
									MyApplication.getDb().dele(delTabName ,delList,i);
									LogUtils.w(delList.get(i).getTab_id() + "===" + delTabName + "===delete");
								}
							}else {
								// org.json is used here because the row columns differ for each
								// table and cannot be bound to one Java type.
								JSONObject jo = null;
								JSONObject jValue = null;
								JSONArray arr = null;
								try {
									jo = new JSONObject(message);
									jValue = jo.getJSONObject("value");
									arr = jValue.getJSONArray("fData");
									// Each row starts with empty lists; keys and values are appended
									// in step, so listKey.get(i) always matches listValue.get(i).
									for (int i = 0; arr.length() > i; i++) {
										JSONObject arrItem = arr.getJSONObject(i);
										listKey.clear();
										listValue.clear();
										Iterator it = arrItem.keys();
										while(it.hasNext()) {
											String d = it.next().toString();
											listKey.add(d);
											listValue.add(arrItem.get(d).toString());
										}
										// Inserts or updates each row as soon as it is read, so a
										// JSONException on a later row leaves the earlier rows
										// already written and skips the rest.
										setDb(listKey, listValue, tabNo, tabName);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							break;
						case MsgType.TABLE_APPLIANCECODE:
							Type typeBind = new TypeToken<DataJson<ResponsJson>>(){}.getType();
							DataJson<ResponsJson> dataBind = gson.fromJson(message, typeBind);
							Intent intentBind = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							intentBind.putExtra("msgType", mHj.getMsgType());
							intentBind.putExtra("result", dataBind.getValue().getResult());
							intentBind.putExtra("reason", dataBind.getValue().getReason());
							mContext.sendBroadcast(intentBind);
							break;
						case MsgType.TABLE_APPLIANCECODEBACK:
							Type typeMent = new TypeToken<DataJson<Command22Json<List<Command22MateJson>>>>() {
							}.getType();
							DataJson<Command22Json<List<Command22MateJson>>> data22 = gson.fromJson(message, typeMent);
							Intent intent22 = new Intent("com.lmsj.Mhome.action.WSDATACHANGED");
							intent22.putExtra("msgType", mHj.getMsgType());
							// Only the first entry of the pairing results is forwarded.
							intent22.putExtra("codeID", data22.getValue().getDatas().get(0).getCodeID());
							intent22.putExtra("fMateStatus", data22.getValue().getDatas().get(0).getfMateStatus());
							mContext.sendBroadcast(intent22);
							break;
					}
				}
			}
		});
		
	}
	/**
	 * Inserts or updates one row, using its sync_id column to find an existing row.
	 */
	public void setDb(List<String> listKey, List<String> listValue, String tabNo, String tabName){
		// If there is no sync_id key, j stays 0 and the first column is used for the lookup; if
		// sync_id appears more than once, the last one wins. For example, keys [name, sync_id,
		// state] give j = 1.
		int j = 0;
		for(int i = 0; i < listKey.size(); i++){
			if(listKey.get(i).equals("sync_id")){
				j = i;
			}
		}
		if(MyApplication.getDb().isHave(tabName, listKey.get(j), listValue.get(j))){
			//存在，更新
			MyApplication.getDb().upData(tabName, listKey, listValue, j);
			LogUtils.w(tabNo + "===" + tabName + "===update");
		}else {
			//插入
			MyApplication.getDb().inSert(tabName ,listKey,listValue);
			LogUtils.w(tabNo + "===" + tabName + "===insert");
		}
	}
	
	public void setOnOpenedAndClosedListener(OnOpenedAndClosedListener opd){
		this.onOpenedAndClosedListener = opd;
	}

	/**
	 * 发送心跳包
     */
	public void sendHeartbeart(){
		// 封装对象
		BaseJson<HeartbeatJson>bj = new BaseJson<HeartbeatJson>();
		bj.setMagic(MsgMagic.MAGIC);
		bj.setMsgType(MsgType.HEARTBEART);
		bj.setFrom(MsgFrom.APP);
		bj.setDirect(MsgDirect.REQUEST);
		bj.setFcc(MsgFcc.FCC);
		HeartbeatJson hj = new HeartbeatJson();
		// The counter runs from 0 to 59 and then wraps, so after the sixtieth heartbeat it returns
		// to 0.
		hj.setHeartbeat(mHeartBeartCount);
		bj.setValue(hj);
		Gson gson = new Gson();
		String jsonString = gson.toJson(bj);
		send(jsonString);
		mHeartBeartCount = (mHeartBeartCount+1)%60;
	}

	/**
	 * Always asks with fTime 0, which is the same as never having synced.
	 */
	public void sendCCSynRequest(){
		long fTime = 0;
		BaseJson<TimeJson> bj = new BaseJson<TimeJson>();
		bj.setMagic(MsgMagic.MAGIC);
		bj.setMsgType(MsgType.DBSYN_CC);
		bj.setFrom(MsgFrom.APP);
		bj.setDirect(MsgDirect.REQUEST);
		bj.setFcc(MsgFcc.FCC);
		TimeJson tj = new TimeJson();
		tj.setfTime(fTime);
		bj.setValue(tj);
		Gson gson = new Gson();
		send(gson.toJson(bj));
	}

	/**
	 * 发送手机同步设备请求
     */
	public void sendDeviceSynRequest(){
		mAccountId = mSpUtil.getString("accountId", "");
		mHouseInfoId = mSpUtil.getInt("houseInfoId", 0);
		// The key joins the account id and the house id, so accountId "abc" with houseInfoId 7
		// reads "devicedbsyctimeabc7"; if nothing is stored under it, the request asks with 0.
		long fTime = SpUtil.getInstance(mContext).getLong("devicedbsyctime" + mAccountId + mHouseInfoId,
				0);
		BaseJson<TimeJson> bj = new BaseJson<TimeJson>();
		bj.setMagic(MsgMagic.MAGIC);
		bj.setMsgType(MsgType.DBSYN_DEVICE);
		bj.setFrom(MsgFrom.APP);
		bj.setDirect(MsgDirect.REQUEST);
		bj.setFcc(MsgFcc.FCC);
		TimeJson tj = new TimeJson();
		tj.setfTime(fTime);
		bj.setValue(tj);
		Gson gson = new Gson();
		send(gson.toJson(bj));
	}
}
