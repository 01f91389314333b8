/*
 * Push message fields as public strings; besides message, group name, timestamp and sound it
 * carries several short-coded keys.
 */
package com.symetix.model;

/**
 * message model for Push message 
 */
public class PushMessageInfo
{
    public String message;
    public String groupName;
    public String timestamp;
    public String sound;
    public String qbdialogID;
    public String msg;
    public String mSID;
    public String md;
    
    public String tp;
    public String mSN;
    public String mRN;
    public String mRID;
}
