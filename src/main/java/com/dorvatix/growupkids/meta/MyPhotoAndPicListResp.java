/*
 * Response holding a list of groups, each with a title, date, age and the pictures that belong to
 * it. Each picture has a full and a small image address, plus an optional local placeholder
 * resource.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

import java.io.Serializable;
import java.util.List;

/**
 * 我的照片：按相册分组的图片
 */
public class MyPhotoAndPicListResp extends AbstractResult {

	private List<PhotoList> list;

	public List<PhotoList> getList() {
		return list;
	}

	public static class PhotoList implements Serializable {

		private static final long serialVersionUID = 1L;
		private String title;
		private String createdate;
		private String age;
		private List<Piclist> piclist;

		public String getTitle() {
			return title;
		}

		public String getCreatedate() {
			return createdate;
		}

		public String getAge() {
			return age;
		}

		public List<Piclist> getPiclist() {
			return piclist;
		}

		/**
		 * Lets callers replace a group's picture list after parsing.
		 */
		public void setPiclist(List<Piclist> piclist) {
			this.piclist = piclist;
		}

		public static class Piclist implements Serializable {

			private static final long serialVersionUID = 1L;
			private String pic;
			private String smallpic;
			/** 没有图片时显示的本地图片 */
			private int picDefault;

			public String getPic() {
				return pic;
			}

			public String getSmallpic() {
				return smallpic;
			}

			public int getPicDefault() {
				return picDefault;
			}

			/**
			 * picDefault is 0 until set, since it is a plain int.
			 */
			public void setPicDefault(int picDefault) {
				this.picDefault = picDefault;
			}
		}
	}
}
