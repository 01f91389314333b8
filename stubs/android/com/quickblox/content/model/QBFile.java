// Stand-in for the QuickBlox SDK: an uploaded file.
package com.quickblox.content.model;

public class QBFile {

    private final String name;
    private final String publicUrl;

    public QBFile(String name, String publicUrl) {
        this.name = name;
        this.publicUrl = publicUrl;
    }

    public String getName() {
        return name;
    }

    public String getPublicUrl() {
        return publicUrl;
    }
}
