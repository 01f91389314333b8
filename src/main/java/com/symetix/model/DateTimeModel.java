/*
 * Date and time parts as public int fields, plus a long timeStamp.
 */
package com.symetix.model;

public class DateTimeModel 
{
	public int day;
	public int month;
	public int year;
	public int hours;
	public int minutes;
	public long timeStamp;
}
