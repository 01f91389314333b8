/*
 * Serializable drawer menu entry with a label, an image resource ID and two flags, all set by the
 * constructor and changeable through setters.
 */
package com.symetix.model;

import java.io.Serializable;

public class DrawerItem implements Serializable
{
	/**
	 * Capitalised field name, so the constructor can assign it without this. because the parameter
	 * is itemName.
	 */
	String ItemName;
	boolean isNotifyCount;
	int imgResID;
	boolean isImageUrl;

	public DrawerItem(String itemName,int imgResID,boolean isNotifyCount,boolean isImageUrl) {
		ItemName = itemName;
		this.isNotifyCount=isNotifyCount;
		this.imgResID = imgResID;
		this.isImageUrl = isImageUrl;
	}


	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	/**
	 * Returns the isNotifyCount boolean, not a count, despite the getter's name.
	 */
	public boolean getNotifyCount() {
		return isNotifyCount;
	}

	public void setNotifyCount(boolean isNotifyCount) {
		this.isNotifyCount = isNotifyCount;
	}

	public int getImgResID() {
		return imgResID;
	}

	public void setImgResID(int imgResID) {
		this.imgResID = imgResID;
	}

	public boolean getIsImageUrl() {
		return isImageUrl;
	}

	public void setIsImageUrl(boolean isImageUrl) {
		this.isImageUrl = isImageUrl;
	}
	
}
