package com.dorvatix.growupkids.net;

import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class JsonResponse extends TextHttpResponseHandler {

	private static final String TAG = JsonResponse.class.getSimpleName();
	private Class<?> respClaz;
	private JsonHandler jsonHandler;
	
	public JsonResponse(Class<?> respClaz, JsonHandler jsonHandler){
		this.respClaz = respClaz;
		this.jsonHandler = jsonHandler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {

		// Parse errors and exceptions thrown by the handler reach jsonHandler's two-argument failure
		// callback with 999, so it can end what waits for the reply.
		try {
			LogUtil.i(TAG, "-->" + responseString);
			Gson gson = new GsonBuilder().create();
			Object respone = gson.fromJson(responseString, respClaz);

			// Defaults for a reply that is not an AbstractResult. 999 always routes to the failure
			// callbacks.
			int resultcode = 999;
			String info = "数据解析失败";
			if(respone instanceof AbstractResult){
				resultcode = ((AbstractResult) respone).result;
				info = ((AbstractResult) respone).info;
				//保存版本信息
				AbstractResult result = ((AbstractResult) respone);
				// Every parsed reply overwrites the stored version info, setting it to null when
				// the reply has none.
				KidsApplication.getInstance().setAndroid(result.version == null ? null:result.version.android);
			}
			
			// Only result 200 counts as success.
			if (resultcode == 200) {
				jsonHandler.onSuccess(respone);
			} else{
				jsonHandler.onFailure(info);
				jsonHandler.onFailure(info,resultcode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonHandler.onFailure("数据解析失败", 999);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		// HTTP failures show a toast, and jsonHandler gets the failure with the HTTP status, so it
		// can end what waits for the reply.
		String info = throwable != null ? throwable.toString() : "网络请求失败";
		CustomToast.longShow(info);
		jsonHandler.onFailure(info, statusCode);
	}

}
