/*
 * Carries a message to share into a dialog, with an optional media file and photo type.
 */
package com.symetix.event;

public class ShareMessageEvent {

    public String dialogId;

    public boolean isFromShare;

    public String photoType;

    public String message;
    public boolean isMedia;
    public String mediaFile;


    /**
     * photoType is the last parameter, after mediaFile, unlike the field order, so positional
     * arguments must follow this signature.
     */
    public ShareMessageEvent(String dialogId,boolean isFromShare,String message,boolean isMedia,String mediaFile,String photoType){
        this.dialogId = dialogId;
        this.isFromShare = isFromShare;
        this.message = message;
        this.isMedia = isMedia;
        this.mediaFile = mediaFile;
        this.photoType = photoType;
    }
}
