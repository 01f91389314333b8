// Stand-in for the QuickBlox SDK: file upload. The file is copied into the app's files dir
// (qb_content/) and served over HTTP from 127.0.0.1 in this process: that URL is the public URL.
package com.quickblox.content;


import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.UUID;

public class QBContent {

    private static HttpServer server;
    private static final Map<String, File> served = new ConcurrentHashMap<>();

    /**
     * The publicAccess and tags arguments are ignored here, so every upload gets the same kind of
     * local URL; the QuickBlox SDK uses them to set whether the stored file is public and to tag
     * it.
     */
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
                try {
                    return new QBFile(file.getName(), publish(copy));
                } catch (IOException e) {
                    throw new QBResponseException(e.getMessage());
                }
            }
        };
    }

    /** The URL of the kept copy; the server starts with the first upload. */
    private static synchronized String publish(File file) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/content/", exchange -> {
                File f = served.get(exchange.getRequestURI().getPath().substring("/content/".length()));
                byte[] bytes = f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                exchange.sendResponseHeaders(bytes != null ? 200 : 404, bytes != null ? bytes.length : -1);
                if (bytes != null) {
                    exchange.getResponseBody().write(bytes);
                }
                exchange.close();
            });
            server.start();
        }
        served.put(file.getName(), file);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/content/" + file.getName();
    }
}
