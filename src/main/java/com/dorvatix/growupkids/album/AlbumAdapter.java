/*
 * Backs the album's expandable list: each group is one take date from a DirectoryEntity, and each
 * child is a row of up to four images drawn by an AlbumGrid. Selection lives in checkMap, which
 * holds one SparseBooleanArray per group position, keyed by each image's index within that date.
 * Row check boxes and the group's select-all box both write into these arrays, and
 * getSelectedItems reads them back in group order, then index order. addAll replaces the data
 * wholesale and leaves checkMap as it is.
 */
package com.dorvatix.growupkids.album;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.client.growupkids.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册图片两层适配
 * 
 *
 */
public class AlbumAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * Images per row; both child counting and row slicing divide by it.
     */
    int columns = 4;    
    //分组数据source，二级图片直接从这里获取
    DirectoryEntity directoryEntity=new DirectoryEntity();
    
    //选中图片
    Map<Integer, SparseBooleanArray> checkMap=new HashMap<Integer, SparseBooleanArray>();

    public AlbumAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * Swaps in the scanned data and redraws; selections already in checkMap stay keyed by group
     * position.
     */
    public void addAll(DirectoryEntity directoryEntity){
        this.directoryEntity = directoryEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return directoryEntity.takedates.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return directoryEntity.takedates.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ImageObject> imageList = getChildren(groupPosition);
        // Rows per date, rounded up: 9 images give ceil(9/4.0) = 3 rows, the last holding one
        // image; a date with no images has no rows.
        return (int) Math.ceil(imageList.size()/(double)columns);
    }

    @Override
    public ImageObject getChild(int groupPosition, int childPosition) {
        String date=getGroup(groupPosition);
        List<ImageObject> imageList = directoryEntity.getImages(date);
        // A child is a row: its first image.
        return imageList.get(childPosition*columns);
    }
    
    /**
     * Goes through DirectoryEntity.getImages, which stores and returns an empty list for an unseen
     * date instead of null.
     */
    public List<ImageObject> getChildren(int groupPosition){
        String date=getGroup(groupPosition);
        return directoryEntity.getImages(date);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_album_group, null);
        }
        TextView date = (TextView) convertView.findViewById(R.id.album_date);
        date.setText(getGroup(groupPosition) + ImageObject.getGap(getGroup(groupPosition)));
        CheckBox cbAll=(CheckBox) convertView.findViewById(R.id.album_all);
        // A recycled header shows this date's state: ticked when all its photos are selected. The
        // old listener is dropped first, so setting the state changes no selection.
        cbAll.setOnCheckedChangeListener(null);
        // Ticked only when a map exists and every image index in it is true; the loop stops at the
        // first false.
        SparseBooleanArray checked = checkMap.get(groupPosition);
        boolean all = checked != null;
        for (int i = 0; all && i < getChildren(groupPosition).size(); i++) {
            all = checked.get(i);
        }
        cbAll.setChecked(all);
       cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Creates this group's map when none of its rows were drawn yet. Unchecking drops
                // the map, and the next row draw recreates it with every flag false.
                if(isChecked){
                    SparseBooleanArray map = checkMap.get(groupPosition);
                    if(map==null){
                        map=new SparseBooleanArray();
                        checkMap.put(groupPosition, map);
                    }
                    for(int i=0;i<getChildren(groupPosition).size();i++){
                        map.put(i, true);
                    }
                }else{
                    checkMap.remove(groupPosition);
                }
                // Redraws the rows so their check boxes pick up the new values.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_album_include, null);
        }
        //checkMap初始化
        SparseBooleanArray map = checkMap.get(groupPosition);
        // A group's map is filled with false for each image the first time any of its rows is
        // drawn, so AlbumGrid always receives a non-null map and shows check boxes.
        if(map==null){
            map=new SparseBooleanArray();
            checkMap.put(groupPosition, map);
            for(int i=0;i<getChildren(groupPosition).size();i++){
                map.put(i, false);
            }
        }
        
        List<ImageObject> childs=getChildren(groupPosition);
        AlbumGrid albumGrid = (AlbumGrid) convertView;
        // Row slice: row 2 covers indexes 8 to 11, and indexes past the end of the list are
        // skipped, so a last row may hold fewer than four images.
        int start = childPosition*columns;
        int end=start+columns-1;
        List<ImageObject> items = new ArrayList<ImageObject>();
        for(int i=start;i<=end;i++){
           if(i<childs.size()){
               items.add(childs.get(i));
           }
        }
        // childPosition lets AlbumGrid turn a cell index back into the image index used as the key
        // in map.
        albumGrid.addData(items,map,childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * 外部获取已选的图片数据
     * @return
     */
    public List<ImageObject> getSelectedItems(){
        // Groups that were never drawn and never ticked have no map and add nothing; keys that are
        // missing read as false.
        List<ImageObject> checks=new ArrayList<ImageObject>();
        for(int i=0;i<getGroupCount();i++){
            SparseBooleanArray map = checkMap.get(i);
            if(map==null)
                continue;
            for(int j=0;j<getChildren(i).size();j++){
                if(map.get(j)){//该图片被选中
                    checks.add(getChildren(i).get(j));
                }
            }
        }
        return checks;
    }

}
