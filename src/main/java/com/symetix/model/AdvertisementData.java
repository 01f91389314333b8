/*
 * Plain holder for an advertisement's title and description as public strings.
 */
package com.symetix.model;

public class AdvertisementData {
	public String title;
	public String description;
}
