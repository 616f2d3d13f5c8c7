/*
 * RecyclerView adapter that shows a subject's pictures as thumbnails, with a delete mode that
 * shows a delete button on each item. A delete sends a DEL_TASK_PIC request with the user's token
 * and the picture's id, and the adapter is its own JsonHandler: delPosition holds the pending row
 * so onSuccess can remove it, and failures clear it. Each add or remove sends the new count to the
 * hosting SubjectActivity through updateTotal, and a progress dialog stays up while a delete is in
 * flight.
 */
package com.dorvatix.growupkids.subject;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.meta.TaskPics;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.net.JsonHandler;
import com.dorvatix.growupkids.upload.UploadManager;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.utils.ProgressUtils;
import com.dorvatix.growupkids.utils.StringUtil;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements JsonHandler so delete replies come back to this adapter.
 */
public class BackUpAdapter extends RecyclerView.Adapter<BackUpAdapter.ViewHolder> implements JsonHandler{
	
	private static final String TAG = "BackUpAdapter";

    /**
     * The constructor copies the caller's items in, so later changes to the caller's list do not
     * show here.
     */
    private List<ImageObject> images = new ArrayList<ImageObject>();
    /**
     * Built once in the constructor from the default options, with memory caching on and the
     * loading image set to 0.
     */
    DisplayImageOptions options;
    protected ProgressDialog progress;
    /**
     * When true, each bound row shows its delete button; toggleDelModel flips it and rebinds all
     * rows.
     */
    boolean delModel = false;
    private Context mContext;
    /**
     * Row waiting for the server's delete reply, or -1 when none; a later delete call replaces it.
     */
    private int delPosition = -1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item;
        public ViewHolder(View v) {
            super(v);
            item = (ImageView) v.findViewById(R.id.iv_backup);

        }
    }

    public BackUpAdapter(List<ImageObject> images, Context context) {
    	mContext = context;
    	if (images != null) {
    		this.images.addAll(images);
    	}
        options = new DisplayImageOptions.Builder().cloneFrom(ImageLoaderUtils.DEFAULT_DISPLAY_OPTIONS).showImageOnLoading(0)
				.cacheInMemory(true).imageScaleType(ImageScaleType.NONE_SAFE).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_backup, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Log.d(TAG, "Element " + position + " set.");
        viewHolder.itemView.setTag(position);
        
        // The path URI from getPathUri goes straight to ImageLoader as the display source.
        String uri = images.get(position).getPathUri();
        View delete = viewHolder.itemView.findViewById(R.id.delete);
        // Set on every bind because recycled rows keep the visibility of their previous item.
        if(delModel) {
        	delete.setVisibility(View.VISIBLE);
        }else{
        	delete.setVisibility(View.GONE);
        }
        
		ImageLoader.getInstance().displayImage(uri, viewHolder.item, options);
		// The listener reads the holder's current position at click time, not the bound position,
		// so it still hits the right item after inserts or removals shift rows.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(viewHolder.getPosition());
			}
		});
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Appends, rebinds every row, then reports the new size to SubjectActivity.
     */
    public void addAll(List<ImageObject> images) {
        this.images.addAll(images);
        this.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * position must lie in 0 to size, or List.add throws IndexOutOfBoundsException.
     */
    public void add(int position, ImageObject image) {
        this.images.add(position, image);
        this.notifyItemInserted(position);
        updateTotal();
    }

    public void add(ImageObject image) {
        this.images.add(image);
        // After the add, the new item is at size - 1; a list that grew from 4 to 5 notifies index
        // 4.
        this.notifyItemInserted(images.size() - 1);
        updateTotal();
    }
    
    /**
     * position must be a valid index; the data changes before the notification so the RecyclerView
     * sees the new list.
     */
    public void remove(int position){
    	this.images.remove(position);
    	this.notifyItemRemoved(position);
    	updateTotal();
    }
    
    public ImageObject getItem(int position){
    	return images.get(position);
    }
    
    
	/**
	 * Flips delete mode and rebinds all rows so every delete button shows or hides together.
	 */
	public void toggleDelModel() {
		delModel = !delModel;
		notifyDataSetChanged();
	}
	
	/**
	 * 编辑模式进入时 重置CHECK 数据库
	 */
    public void changeCheckId(){
    	 if(!images.isEmpty()){
         	for (int i = 0; i < getItemCount(); i++) {
         		ImageObject io = getItem(i);
         		// Items with an empty localid keep their current id; the others take the id
         		// UploadManager returns for that localid, which is what a later delete sends.
         		if(StringUtil.isNotEmpty(io.localid)){
         			images.get(i).id = UploadManager.getInstance().getUploadId(io.localid);
         		}
    		}
         }
    }
	
	/**
	 * Only records the row and starts the server request; the row leaves the list when onSuccess
	 * arrives. Positions at or past the end are ignored.
	 */
	synchronized public  void  delete(int position){
		if(position < getItemCount()){
			delPosition = position;
			ImageObject io = images.get(position);
			// Sends the item's id, which changeCheckId may have replaced.
			doDelTaskPic(io.id);
		}
	}
	
	/**
	 * mContext must be a SubjectActivity, or the cast throws ClassCastException; it runs after
	 * every add or remove.
	 */
	private void updateTotal(){
		((SubjectActivity)mContext).updateTotal(images.size());
	}

	//
	// 删除图片
	//
	private void doDelTaskPic(String id) {
		// The dialog shows before the request, and each callback dismisses it.
		showProgress();
		// Needs a logged-in user, since getToken is called on the returned UserInfo.
		UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
		RequestParams params = new RequestParams();
		params.put("token", userInfo.getToken());
		params.put("id", id);
		// The reply is parsed as TaskPics, but onSuccess ignores the object and acts only on the
		// 200 result.
		HttpUtil.post(Config.DEL_TASK_PIC, params, TaskPics.class, this);
	}

	@Override
	public void onSuccess(Object resp) {
		// Removes the row that delete recorded, then closes the dialog.
		remove(delPosition);
		dismissProgress();
	}

	@Override
	public void onFailure(String info) {
		// Clears the pending row and shows the server's message; for a non-200 result JsonResponse
		// also calls the two-argument form right after this one.
		delPosition = -1;
		CustomToast.shortShow(info);
		dismissProgress();
	}

	@Override
	public void onFailure(String info,int errorCode) {
		// JsonResponse reports parse and HTTP errors through this form only; there is no toast
		// here, and for HTTP failures JsonResponse shows one itself.
		delPosition = -1;
		dismissProgress();
	}
	
	protected void showProgress() {
		// The dialog is kept so dismissProgress can close it.
		progress = ProgressUtils.show(mContext, mContext.getString(R.string.comm_loading));
	}

	protected void dismissProgress() {
		// The null and isShowing checks make repeated dismiss calls, such as the paired failure
		// callbacks, do nothing.
		if (progress != null && progress.isShowing()){
			progress.dismiss();
		}
	}
}
