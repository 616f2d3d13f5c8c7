/*
 * Reply holding a list of covers; CoversAdapter shows each Cover's small_pic as a thumbnail and
 * returns its id from getCheckId.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

import java.util.List;

public class CoverLists extends AbstractResult{

	public List<Cover> list;
	
	public static class Cover{
		public String back_pic;
		public String bg_pic;
		public String front_pic;
		public String id;
		public String name;
		public String small_pic;
	}
}
