package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

/**
 * Reply describing one shared album: the owner's nickname and picture, age, creation date, and
 * share and view URLs.
 */
public class SquareAlbum extends AbstractResult  {

	public String nickname;
	public String user_pic;
	public String age;
	public String createdate;
	public String shareurl;
	public String viewurl;
}
