/*
 * Reply listing square tasks, where each SquareInfo carries a picture, name, counts and a Template
 * of front, background and back pictures.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

import java.io.Serializable;
import java.util.List;

public class SquareTask extends AbstractResult{

	public List<SquareInfo> list;
	public static class SquareInfo implements Serializable{
		
		
		private static final long serialVersionUID = 1L;
		public String pic;
		public String id;//==客户端领取任务 id
		public String name;
		/**
		 * Counts arrive as strings and are not parsed here.
		 */
		public String likenum,picnum;
		/**
		 * Template must stay Serializable, or serializing a SquareInfo throws
		 * NotSerializableException.
		 */
		public Template template;
		public static class Template implements Serializable{
			private static final long serialVersionUID = -2260767393976839634L;
			public String front_pic;
			public String bg_pic;
			public String back_pic;
			public String id;
		}
	}
}
