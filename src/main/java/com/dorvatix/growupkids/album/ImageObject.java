/*
 * Holds one photo's fields, whether it is a local file or a remote picture, and turns them into a
 * loadable URI and display text. getDateFormat gives the day key used for grouping. getGap turns
 * such a day into the child's age at that time, in years and months, from the user's stored birth
 * date.
 */
package com.dorvatix.growupkids.album;

import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.utils.DateUtil;
import com.dorvatix.growupkids.utils.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 图片结构
 * 
 *
 */
public class ImageObject implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id; // unique string.
    public String name; // name
    private String path; //uri是File协议
    public String directoryName; // bucketName
    public long dateTaken;  //照片拍照日期millis 
    public long size; //大小 单位bytes
    public String createdate; //照片创建时间
    public boolean isGiveup = false; //未选中标识
    public String pic;//　图片地址
    public String localid; //本地图片id
    public int resid;
    public String task_id; //任务id
    public int isrelease = 0; //是否发布主页，默认不发布
    
    public int imageType = 0;
    
    public String getDateFormat(){
        // dateTaken is in milliseconds; the format drops the time of day, so photos from one day
        // share a key.
        return DateUtil.FORMAT_DATE.format(new Date(dateTaken));
    }
    
    @Override
    public String toString() {
        return "ImageObject [id=" + id + ", name=" + name + ", path=" + path
                + ", directoryName=" + directoryName + ", dateTaken="
                + dateTaken + ", size=" + size + ", isGiveup=" + isGiveup
                + ", resid=" + resid + "]";
    }
    public String getPathUri(){
        String pathUri;
        // A remote pic takes priority over path: a copy in the image loader's disc cache is used
        // as a file URI when present, otherwise the pic string is returned as it is.
        if(StringUtil.isNotEmpty(pic)){
            File disFile = KidsApplication.getDiscCacheForCacheImageLoader().get(pic);
            if (disFile.exists()) {
                pathUri="file://" + disFile.getAbsolutePath();
            }else{
                pathUri=pic;
            }
        }else{
            // Without pic, the local path is given the file scheme.
            pathUri="file://" + path;
        }
        return pathUri;
    }
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    
    /**
     * 拍照时与出生日期的差距
     * @param takeDate
     * @return
     */
    public static String getGap(String takeDate) {
        Calendar birth =  Calendar.getInstance();
        Calendar taken =  Calendar.getInstance();
        String gap = "";
        try {
            // The stored birth date is read as seconds and scaled to milliseconds.
            birth.setTime(new Date(Long.parseLong(KidsApplication.getInstance().getUserInfo().getBirthdate())*1000));
            taken.setTime(DateUtil.FORMAT_DATE.parse(takeDate));
          // Only years and months count, and a negative month borrows a year: born March 2020 and
          // taken January 2023 gives month 0-2 = -2, so the year becomes 3-1 = 2 and the month 10.
          int month =taken.get(Calendar.MONTH)-birth.get(Calendar.MONTH);
          int year= taken.get(Calendar.YEAR)-birth.get(Calendar.YEAR);
          if(month<0){
              year--;
              month=12+month;
          }
           gap= "    "+year+"岁"+month+"个月";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return gap;
    }
}
