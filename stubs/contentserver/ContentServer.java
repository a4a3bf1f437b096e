// Stand-in for the content server behind the catalog, the packs, the memes and the house ads, which
// can't be reached here: a small HTTP server on this machine's loopback that serves the files of a
// folder (stubs/content by default). Start it, then point the app at it with the setting
// content.server (a system property), as ContentServer.start does.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
    private final HttpServer server;

    private ContentServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath());
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** Serves the folder and sets content.server to its address. */
    public static ContentServer start(File root) throws IOException {
        ContentServer contentServer = new ContentServer(root);
        System.setProperty("content.server", contentServer.getUrl());
        return contentServer;
    }

    /** Serves stubs/content. */
    public static ContentServer start() throws IOException {
        return start(new File(System.getProperty("content.dir", "stubs/content")));
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
