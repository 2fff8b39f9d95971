package example.duas;

// A stand-in for the host duas.example, where the dua mp3 files live
// (https://duas.example/<folder>/dua<id>.mp3: Config.PATTERN_URL_DUA and the DB's url_mp3). That
// host can't be had here. This HTTPS file server answers for it on port 443 from a local folder.
// It is reached through settings only (surefire's argLine in pom.xml): jdk.net.hosts.file names
// duas.example as this machine (stubs/duas.example.hosts), and javax.net.ssl.keyStore and
// trustStore name stubs/duas.example.p12, a key pair and certificate for duas.example made with
//   keytool -genkeypair -alias duas.example -keyalg EC -groupname secp256r1 -dname CN=duas.example
//     -ext san=dns:duas.example -validity 36500 -keystore duas.example.p12 -storetype PKCS12
//     -storepass duas-example

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the files of one folder by path: GET /audio/dua1.mp3 sends FOLDER/audio/dua1.mp3 at about
 * 64 KB/s, whole (200), or with a Range header {@code bytes=first-[last]} just those bytes (206 with
 * Content-Range, 416 past the end); a missing file gets 404. The key comes from the keystore named
 * by javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword.
 *
 * <p>By hand: {@code java -Djavax.net.ssl.keyStore=stubs/duas.example.p12
 * -Djavax.net.ssl.keyStorePassword=duas-example -cp target/classes example.duas.DuaFileServer
 * FOLDER [PORT]}, then {@code curl --cacert <(keytool -exportcert -rfc -alias duas.example
 * -keystore stubs/duas.example.p12 -storepass duas-example) --resolve duas.example:443:127.0.0.1
 * https://duas.example/audio/dua1.mp3}.
 */
public final class DuaFileServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpsServer server;

    private DuaFileServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * Listens on 443, as the URLs say. While another run holds the port, waits for it up to 60 s.
     */
    public static DuaFileServer start(File folder) throws Exception {
        return start(folder, 443);
    }

    public static DuaFileServer start(File folder, int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = null;
        for (int i = 0; server == null; i++) {
            try {
                server = HttpsServer.create(new InetSocketAddress(port), 0);
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> serve(folder, exchange));
        server.start();
        return new DuaFileServer(server);
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path);
        long length = file.length(), first = 0, last = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range);
        boolean partial = m.matches();
        if (partial) {
            first = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) last = Math.min(last, Long.parseLong(m.group(2)));
            exchange.getResponseHeaders().set("Content-Range",
                    first > last ? "bytes */" + length : "bytes " + first + "-" + last + "/" + length);
        }
        if (path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else if (partial && first > last) {
            exchange.sendResponseHeaders(416, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(partial ? 206 : 200, last - first + 1);
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                in.skip(first);
                byte[] chunk = new byte[1024];
                for (long left = last - first + 1, n; left > 0 && (n = in.read(chunk, 0, (int) Math.min(chunk.length, left))) > 0; left -= n) {
                    out.write(chunk, 0, (int) n);
                    out.flush();
                    pause();
                }
            }
        }
        exchange.close();
    }

    /**
     * About 64 KB/s, as a slow network: a download takes a while, long enough to be cancelled.
     */
    private static void pause() throws IOException {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443);
    }
}
