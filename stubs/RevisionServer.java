/*
 * Stand-in for the revision server, which can't be had here. It is no part of the library: the
 * tests start it in-process and the README's example starts it with
 *     java stubs/RevisionServer.java <port> [marks file]
 * It listens on loopback only, keeps what is saved in memory (documents, field records, history
 * entries, signature items) and answers each option that MessageServer posts from that store.
 * Users' marks (user, name, password, image) come from stubs/marks.txt.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RevisionServer {

    /** document id to the fields posted with SAVEDOC, plus its time */
    public final Map<String, Map<String, String>> documents = new LinkedHashMap<>();
    /** document id to field name to the field's record */
    public final Map<String, Map<String, String>> fields = new HashMap<>();
    public final List<Map<String, String>> history = new ArrayList<>();
    /** signature items of SAVESIGNATUREEX; an item's id is its place in the list, from 1 */
    public final List<Map<String, String>> items = new ArrayList<>();
    private final List<String[]> marks = new ArrayList<>();
    private final Path marksDir;
    private final HttpServer server;

    public RevisionServer(int port, Path marksFile) throws IOException {
        marksDir = marksFile.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(marksFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                marks.add(line.split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Path marksFile = Paths.get(args.length > 1 ? args[1] : "stubs/marks.txt");
        RevisionServer revisionServer = new RevisionServer(Integer.parseInt(args[0]), marksFile);
        revisionServer.start();
        System.out.println("revision server on " + revisionServer.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/revision";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] reply = answer(params).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public synchronized String answer(Map<String, String> p) throws IOException {
        String docId = p.get("docId");
        String field = p.get("docTitle");
        String user = p.get("userName");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder reply = new StringBuilder();
        switch (String.valueOf(p.get("option"))) {
            case "SAVEDOC":
                Map<String, String> document = new HashMap<>(p);
                document.put("time", now);
                documents.put(docId, document);
                return "saved " + docId;
            case "DOCLIST":
                for (Map<String, String> doc : documents.values()) {
                    reply.append(doc.get("docId")).append("\r\n").append(doc.get("defaultDialogTitle")).append("\r\n")
                            .append(doc.get("userName")).append("\r\n").append(doc.get("time")).append("\r\n");
                }
                return reply.toString();
            case "SAVESIGNATURE":
                fields.computeIfAbsent(docId, k -> new LinkedHashMap<>()).put(field, p.get("docDesc"));
                return "saved " + field;
            case "SIGNATUREINFO":
                for (String name : fields.getOrDefault(docId, Map.of()).keySet()) {
                    reply.append(name).append("\r\n").append(".rev").append("\r\n");
                }
                return reply.length() > 0 ? reply.toString() : "error: no signatures in " + docId;
            case "LOADSIGNATURE":
                String record = fields.getOrDefault(docId, Map.of()).get(field);
                return record != null ? record : "error: no field " + field;
            case "SAVEHISTORY":
                Map<String, String> entry = new HashMap<>(p);
                entry.put("time", now);
                history.add(entry);
                return "saved history " + history.size();
            case "SAVESIGNATUREEX":
                Map<String, String> item = new HashMap<>(p);
                item.put("id", String.valueOf(items.size() + 1));
                item.put("time", now);
                items.add(item);
                return item.get("id");
            case "GETSIGNATURELIST":
                for (Map<String, String> it : items) {
                    if (it.get("docId").equals(docId) && it.get("docTitle").equals(field)) {
                        reply.append(reply.length() > 0 ? "," : "").append(it.get("id"));
                    }
                }
                return reply.toString();
            case "LOADSIGNATUREBYID":
                int id = Integer.parseInt(p.get("extraValue"));
                if (id < 1 || id > items.size()) {
                    return "error: no item " + id;
                }
                Map<String, String> found = items.get(id - 1);
                // fieldText is posted by a caller of its own; the library saves images only
                return found.get("docDesc") + "," + found.get("versionNumber") + "," + found.getOrDefault("fieldText", "")
                        + "," + found.get("time") + "," + found.get("userName");
            case "SIGNATRUELIST":
                for (String[] mark : marks) {
                    if (mark[0].equals(user)) {
                        reply.append(mark[1]).append("\r\n");
                    }
                }
                return reply.toString();
            case "SIGNATRUEIMAGE":
                for (String[] mark : marks) {
                    if (mark[0].equals(user) && mark[1].equals(p.get("docOwner")) && mark[2].equals(p.get("docNumber"))) {
                        return Base64.getEncoder().encodeToString(Files.readAllBytes(marksDir.resolve(mark[3])));
                    }
                }
                return "error: no such mark or wrong password";
            default:
                return "error: unknown option " + p.get("option");
        }
    }
}
