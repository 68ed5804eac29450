/*
 * Backend stand-in (stubs/backend): the listeners on 127.0.0.1:80 (HTTP) and 127.0.0.1:443
 * (HTTPS, with the keytool-made certificate) in front of the stand-in's HttpServer.
 *
 * Why a relay: the app sends some URLs with characters a URI may not hold, unescaped (GetData
 * "...&separateur=<sep>"), and the JDK's HttpServer refuses such a request line with a 400 before
 * any handler sees it. Each connection's request head is read here, those characters are
 * percent-escaped, "Connection: close" is set (one request per connection, so no later request
 * passes unescaped), and the rest is piped to the HttpServer and back.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class Front implements Runnable {

    private final ServerSocket server;
    private final int target;
    private final String scheme;
    private volatile boolean closed;

    Front(ServerSocket server, int target, String scheme) {
        this.server = server;
        this.target = target;
        this.scheme = scheme;
    }

    static ServerSocket bind(ServerSocket socket, int port) throws IOException {
        socket.setReuseAddress(true);
        // backend.address lets two test runs on one machine each have their own loopback address
        // (with a hosts file that maps the app's host names to it).
        socket.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")), port), 64);
        return socket;
    }

    void start(String name) {
        Thread t = new Thread(this, name);
        t.setDaemon(true);
        t.start();
    }

    void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        while (!closed) {
            try {
                final Socket client = server.accept();
                if (Backend.offline) {
                    client.close();
                    continue;
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                }, "backend-relay");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    System.err.println("backend: accept failed on " + scheme + ": " + e);
                }
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
            c.setSoTimeout(60000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int last4 = 0;
            while ((b = in.read()) != -1) {
                head.write(b);
                last4 = (last4 << 8) | b;
                if (last4 == 0x0d0a0d0a) {
                    break;
                }
                if (head.size() > 65536) {
                    return;
                }
            }
            if (head.size() == 0) {
                return;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1.name()).split("\r\n");
            StringBuilder out = new StringBuilder(escapeRequestLine(lines[0])).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                String lower = lines[i].toLowerCase();
                if (lines[i].isEmpty() || lower.startsWith("connection:") || lower.startsWith("proxy-connection:")
                        || lower.startsWith("keep-alive:") || lower.startsWith("x-backend-scheme:")) {
                    continue;
                }
                out.append(lines[i]).append("\r\n");
            }
            out.append("Connection: close\r\nX-Backend-Scheme: ").append(scheme).append("\r\n\r\n");
            final OutputStream up = upstream.getOutputStream();
            up.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            up.flush();
            final InputStream body = in;
            Thread pump = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(body, up);
                }
            }, "backend-relay-body");
            pump.setDaemon(true);
            pump.start();
            OutputStream down = c.getOutputStream();
            copy(upstream.getInputStream(), down);
            down.flush();
        } catch (IOException e) {
            // the client went away, or the TLS handshake failed
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    /** "GET /a?b=<sep> HTTP/1.1" -> "GET /a?b=%3Csep%3E HTTP/1.1". */
    static String escapeRequestLine(String line) {
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) {
            return line;
        }
        String uri = line.substring(first + 1, last);
        StringBuilder sb = new StringBuilder();
        byte[] bytes = uri.getBytes(StandardCharsets.ISO_8859_1);
        for (byte x : bytes) {
            int c = x & 0xff;
            if (c <= 0x20 || c >= 0x7f || "<>\"{}|\\^`".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return line.substring(0, first + 1) + sb + line.substring(last);
    }
}
