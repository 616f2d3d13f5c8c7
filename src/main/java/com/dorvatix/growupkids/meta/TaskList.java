/*
 * Reply listing tasks, where each Serializable TaskInfo holds the task's id, title, status, date,
 * subtitle and picture fields, plus a noData flag.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

import java.io.Serializable;
import java.util.List;

public class TaskList extends AbstractResult{

	public List<TaskInfo> list;

	public static class TaskInfo  implements Serializable{

		private static final long serialVersionUID = 1L;
		public String id;
		public String title;
		public String status;
		public String createdate;
		public String subtitle;
		
		//列表显示TASK图片信息
		public String pic;
		public String picnum;
		/**
		 * Not part of the toString output.
		 */
		public String task_font_pic;
		
		/**
		 * 当任务为空时
		 */
		public boolean noData;
		
		/**
		 * Prints seven fields, id through picnum; task_font_pic and noData are left out of the
		 * text.
		 */
		@Override
		public String toString() {
			return "TaskInfo [id=" + id + ", title=" + title + ", status="
					+ status + ", createdate=" + createdate + ", subtitle="
					+ subtitle + ", pic=" + pic + ", picnum=" + picnum + "]";
		}
		
	}
	
	
}
