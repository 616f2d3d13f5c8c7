/*
 * Reply carrying one task object with its id, title, subtitle, creation date, picture and status,
 * all as strings.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

public class TaskNew extends AbstractResult {

	public Obj obj;

	public static class Obj {
		public String id;
		public String title;
		public String subtitle;
		public String createdate;
		public String pic;
		public String status;
	}
}
