/*
 * Runs one HTTP GET or POST per call on a new thread and reports back through the caller's
 * Handler. Each worker starts with a Result holding a failure text. It swaps in RESULT_SUCCESS and
 * the filled map only when HttpGet or HttpPost returns its success code, then posts one Message
 * whose obj is that Result. Exceptions are swallowed, so any failure reaches the handler as the
 * failure text.
 */
package com.rallato.srig.custom.comm.urlconn;

import android.os.Handler;
import android.os.Message;

import com.rallato.srig.custom.comm.model.FormFile;
import com.rallato.srig.custom.comm.model.Param;
import com.rallato.srig.custom.comm.model.Result;

import java.util.HashMap;
import java.util.List;

public class Comm {

	public final static String RESULT_SUCCESS="SUCCESS";
	private static Comm instance = null;

	public static Comm getInstance() {
		if (instance == null) {
			instance = new Comm();
		}
		return instance;
	}

	public void sendHttpGet(final String actionUrl,final List<Param> params,final Handler handler) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
                Result result= new Result();
                result.result="获取服务器响应失败";

				try {
					// HttpGet fills map in place, so map holds the parsed reply only when this
					// returns RESULT_SUCCESS.
					int responseResult=HttpGet.getInstance().getRequestResult(actionUrl, params, map);
					if(responseResult==HttpGet.RESULT_SUCCESS) {
                        result.result=RESULT_SUCCESS;
                        result.map=map;
                    }
				} catch (Exception e) {}
				// This runs after success, failure or a caught exception alike, so the handler
				// gets exactly one reply per call.
				Message msg=new Message();
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	public void sendHttpPost(final String actionUrl,final List<Param> params,final List<FormFile> list,final Handler handler) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
                Result result= new Result();
                result.result="获取服务器响应失败";

				try {
					int responseResult = HttpPost.getInstance().getRequestResult(actionUrl, params, list, map);
				if(responseResult==HttpPost.RESULT_SUCCESS){
                    // A fresh Result replaces the one holding the failure text before it is marked
                    // successful.
                    result= new Result();
                    result.result=RESULT_SUCCESS;
                    result.map=map;
                }
				} catch (Exception e) {}
                Message msg=new Message();
                msg.obj=result;
                handler.sendMessage(msg);
			}
		}).start();
	}

}
