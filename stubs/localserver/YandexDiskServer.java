/*
 * Replacement for the Yandex Disk REST API, which can't be had here: a small HTTP server on
 * 127.0.0.1 answering the calls the disk-restapi-sdk makes for YandexOperation (resource metadata,
 * upload link, upload, download link, download), keeping the files in a local folder and taking any
 * token. The app reaches it through the yandex.disk.server system property.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class YandexDiskServer {
    private final HttpServer server;
    private final File root;

    public YandexDiskServer(File root) throws IOException {
        this.root = root;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/disk/resources/upload", exchange ->
                AppServer.reply(exchange, 200, link("PUT", path(exchange))));
        server.createContext("/v1/disk/resources/download", exchange -> {
            String path = path(exchange);
            if (!file(path).isFile()) {
                notFound(exchange);
            } else {
                AppServer.reply(exchange, 200, link("GET", path));
            }
        });
        server.createContext("/v1/disk/resources", this::metadata);
        server.createContext("/files", this::transfer);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The local copy of a remote path such as "disk:/galdatia.xlsx" or "/galdatia.xlsx". */
    public File file(String remotePath) {
        String name = remotePath.startsWith("disk:") ? remotePath.substring(5) : remotePath;
        return new File(root, name);
    }

    private void metadata(HttpExchange exchange) throws IOException {
        String path = path(exchange);
        File file = file(path);
        if (!file.exists()) {
            notFound(exchange);
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modified = format.format(new Date(file.lastModified()));
        AppServer.reply(exchange, 200, "{\"name\":\"" + file.getName() + "\",\"path\":\"disk:" + path.replaceFirst("^disk:", "")
                + "\",\"type\":\"" + (file.isDirectory() ? "dir" : "file") + "\",\"size\":" + file.length()
                + ",\"created\":\"" + modified + "\",\"modified\":\"" + modified + "\"}");
    }

    private void transfer(HttpExchange exchange) throws IOException {
        File file = file(AppServer.query(exchange).get("path"));
        if (exchange.getRequestMethod().equals("PUT")) {
            file.getParentFile().mkdirs();
            InputStream in = exchange.getRequestBody();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            AppServer.reply(exchange, 201, new byte[0], "text/plain");
        } else if (file.isFile()) {
            AppServer.reply(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        } else {
            notFound(exchange);
        }
    }

    private String link(String method, String path) throws IOException {
        return "{\"href\":\"" + getAddress() + "/files?path=" + URLEncoder.encode(path, "UTF-8")
                + "\",\"method\":\"" + method + "\",\"templated\":false}";
    }

    private static String path(HttpExchange exchange) throws IOException {
        String path = AppServer.query(exchange).get("path");
        return path == null ? "/" : path;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        AppServer.reply(exchange, 404, "{\"error\":\"DiskNotFoundError\",\"description\":\"Resource not found.\"}");
    }
}
