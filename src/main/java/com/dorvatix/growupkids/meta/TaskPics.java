package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.net.AbstractResult;

import java.util.List;

/**
 * Reply for a task's pictures: a list of ImageObject entries, a template of front, background and
 * back pictures, and a template_music with a URL and id; BackUpAdapter also uses it as the reply
 * type when it deletes a picture.
 */
public class TaskPics extends AbstractResult{

	public List<ImageObject> list;
	public Template template;
	public Template_music template_music;
	public static class Template{
		public String front_pic;
		public String bg_pic;
		public String back_pic;
		public String id;
	}
	public static class Template_music{
		public String musicurl;
		public String id;
	}
}
