package com.dorvatix.growupkids.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.FileUtil;
import com.client.growupkids.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.util.Date;

import org.apache.http.Header;

public class PreScaleActivity extends BaseActivity {

	ImageView scaleImageView ;
	private Button downloadBtn;
	ImageObject imageObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView: it clears isShowTitle so the base class skips the title
		// frame, and window features cannot be requested once content is set.
		hideTitle();
		setContentView(R.layout.activity_precamera_scale);
		
		scaleImageView = (ImageView)findViewById(R.id.precamera_scale);
		scaleImageView.setVisibility(View.VISIBLE);
		scaleImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.fade_out);
			}
		});
		
		downloadBtn = (Button)findViewById(R.id.btn_dowload);
		downloadBtn.setVisibility(View.VISIBLE);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadImage();
				
			}
	     });
	    }
	
	public void OnTitleLeftClick(View view){
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on each resume, before the user can tap the download button, so imageObject is set
		// when downloadImage reads it.
		imageObject = (ImageObject) this.getIntent().getSerializableExtra("info");
		mImageLoader.displayImage(imageObject.getPathUri() , scaleImageView);
	}
		
    public static Intent actionToActivity(Context context) {
		return new Intent(context, PreScaleActivity.class);
	}
    
    private void downloadImage(){
    	if(imageObject == null || TextUtils.isEmpty(imageObject.getPathUri())){
    		CustomToast.shortShow("保存失败");
    		return;
    	}
    	if(imageObject.getPathUri().startsWith("file://")){//存在本地
    		File file = new File(imageObject.getPathUri().substring("file://".length()));
    		File fileDes = new File(Config.DOWAN_DIR);
    		FileUtil.copyFile(file, fileDes);
    		CustomToast.shortShow("图片已经保存至" + Config.DOWAN_DIR + "文件夹");
    	}else{//网络下载
	    	AsyncHttpClient client = new AsyncHttpClient();
	        // The handler sends responses whose content type is not PNG or JPEG to onFailure, so
	        // they show the same failure toast.
	        String[] allowedTypes = new String[] { "image/png", "image/jpeg" };
	        client.get(imageObject.getPathUri() , new BinaryHttpResponseHandler(allowedTypes) {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] imageData) {
	            	// Names the file by the current time in epoch milliseconds, e.g. 1234567 ms
	            	// gives "1234567.jpg", whatever the downloaded format.
	            	String fileName = new Date().getTime()+".jpg";  
	                FileUtil.saveFile(imageData, Config.DOWAN_DIR + "/" + fileName);
	                CustomToast.shortShow("图片已经保存至" + Config.DOWAN_DIR + "文件夹");
	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] imageData, Throwable error) {
	                CustomToast.shortShow("保存失败"); 
	            }
	        });

    	}
    }
}
