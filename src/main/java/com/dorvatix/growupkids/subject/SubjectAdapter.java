/*
 * Backs a list of album pages: a front cover, the user's pictures and a back cover, with a
 * placeholder page in between when there are no pictures. addAll builds that layout, wrapping
 * pictures in covers through addTemplate. add clamps insertions between the covers, while delete
 * and remove take out any position. getView draws covers and the placeholder as inert pages, and
 * pictures as clickable pages with a middle overlay and an optional delete button. add, addAll and
 * a successful server delete push the full size, covers included, to the activity, and getCheckId
 * joins the uploaded ids of the pages.
 */
package com.dorvatix.growupkids.subject;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.album.PreScaleActivity;
import com.dorvatix.growupkids.meta.CoverLists;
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
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SubjectAdapter extends BaseAdapter implements JsonHandler
{

    /**
     * Page order: index 0 is the front cover (imageType 1), the last index the back cover
     * (imageType 2), and index 1 may hold the placeholder (imageType 3); every other page is a
     * user picture.
     */
    List<ImageObject> images = new ArrayList<ImageObject>();
    /**
     * When true, getView shows the delete button on picture pages; flipped by toggleDelModel.
     */
    boolean delModel = false;
    /**
     * Index that onSuccess removes after a server delete; reset to -1 after either result.
     */
    private int delPosition = -1;
    /**
     * Ids 1 to 3 select bundled cover assets; larger ids use the downloaded covers passed to
     * updateTemplate.
     */
    public int templateId = 1;
    private SubjectActivity activity;
    /**
     * Overlay drawn over every picture page, set together with the covers.
     */
    private String midPic;
    protected ProgressDialog progress;
    private DisplayImageOptions options;

    public SubjectAdapter(SubjectActivity activity)
    {
        this.activity = activity;
        // Copies the app's default display options and adds a loading drawable, memory caching and
        // NONE_SAFE scaling.
        options = new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderUtils.DEFAULT_DISPLAY_OPTIONS).showImageOnLoading(R.drawable.loading)
                .cacheInMemory(true).imageScaleType(ImageScaleType.NONE_SAFE).build();
        // Starts with a random template so covers can be built before any template is chosen.
        initCoverId(-1);
    }

    public void initCoverId(int id)
    {
        // -1 picks a random template: nextInt(3) yields 0 to 2, so templateId becomes 1, 2 or 3;
        // any other value is used as given.
        if (id == -1)
            templateId = new Random().nextInt(3) + 1;
        else
            templateId = id;
    }

    @Override
    public int getCount()
    {
        return images.size();
    }

    public ImageObject getItem(int position)
    {
        return images.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Recycled views keep the state of their last page, so both branches below set the row's
        // enabled state and the delete button's visibility again.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.item_subject, null);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.iv);
        ImageView mid = (ImageView)convertView.findViewById(R.id.iv_mid);
        ImageView delete = (ImageView)convertView.findViewById(R.id.delete);
        final ImageObject io = getItem(position);
        //模板封面
        if (io.imageType == 1 || io.imageType == 2 || io.imageType == 3)
        {
            // Covers and the placeholder get no overlay and are disabled with delete hidden, since
            // a recycled view may still carry the listeners of a picture page.
            mid.setVisibility(View.GONE);
            convertView.setEnabled(false);// 模板不可点击
            delete.setEnabled(false);
            delete.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(io.pic, imageView, options);
        }
        else
        {
            convertView.setEnabled(true);
            // A server URL wins; a picture that exists only locally is shown from its file URI.
            if (StringUtil.isNotEmpty(io.pic))
                ImageLoader.getInstance().displayImage(io.pic, imageView, options);
            else
                ImageLoader.getInstance().displayImage(io.getPathUri(), imageView, options);
            //中亚图
            mid.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(midPic, mid, options);
            //删除键
            delete.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // position is captured when the row is bound; delete calls
                    // notifyDataSetChanged, which rebinds the rows with fresh positions.
                    delete(position);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    StatService.onEvent(activity, activity.getString(R.string.event_themes_image_click_event),
                            activity.getString(R.string.label_themes_image_click_event));
                    // Opens the preview screen with this ImageObject as the info extra and fades
                    // it in.
                    activity.startActivity(PreScaleActivity.actionToActivity(activity).putExtra("info", io));
                    activity.overridePendingTransition(R.anim.fade_in, 0);
                }
            });


            delete.setEnabled(true);
            // Re-enabled here because cover rows disable it, but shown only in delete mode.
            delete.setVisibility(delModel ? View.VISIBLE : View.INVISIBLE);


        }
        TextView index = (TextView)convertView.findViewById(R.id.index);
        // Numbers pages over the full list, covers included: the second page of five reads 2/5.
        index.setText(new StringBuilder().append(position + 1).append("/").append(getCount()).toString());
        return convertView;
    }

    public ImageObject remove(int position)
    {
        ImageObject remove = images.remove(position);
        notifyDataSetChanged();
        return remove;
    }

    public void add(int position, ImageObject imageObject)
    {
        // A placeholder can only be present when the list holds at most three pages, so at that
        // size the first imageType 3 page is dropped before inserting.
        if (images.size() <= 3)
        {
            Iterator<ImageObject> iter = images.iterator();
            while (iter.hasNext())
            {
                ImageObject io = iter.next();
                if (io.imageType == 3)
                {
                    iter.remove();
                    break;
                }
            }
        }

        if (images.isEmpty())
            position = 0;
        else
        {
            // Clamps the index between the covers. Example: [front, back] with position 0 becomes
            // position 1, inserting between them; with four pages a position of 9 becomes 3, just
            // before the back cover.
            if (position <= 0)
                position = 1;
            if (position >= images.size() - 1)
                position = images.size() - 1;
        }
        images.add(position, imageObject);
        notifyDataSetChanged();
        updateTotal();
    }

    private void updateTotal()
    {
        // Reports the full list size, covers and placeholder included.
        activity.updateTotal(images.size());
    }

    public synchronized void addAll(List<ImageObject> imageslist)
    {
        // When both lists are empty, the placeholder is appended to the caller's imageslist before
        // copying, giving [front, placeholder, back]; an empty batch into a non-empty list changes
        // nothing but still redraws.
        if (imageslist.isEmpty())
        {
            if (images.isEmpty())
            {
                ImageObject io = new ImageObject();
                io.imageType = 3;
                io.pic = "assets://subject_none_index.png";
                imageslist.add(io);
                images.addAll(imageslist);
                addTemplate(images);
            }
        }
        else
        {
            if (images.isEmpty())
            {
                // First fill: the batch is wrapped as [front, pictures..., back].
                images.addAll(imageslist);
                addTemplate(images);
            }
            else
            {
                // New pictures always go in front of the back cover. When only the placeholder is
                // present, it is dropped first; with only the two covers left, they go between them.
                if (getRealCount() > 0)
                    images.addAll(images.size() - 1, imageslist);
                else
                {
                    // With no real pictures, index 1 is either the placeholder or, in [front,
                    // back], the back cover, which is kept.
                    if (images.get(1).imageType == 3)
                        images.remove(1);
                    images.addAll(images.size() - 1, imageslist);
                }
            }
        }
        notifyDataSetChanged();
        updateTotal();
    }

    public void delete(int position)
    {
        // Hands the removed page to the activity's backup instead of discarding it.
        ImageObject io = images.remove(position);
        activity.move2Backup(io);
        notifyDataSetChanged();
    }

    /**
     * Asks the server to delete a task picture by id with the user's token; the TaskPics response
     * comes back to this adapter's onSuccess or onFailure, which also close the progress dialog.
     */
    private void doDelTaskPic(String id)
    {
        showProgress();
        //请求参数
        UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
        RequestParams params = new RequestParams();
        params.put("token", userInfo.getToken());
        params.put("id", id);
        HttpUtil.post(Config.DEL_TASK_PIC, params, TaskPics.class, this);
    }

    /**
     * Pages with a localid first get their id replaced by the upload id from UploadManager,
     * changing the items in place; pages with an empty id are skipped. Example: ids 7, empty and 9
     * give "7,9". An empty list gives null, and pages with no ids give an empty string.
     */
    public String getCheckId()
    {
        if (!images.isEmpty())
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < getCount(); i++)
            {
                ImageObject io = getItem(i);
                //需要更新id
                if (StringUtil.isNotEmpty(io.localid))
                    io.id = UploadManager.getInstance().getUploadId(io.localid);
                if (StringUtil.isNotEmpty(io.id))
                {
                    if (sb.length() > 0)
                        sb.append(",");
                    sb.append(io.id);
                }
            }
            return sb.toString();
        }
        return null;
    }

    protected void showProgress()
    {
        progress = ProgressUtils.show(activity, activity.getString(R.string.comm_loading));
    }

    protected void showProgress(String msg)
    {
        progress = ProgressUtils.show(activity, msg);
    }

    protected void dismissProgress()
    {
        // Does nothing when no dialog was shown or it is already closed.
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    /****************************回调处理************************************/

    @Override
    public void onSuccess(Object resp)
    {
        dismissProgress();
        CustomToast.shortShow("删除成功");
        // delPosition must point at the page being deleted when the response arrives.
        images.remove(delPosition);
        delPosition = -1;
        notifyDataSetChanged();
        updateTotal();
    }

    @Override
    public void onFailure(String info)
    {
        dismissProgress();
        delPosition = -1;
        CustomToast.shortShow(info);
    }

    @Override
    public void onFailure(String info, int errorCode)
    {
        dismissProgress();
        delPosition = -1;
        CustomToast.shortShow(info);
    }

    public void toggleDelModel()
    {
        // Redraws so getView shows or hides every delete button.
        delModel = !delModel;
        notifyDataSetChanged();
    }

    /**
     * Same in-place id refresh as getCheckId, without building the string.
     */
    public void changeCheckId()
    {
        if (!images.isEmpty())
        {
            for (int i = 0; i < getCount(); i++)
            {
                ImageObject io = getItem(i);
                //需要更新id
                if (StringUtil.isNotEmpty(io.localid))
                    images.get(i).id = UploadManager.getInstance().getUploadId(io.localid);
            }
        }
    }

    public void updateTemplate(int templateId, CoverLists.Cover cover)
    {
        this.templateId = templateId;
        // Ids 1 to 3 map to bundled assets named template_<id>_front, _back and _mid; other ids
        // take the cover's URLs, so cover is read only then. The list must already hold both
        // covers, at index 0 and the last index.
        if (templateId < 4)
        {
            images.get(0).pic = "assets://template_" + templateId + "_front.jpg";
            images.get(images.size() - 1).pic = "assets://template_" + templateId + "_back.jpg";
            midPic = "assets://template_" + templateId + "_mid.png";
        }
        else
        {
            images.get(0).pic = cover.front_pic;
            images.get(images.size() - 1).pic = cover.back_pic;
            midPic = cover.bg_pic;
        }

        notifyDataSetChanged();
    }

    /**
     * Wraps the given list with a front cover at 0 and a back cover at the end, both from
     * templateId, and sets the overlay; calling it twice adds a second pair.
     */
    public void addTemplate(List<ImageObject> images)
    {
        ImageObject frontCover = new ImageObject();
        frontCover.imageType = 1;
        frontCover.pic = "assets://template_" + templateId + "_front.jpg";
        images.add(0, frontCover);

        ImageObject backCover = new ImageObject();
        backCover.imageType = 2;
        backCover.pic = "assets://template_" + templateId + "_back.jpg";
        images.add(backCover);

        midPic = "assets://template_" + templateId + "_mid.png";
    }

    /**
     * For more than two pages, one is subtracted for each of the front cover at 0, the placeholder
     * at 1 and the back cover at the end that is present. Example: [front, placeholder, back]
     * gives 0 and [front, a, b, back] gives 2; two pages or fewer give 0.
     */
    public int getRealCount()
    {
        int count = images.size();
        int realcount = 0;
        if (count > 2)
        {
            if (images.get(0).imageType == 1)
                count--;
            if (images.get(1).imageType == 3)
                count--;
            if (images.get(images.size() - 1).imageType == 2)
                count--;
            realcount = count;
        }
        return realcount;
    }
}
