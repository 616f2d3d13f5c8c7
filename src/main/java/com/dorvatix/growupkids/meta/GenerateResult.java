/*
 * Serializable reply describing a generated album: title, front picture, description, photo id,
 * and view and share URLs.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

import java.io.Serializable;

public class GenerateResult extends AbstractResult  implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title;
	public String front_pic;
	public String description;
	public String photoid;
	public String viewurl;
	public String shareurl;
}
