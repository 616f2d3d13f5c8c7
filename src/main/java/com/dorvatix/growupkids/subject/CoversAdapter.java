/*
 * RecyclerView adapter that lists cover thumbnails and tracks one selected cover by the zero-based
 * index check, with -1 meaning none. Tapping a thumbnail selects it, passes SubjectActivity the
 * one-based number and the Cover, and rebinds every row so only the selected one gets the
 * highlight background. initRandom sets the selection without notifying, and getCheckId and
 * getCover read it back.
 */
package com.dorvatix.growupkids.subject;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.graphics.Color;
import com.dorvatix.growupkids.meta.CoverLists;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CoversAdapter extends RecyclerView.Adapter<CoversAdapter.ViewHolder> {

	List<CoverLists.Cover> covers = new ArrayList<CoverLists.Cover>();
	/**
	 * Zero-based index into covers, or -1 when nothing is selected.
	 */
	private int check = -1;
	private SubjectActivity subjectActivity;
	private DisplayImageOptions options;
	

    public CoversAdapter(SubjectActivity subjectActivity) {
		this.subjectActivity = subjectActivity;
		options = new DisplayImageOptions.Builder().cloneFrom(ImageLoaderUtils.DEFAULT_DISPLAY_OPTIONS).showImageOnLoading(0)
				.cacheInMemory(true).imageScaleType(ImageScaleType.NONE_SAFE).build();
	}
    public void addAll(List<CoverLists.Cover> covers){
    	this.covers.addAll(covers);
    	// Rebinds positions 0 up to the new size so the appended covers get drawn.
    	notifyItemRangeChanged(0, getItemCount());
    }
    
    /**
     * Does not notify, so the highlight appears only when rows are next bound.
     */
    public void initRandom(int id){
    	// id is one-based: 3 selects covers.get(2). getCheckId and getCover need the index to
    	// be inside the list.
    	check = id - 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item;

        public ViewHolder(View v) {
            super(v);
            item = (ImageView) v.findViewById(R.id.iv_backup);
            item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the third thumbnail sets check to 2 and passes 3 to updateTemplate.
					check = getPosition();
					subjectActivity.updateTemplate(check + 1, covers.get(check));
					// All rows rebind so the old highlight clears and the new one shows.
					notifyItemRangeChanged(0, getItemCount());
				}
			});
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_subject_action, viewGroup, false);

        return new ViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
    	CoverLists.Cover cover = covers.get(position);
        ImageLoader.getInstance().displayImage(cover.small_pic, viewHolder.item, options);
    	
    	// Both branches set the background because recycled holders keep the last one.
    	if(position == check){
    		viewHolder.item.setBackgroundResource(R.drawable.music_blue);
    	}else{
    		viewHolder.item.setBackgroundColor(Color.TRANSPARENT);
    	}
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }
    
    /**
     * Null when nothing is selected; otherwise check must be inside the list, or covers.get
     * throws.
     */
    public String getCheckId(){
    	return check < 0 ? null : covers.get(check).id;
    }
    
    public CoverLists.Cover getCover(){
    	return check < 0 ? null : covers.get(check);
    }
}
