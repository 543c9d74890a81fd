/*
 * Plain data for one platform button; GameModel.getUrlString finds a button by key and returns its
 * contentUrl.
 */
package com.dorsator.sdk.model;

public class GBButtonModel {
	public boolean isNew;
	public String effectTime;
	public String expireTime;
	public String title;
	public String time;
	public String contentUrl;
	public String iconUrl;
	public String key;
	public String langs;
}
