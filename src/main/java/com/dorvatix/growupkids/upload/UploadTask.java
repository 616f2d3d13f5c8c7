/*
 * Uploads one image and acts as the HTTP handler for its own reply. execute posts the token, task
 * id, date taken and the image file as a multipart request. onSuccess reads the JSON into
 * UpLoadInfo: a result code of 200 records the server id in UploadManager and reports the task
 * finished; any other code or a parse error goes to onFailure. onFailure tries once more and then
 * reports the task finished.
 */
package com.dorvatix.growupkids.upload;

import android.util.Log;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class UploadTask extends TextHttpResponseHandler {

	AsyncHttpClient httpclient = new AsyncHttpClient();
	private ImageObject io;
	private String subjectid;
	/**
	 * Counts failed replies; with the check below there are at most two attempts.
	 */
	private int tryCount = 0;
	private UploadManager.TaskListener taskListener;

	public UploadTask(String subjectid, ImageObject io) {
		this.subjectid = subjectid;
		this.io = io;
	}

	/**
	 * Returns the local id used as the key in the manager's id map, while the finish callbacks
	 * pass io.task_id.
	 */
	public String getTaskid() {
		return io.localid;
	}

	public void setTaskListener(UploadManager.TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public void execute() {
		RequestParams param = new RequestParams();
		param.put("token", KidsApplication.getInstance().getUserInfo()
				.getToken());
		param.put("task_id", subjectid);
		param.put("createdate", io.dateTaken);
		try {
			// A missing file throws here, and the task is reported finished at once without a
			// retry and without counting a try.
			param.put("pic", new File(io.getPath()), "application/octet-stream");
			String url = Config.SERVER_IMG_URL + "index.php?s=/TaskPic/uploadpic";
			HttpUtil.postAbsoluteUrl(url, param, this);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (taskListener != null) {
				taskListener.onFinished(io.task_id, 0);
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		tryCount++;
		LogUtil.e(this, "UploadTask response=" + responseString);
		// First failure: tryCount becomes 1, so the request is sent again; second failure:
		// tryCount becomes 2, so the task is reported finished.
		if (tryCount < 2) {
			execute();
		} else {
			if (taskListener != null) {
				taskListener.onFinished(io.task_id, 0);
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		try {
			Log.i("info", "-->" + responseString);
			Gson gson = new GsonBuilder().create();
			UpLoadInfo respone = gson.fromJson(responseString, UpLoadInfo.class);
			// The success test is the result code inside the body, not the HTTP status.
			if(respone.result==200){
				// The server id is stored before the listener runs, so anything it triggers can
				// already look the id up.
				UploadManager.getInstance().setUploadId(io.localid, respone.id);
				if (taskListener != null) {
					taskListener.onFinished(io.task_id, 0);
				}
			}else{
				// Takes the same retry path as a network failure, with no throwable.
				onFailure(statusCode, headers, responseString, null);
			}
		} catch (Exception e) {
			// A reply that does not parse counts as a failure: tried once more, then finished.
			e.printStackTrace();
			onFailure(statusCode, headers, responseString, e);
		}
	}

	@Override
	public void onFinish() {
		// Adds nothing to the parent's handling.
		super.onFinish();
	}

}
