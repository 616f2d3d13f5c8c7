/*
 * Groups images by the formatted day they were taken. It keeps the days in first-seen order and
 * holds one list of images per day.
 */
package com.dorvatix.growupkids.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册first 分组路径信息
 * 
 *
 */
public class DirectoryEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    //拍照日期
    public List<String> takedates=new ArrayList<String>();
    
    //某个目录下（拍照日期）的图片列表
    public Map<String,List<ImageObject>> iamgesMap=new HashMap<String,List<ImageObject>>();
    
    /**
     * 获取某个日期拍照的图片
     * @param takedate
     * @return
     */
    public List<ImageObject> getImages(String takedate){
        // Looking up an unknown date stores and returns a new empty list, so callers never get
        // null.
        List<ImageObject> images= iamgesMap.get(takedate);
        if(images==null){
            images=new ArrayList<ImageObject>();
            iamgesMap.put(takedate, images);
        }
        return images;
    }
    
    /**
     * 将image put到Map<String,List<ImageObject>> 中
     */
    public void add(ImageObject image){
        String takedate=image.getDateFormat();
        // A linear check keeps each date once in takedates, and the images of a date keep their
        // insertion order.
        if(!takedates.contains(takedate)){
            takedates.add(takedate);
        }
        List<ImageObject> images= getImages(takedate);
        images.add(image);
    }
    
    
   
}
