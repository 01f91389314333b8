// Stand-in for the QuickBlox SDK: file upload. The file is copied into the app's files dir
// (qb_content/) and its file:// URL is the public URL.
package com.quickblox.content;

import android.net.Uri;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class QBContent {

    public static Performer<QBFile> uploadFileTask(final File file, final boolean publicAccess, final String tags) {
        return new Performer<QBFile>() {
            @Override
            protected QBFile run() throws QBResponseException {
                if (file == null || !file.isFile()) {
                    throw new QBResponseException("File not found: " + file);
                }
                File dir = new File(QBSettings.getInstance().getContext().getFilesDir(), "qb_content");
                dir.mkdirs();
                File copy = new File(dir, UUID.randomUUID() + "_" + file.getName());
                try {
                    InputStream in = new FileInputStream(file);
                    OutputStream out = new FileOutputStream(copy);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    throw new QBResponseException(e.getMessage());
                }
                return new QBFile(file.getName(), Uri.fromFile(copy).toString());
            }
        };
    }
}
