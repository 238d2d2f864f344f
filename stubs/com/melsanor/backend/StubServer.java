/*
 * Stand-in for the app's backend server (not to be had here): a small HTTP server on this machine
 * that answers the endpoints the app calls from the JSON data files in stubs/data. Quick login is a
 * plain sign-in stand-in: a non-empty carrier token gets a new session for the profile in
 * stubs/data/user/profile.json; an empty one is refused.
 */
package com.melsanor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StubServer {
    private static HttpServer server;

    /** The paths asked for, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Starts the server once per process on 127.0.0.1:port, serving the files under stubs/data. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        File file = new File("stubs/data" + path + ".json");
        int status = 200;
        byte[] body;
        if (path.equals("/user/quickLogin")) {
            body = quickLogin(new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)));
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            body = "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] quickLogin(JsonElement request) throws IOException {
        JsonElement token = request.getAsJsonObject().get("loginToken");
        JsonObject response = new JsonObject();
        if (token == null || token.isJsonNull() || token.getAsString().isEmpty()) {
            response.addProperty("code", 401);
            response.addProperty("message", "登录凭证无效，请用短信登录");
        } else {
            JsonObject user = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/data/user/profile.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            user.addProperty("sessionId", UUID.randomUUID().toString());
            user.addProperty("sessionKey", UUID.randomUUID().toString());
            response.addProperty("code", 0);
            response.add("data", user);
        }
        return response.toString().getBytes(StandardCharsets.UTF_8);
    }
}
