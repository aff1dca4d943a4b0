/*
 * Stand-in for the photo upload server (FIM/uploadPhoto.php) that PhotoUploadTask posts to. Takes a
 * multipart POST with the file in the field "uploaded_file" and the kind of upload in "?type=", keeps
 * the file under <folder>/<type>/<file name> and answers 200. The app finds it through the system
 * property fim.upload.url (http://127.0.0.1:<port>/FIM/uploadPhoto.php).
 * Run: java -cp <classes> com.simplemobiletools.fotoinmotion.uploadserver.UploadServer [port] [folder]
 */
package com.simplemobiletools.fotoinmotion.uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one loopback HTTP endpoint that takes a multipart POST and writes its "uploaded_file"
 * part to disk, in a subfolder named by the letters-only "type" query value. handle reads the
 * whole body and takes the boundary from Content-Type. store then scans the raw bytes from one
 * delimiter to the next and keeps the bytes between the blank line after a part's headers and the
 * CRLF before the next delimiter. Only the base name of the sent file name is kept, and a name
 * that is empty or starts with a dot is refused. The reply is 200 with the stored path, 405 for
 * any method other than POST, and 400 otherwise.
 */
public class UploadServer {
    public static final String PATH = "/FIM/uploadPhoto.php";

    private static final Pattern TYPE = Pattern.compile("(?:^|&)type=([A-Za-z]+)(?:&|$)");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FIELD = Pattern.compile("name=\"uploaded_file\"\\s*;\\s*filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final File folder;

    private UploadServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * Starts the server on loopback; port 0 takes a free one.
     */
    public static UploadServer start(int port, File folder) throws IOException {
        return new UploadServer(port, folder);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The URL to set as fim.upload.url.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        String message = "Bad request";
        String query = exchange.getRequestURI().getRawQuery();
        Matcher type = TYPE.matcher(query == null ? "" : query);
        Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        byte[] body = readAll(exchange.getRequestBody());
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            message = "POST only";
        } else if (type.find() && boundary.find()) {
            String stored = store(type.group(1), body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            if (stored != null) {
                status = 200;
                message = "Uploaded " + stored;
            }
        }
        System.out.println("upload server: " + status + " " + message);
        byte[] answer = message.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * Saves the "uploaded_file" part of the multipart body; returns where, or null without such a part.
     */
    private String store(String type, byte[] body, byte[] delimiter) throws IOException {
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                return null;
            }
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher field = FIELD.matcher(headers);
            if (field.find()) {
                String name = new File(field.group(1).replace('\\', '/')).getName();
                if (name.isEmpty() || name.startsWith(".")) {
                    return null;
                }
                File dir = new File(folder, type);
                dir.mkdirs();
                File file = new File(dir, name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The part ends with CRLF before the next delimiter.
                    out.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                }
                return type + "/" + name;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "uploads");
        UploadServer server = start(port, folder);
        System.out.println("upload server: " + server.getUrl() + ", files in " + folder.getAbsolutePath());
    }
}
