package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

import java.util.List;

/**
 * Reply wrapping a list of MyAlbumInfo entries behind a getter and setter; the list starts null.
 */
public class MyAlbumResp extends AbstractResult {

	public MyAlbumResp() {
	}
	private List<MyAlbumInfo> list;

	public List<MyAlbumInfo> getList() {
		return list;
	}

	public void setList(List<MyAlbumInfo> list) {
		this.list = list;
	}

	

}
