/*
 * Plain holder for one entry in the more-games list.
 */
package com.lorsano.crosspromotion.data;

public class DataMore {

	/**
	 * 列表标题
	 */
	public String title;
	/**
	 * 列表图片地址
	 */
	public String imageUrl;
	/**
	 * 列表描述
	 */
	public String description;
	/**
	 * 详细页面跳转地址
	 */
	public String link;
}
