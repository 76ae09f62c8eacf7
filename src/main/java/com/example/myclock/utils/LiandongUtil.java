/*
 * Posts a record ID and turn type to a server endpoint with xUtils HttpUtils, parses the reply
 * with Gson and hands the resulting boolean array to a caller-supplied listener. The constructor
 * prepares the HTTP client, a loading dialog and the stored house ID. getOneAutoWeekDay dismisses
 * that dialog when the request ends either way, and shows a toast with the server's message on a
 * non-zero code or a fixed text on connection failure.
 */
package com.example.myclock.utils;

import android.content.Context;

import com.example.myclock.beanjson.BaseHttpJson;
import com.example.myclock.diyview.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 提供联动策略的网络请求类(获取周期策略)
 * 这里统一建立了下载进度框
 */
public class LiandongUtil {

    public  HttpUtils mHttpUtils;
    private Context mContext;
    private LoadingDialog mLoadingDialog;
    private SpUtil mSpUtils;
    private int mHouseID;

    public LiandongUtil(Context context){
        mContext = context;
        //这里设置一下网络请求时间
        mHttpUtils = new HttpUtils(5000);
        mLoadingDialog = new LoadingDialog(context);
        mSpUtils = SpUtil.getInstance(context);
        //设置下当前的  HouseID
        mHouseID = mSpUtils.getInt("houseInfoId",0);
    }
    /**
     * 获取联动数组
     */
    public void getOneAutoWeekDay(int fID, int fTurnType, final ONLIANDONGCALLBACKLISTENER onliandongcallbacklistener){
        RequestParams params = new RequestParams();
        params.addBodyParameter("fID", "" + fID);
        params.addBodyParameter("fTurnType", "" + fTurnType);

            mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://appapi.example:8089/lmAPI/GetOneAutoWeekDay", params,
                    new RequestCallBack<String>(){
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            //Json解析
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic type so that data is parsed as a
                            // boolean array; what each element means is left to the listener.
                            BaseHttpJson<boolean[]> result = gson.fromJson(responseInfo.result,
                                    new TypeToken<BaseHttpJson<boolean[]>>() {
                                    }.getType());
                            int code = result.getCode();
                            // Only code 0 reaches the listener; with a null listener the result is
                            // dropped.
                            if (code == 0) {
                                boolean[] response = result.getData();
                                //如果返回的json的数据不为空，那么就赋值
                                if(onliandongcallbacklistener != null){
                                    onliandongcallbacklistener.onLiandongCallBack(response);
                                }
                            }else {
                                //发生错误就提示一下
                                ToastUtil.showMessage(mContext,result.getMessage());
                            }
                            //网络请求结束了
                            mLoadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            mLoadingDialog.dismiss();
                            ToastUtil.showMessage(mContext, "服务器连接失败,请稍后再试");
                        }
                    });

    }

    public interface ONLIANDONGCALLBACKLISTENER<T>{
        void onLiandongCallBack(T response);
    }
}
