/*
 * Reply to an album-photo deletion; it adds the photo id to the shared result fields.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

public class DelMyAlbumResp extends AbstractResult {
	
	//删除成功的ID
	public String photo_id;

}
