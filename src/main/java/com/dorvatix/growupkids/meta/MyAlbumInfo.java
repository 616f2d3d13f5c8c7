/*
 * Serializable album entry from the album list. Every field, including the like count and age, is
 * a string with a getter only.
 */
package com.dorvatix.growupkids.meta;

import java.io.Serializable;

/**
 * 我的相册列表中的一个相册
 */
public class MyAlbumInfo implements Serializable {

	/**
	 * A fixed serialization version keeps stored or passed instances readable while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String pic;
	private String front_pic;
	private String createdate;
	private String age;
	private String likenum;
	private String viewurl;
	private String shareurl;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getFront_pic() {
		return front_pic;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getAge() {
		return age;
	}

	public String getLikenum() {
		return likenum;
	}

	public String getViewurl() {
		return viewurl;
	}

	public String getShareurl() {
		return shareurl;
	}
}
