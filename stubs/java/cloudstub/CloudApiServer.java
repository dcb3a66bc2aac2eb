// Stand-in for the bookshop's cloud API, which can't be had here (see README): a small working
// server with its own data (stubs/cloud/data.json) for every endpoint of com.velrarel.cloud.IApi.
// Logins issue tokens that authorized calls check; error bodies are the {"error":{"code":..}} that
// Api reads. Books are served as EPUB files built from the data's chapters (a sample has the first).
// Run it alone with: mvn -q exec:java -Dexec.mainClass=cloudstub.CloudApiServer -Dexec.args=8090
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudApiServer extends NanoHTTPD {

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final List<JsonElement> readingSessions = new ArrayList<>();

    public CloudApiServer(int port) throws IOException {
        super("127.0.0.1", port);
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/cloud/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        CloudApiServer server = new CloudApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Cloud API stand-in on http://127.0.0.1:" + server.getListeningPort() + " (Enter stops it)");
        System.in.read();
        server.stop();
    }

    /** The reading sessions uploaded so far. */
    public synchronized List<JsonElement> readingSessions() {
        return new ArrayList<>(readingSessions);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            return route(session, session.getUri().split("/"));
        } catch (Exception e) {
            return json(Response.Status.INTERNAL_ERROR, "{}");
        }
    }

    private Response route(IHTTPSession session, String[] path) throws Exception {
        String uri = session.getUri();
        Method method = session.getMethod();
        if (method == Method.POST && uri.equals("/oauthsilent/authorize")) {
            JsonObject body = body(session).getAsJsonObject();
            JsonObject user = userBy("email", body.get("login").getAsString());
            if (user == null || !user.get("password").getAsString().equals(body.get("password").getAsString())) {
                return error(-4);
            }
            return login(user, body.get("deviceId").getAsString());
        }
        if (method == Method.POST && uri.equals("/oauthsilent/facebookauthorize")) {
            JsonObject body = body(session).getAsJsonObject();
            JsonObject user = userBy("facebookToken", body.get("accessToken").getAsString());
            return user == null ? error(-4) : login(user, body.get("deviceId").getAsString());
        }
        if (uri.startsWith("/api/v3/passwordreset/")) {
            return userBy("email", path[4]) == null ? error(-7) : json(Response.Status.OK, "");
        }
        JsonObject library = data.getAsJsonObject("library");
        if (uri.equals("/api/v3/library")) {
            return json(Response.Status.OK, library.toString());
        }
        if (uri.startsWith("/api/v3/book/info/")) {
            JsonObject book = find(library.getAsJsonArray("books"), path[5]);
            return book == null ? notFound() : json(Response.Status.OK, "{\"book\":" + book + "}");
        }
        if (uri.startsWith("/api/v3/block/")) {
            JsonObject block = find(library.getAsJsonArray("blocks"), path[4]);
            return block == null ? notFound() : json(Response.Status.OK, block.toString());
        }

        JsonObject user = tokens.get(session.getHeaders().get("authorization"));
        if (user == null) {
            return json(Response.Status.UNAUTHORIZED, "{}");
        }
        if (uri.equals("/api/v3/user")) {
            return json(Response.Status.OK, gson.toJson(Map.of("name", user.get("name").getAsString(),
                    "surname", user.get("surname").getAsString(), "customer_id", user.get("customerId").getAsString())));
        }
        if (uri.equals("/api/v3/user/details")) {
            JsonObject details = new JsonObject();
            details.add("subscription", user.get("subscription"));
            details.add("samples", user.get("samples"));
            details.add("purchased", user.get("purchased"));
            return json(Response.Status.OK, details.toString());
        }
        if (uri.equals("/api/v3/statistics/readingsession") && method == Method.POST) {
            body(session).getAsJsonArray().forEach(readingSessions::add);
            return json(Response.Status.OK, "");
        }
        if (uri.startsWith("/api/v3/sample/")) {
            JsonObject book = find(library.getAsJsonArray("books"), path[4]);
            JsonArray samples = user.getAsJsonArray("samples");
            if (book == null) {
                return notFound();
            }
            if (method == Method.DELETE) {
                samples.remove(new com.google.gson.JsonPrimitive(path[4]));
                return json(Response.Status.OK, "");
            }
            if (!samples.contains(new com.google.gson.JsonPrimitive(path[4]))) {
                samples.add(path[4]);
            }
            return epub(book, 1);
        }
        if (uri.startsWith("/api/v3/book/")) {
            JsonObject book = find(library.getAsJsonArray("books"), path[4]);
            String rpek = session.getHeaders().get("rpek");
            if (rpek == null || rpek.isEmpty()) {
                return json(Response.Status.BAD_REQUEST, "{}");
            }
            if (book == null || !owns(user, path[4])) {
                return notFound();
            }
            return epub(book, data.getAsJsonArray("chapters").size());
        }
        return notFound();
    }

    private Response login(JsonObject user, String deviceId) {
        Set<String> userDevices = devices.computeIfAbsent(user.get("email").getAsString(), k -> new HashSet<>());
        if (!userDevices.contains(deviceId) && userDevices.size() >= user.get("deviceLimit").getAsInt()) {
            return error(-2);
        }
        userDevices.add(deviceId);
        String token = UUID.randomUUID().toString();
        tokens.put("Bearer " + token, user);
        return json(Response.Status.OK, gson.toJson(Map.of("oauthToken", token, "oauthTokenSecret", "",
                "customer_id", user.get("customerId").getAsString(),
                "authorization", Map.of("type", "Bearer", "authHeader", token))));
    }

    private boolean owns(JsonObject user, String bookId) {
        com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(bookId);
        if (user.getAsJsonArray("purchased").contains(id)) {
            return true;
        }
        JsonObject subscription = user.get("subscription").isJsonNull() ? null
                : find(data.getAsJsonObject("library").getAsJsonArray("subscriptions"), user.get("subscription").getAsString());
        return subscription != null && subscription.getAsJsonArray("books").contains(id);
    }

    /** An EPUB 3 of the book with its first chapters. */
    private Response epub(JsonObject book, int chapterCount) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder("<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>");
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            String title = book.get("title").getAsString();
            for (int i = 1; i <= chapterCount; i++) {
                JsonArray chapter = data.getAsJsonArray("chapters").get(i - 1).getAsJsonArray();
                manifest.append("<item id=\"c").append(i).append("\" href=\"chapter").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                nav.append("<li><a href=\"chapter").append(i).append(".xhtml\">").append(chapter.get(0).getAsString()).append("</a></li>");
                put(zip, "OEBPS/chapter" + i + ".xhtml", xhtml(chapter.get(0).getAsString(), "<h1>" + chapter.get(0).getAsString()
                        + "</h1><p>" + title + ": " + chapter.get(1).getAsString() + "</p>"));
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:book:" + book.get("id").getAsString()
                    + "</dc:identifier><dc:title>" + title + "</dc:title><dc:language>lt</dc:language></metadata>"
                    + "<manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>");
            put(zip, "OEBPS/nav.xhtml", xhtml(title, "<nav epub:type=\"toc\"><ol>" + nav + "</ol></nav>"));
        }
        return newFixedLengthResponse(Response.Status.OK, "application/epub+zip",
                new ByteArrayInputStream(bytes.toByteArray()), bytes.size());
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement body(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        return JsonParser.parseString(files.get("postData"));
    }

    private JsonObject userBy(String field, String value) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get(field).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Response error(int code) {
        return json(Response.Status.UNAUTHORIZED, "{\"error\":{\"code\":" + code + "}}");
    }

    private static Response notFound() {
        return json(Response.Status.NOT_FOUND, "{}");
    }

    private static Response json(Response.Status status, String body) {
        return newFixedLengthResponse(status, "application/json", body);
    }
}
