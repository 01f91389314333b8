// Stand-in for the QuickBlox SDK: attachment of a chat message (type and file URL).
package com.quickblox.chat.model;

import java.io.Serializable;

public class QBAttachment implements Serializable {

    private String type;
    private String url;

    public QBAttachment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
