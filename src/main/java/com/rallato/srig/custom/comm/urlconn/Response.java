/*
 * Unpacks the Result that Comm posts in a Message into a map for UI code. When the transport or
 * the server reports failure, it shows a toast on the given fragment or activity. A transport
 * failure yields null. A reply whose succeed flag is false yields null unless returnMapWhenFalse
 * is set.
 */
package com.rallato.srig.custom.comm.urlconn;

import android.os.Message;

import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.comm.model.Result;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.fragment.BaseFragment;

import java.util.HashMap;

public class Response {
    private static Response instance = null;
    public static Response getInstance() {
        if (instance == null) {
            instance = new Response();
        }
        return instance;
    }
    public HashMap getResponse(Message msg,Object object,boolean returnMapWhenFalse){
        HashMap map =null;
        Result result=(Result) msg.obj;
        if(Comm.RESULT_SUCCESS.equals(result.result)){
            // The map is copied so that callers may change the returned map without touching
            // result.map.
            map=new HashMap();
            map.putAll(result.map);
            // An empty map skips this check and is returned as is; otherwise the server's msg text
            // is shown when succeed is false.
            if(map.size()>0&&(!(Boolean)map.get("succeed"))){
                showToast(map.get("msg").toString(), object);
                if(!returnMapWhenFalse){
                    map=null;
                }
            }
        }else{
            // Exceptions from showing the toast are caught and logged instead of propagating.
            try{
                showToast("请求服务器失败", object);
            }catch(Exception e){
                LogUtils.showI("界面被切，请求服务器失败报错");
            }
        }

        return map;
    }
    /**
     * The default discards the map when the server reports failure.
     */
    public HashMap getResponse(Message msg,Object object){
        return getResponse(msg,object,false);
    }

    /**
     * An object that is neither a BaseFragment nor a BaseActivity, null included, gets no toast.
     */
    private void showToast(String msg,Object object){
        if(object instanceof BaseFragment){
            ((BaseFragment)object).showToast(msg);
        }else if(object instanceof BaseActivity){
            ((BaseActivity)object).showToast(msg);
        }
    }
}
