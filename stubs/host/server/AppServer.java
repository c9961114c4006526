// Stand-in for the app's web server (bbq.asmx, WebService.asmx, avatar files) for local runs and tests.
// It is not shipped inside the app. Data: H2 in-memory DB seeded from stubs/data/customer.sql.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.concurrent.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public class AppServer {
    public static final String DB_URL = "jdbc:h2:mem:app;DB_CLOSE_DELAY=-1";
    static final Path UPLOAD = Paths.get("target/upload/main");
    private static HttpServer server;
    private static ExecutorService pool;

    public static synchronized void start() throws Exception {
        try (Connection c = DriverManager.getConnection(DB_URL); Statement s = c.createStatement();
             Reader r = Files.newBufferedReader(Paths.get("stubs/data/customer.sql"), StandardCharsets.UTF_8)) {
            s.execute("DROP ALL OBJECTS");
            org.h2.tools.RunScript.execute(c, r);
        }
        if (Files.isDirectory(UPLOAD))
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(UPLOAD)) { for (Path p : ds) Files.delete(p); }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
            server.setExecutor(pool);
            server.createContext("/", AppServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdown(); server = null; }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("AppServer listening on http://127.0.0.1:80/");
        Thread.currentThread().join();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/bbq.asmx/SelectWhere")) {
                Map<String, String> q = query(ex.getRequestMethod().equals("POST")
                        ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
                String table = q.get("tableName");
                String sql = "SELECT " + q.get("items") + " FROM " + table + " WHERE " + q.get("col") + " " + q.get("op") + " ?";
                try (Connection c = DriverManager.getConnection(DB_URL); PreparedStatement ps = c.prepareStatement(sql)) {
                    ps.setString(1, q.get("values"));
                    try (ResultSet rs = ps.executeQuery()) { send(ex, 200, "text/xml; charset=utf-8", wrap(json(table, rs))); }
                }
            } else if (path.equals("/bbq.asmx/ExecuteQuery")) {
                String sql = query(ex.getRequestURI().getRawQuery()).get("sqlString");
                try (Connection c = DriverManager.getConnection(DB_URL); Statement s = c.createStatement()) {
                    String out;
                    if (s.execute(sql)) try (ResultSet rs = s.getResultSet()) { out = json("Table", rs); }
                    else out = String.valueOf(s.getUpdateCount());
                    send(ex, 200, "text/xml; charset=utf-8", wrap(out));
                }
            } else if (path.equals("/WebService.asmx") && ex.getRequestMethod().equals("POST")) {
                upload(ex);
            } else if (path.startsWith("/upload/main/")) {
                String name = Paths.get(path.substring("/upload/main/".length())).getFileName().toString();
                Path f = UPLOAD.resolve(name);
                if (!Files.isRegularFile(f) && name.equals("0.jpg")) f = Paths.get("stubs/data/0.jpg");
                if (Files.isRegularFile(f)) send(ex, 200, "image/jpeg", Files.readAllBytes(f));
                else send(ex, 404, "text/plain", "Not found".getBytes());
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void upload(HttpExchange ex) throws IOException {
        String body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document d = f.newDocumentBuilder().parse(ex.getRequestBody());
            byte[] bytes = Base64.getMimeDecoder().decode(d.getElementsByTagNameNS("*", "fileBytes").item(0).getTextContent().trim());
            String name = Paths.get(d.getElementsByTagNameNS("*", "fileName").item(0).getTextContent().trim()).getFileName().toString();
            Files.createDirectories(UPLOAD);
            Files.write(UPLOAD.resolve(name), bytes);
            body = "<UploadFileResponse xmlns=\"http://tempuri.org/\"><UploadFileResult>true</UploadFileResult></UploadFileResponse>";
        } catch (Exception e) {
            send(ex, 500, "text/xml; charset=utf-8", soap("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + esc(String.valueOf(e)) + "</faultstring></soap:Fault>"));
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", soap(body));
    }

    static byte[] soap(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String json(String key, ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder sb = new StringBuilder("{").append(str(key)).append(":[");
        for (int n = 0; rs.next(); n++) {
            sb.append(n > 0 ? ",{" : "{");
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String v = rs.getString(i);
                sb.append(i > 1 ? "," : "").append(str(md.getColumnLabel(i).toLowerCase(Locale.ROOT))).append(':').append(str(v == null ? "" : v));
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] wrap(String text) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + esc(text) + "</string>")
                .getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
}
