package com.privotec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the publishing SDK's servers (runtime config, configuration, client logger, thumbnails):
 * an HTTP server on loopback that serves the files of a folder and answers every POST with 200,
 * keeping the bodies it was sent. Runs reach it through the domains psdk.json names and, for the
 * logger's fixed host, through Java's http.proxyHost/http.proxyPort.
 */
public class PSDKServer {
    public final List<String> posts = new CopyOnWriteArrayList<String>();
    private final HttpServer mServer;
    private final File mRoot;

    public PSDKServer(int port, File root) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = HttpURLConnection.HTTP_OK;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                posts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            body = new byte[0];
        } else {
            File file = new File(mRoot, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new PSDKServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("PSDKServer serving " + args[1] + " on port " + args[0]);
    }
}
