package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

import java.util.List;

/**
 * Reply carrying a list of music entries; each Music has a name, an id and a music URL.
 */
public class MusicLists extends AbstractResult {

	public List<Music> list;
	
	public static class Music {

		public String musicurl;
		public String name;
		public String id;
	}
}
