// Stand-in for SharePoint Online REST, the Azure AD token endpoint and Microsoft Graph, used only
// for local runs and tests. Every answer is computed from the data folder and the request.
package standin.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.*;

public final class StubServer {
    static final class Fail extends RuntimeException {
        final int status;
        final String code;
        Fail(int status, String code, String msg) { super(msg); this.status = status; this.code = code; }
    }

    private record Req(String method, String path, Map<String, String> query, Headers headers, byte[] body) {
        String header(String n) { return Objects.toString(headers.getFirst(n), ""); }
    }
    private record Res(int status, String type, byte[] body) {}
    private interface Handler { Res handle(Req r, Matcher m) throws IOException; }
    private record Route(String method, Pattern path, boolean bearer, Handler h) {}

    private static final String WEB = "(.*?)/_api/web/", GUID = "lists\\(guid'([^']*)'\\)", CLAIM = "i:0#.f|membership|";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s+(eq|ne)\\s+('(?:[^']|'')*'|[-\\w.]+)\\s*", Pattern.CASE_INSENSITIVE);
    private final Path files, photos;
    private final JsonObject dir;
    private final List<JsonObject> lists = new ArrayList<>();
    private final String signedIn;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private volatile boolean log;

    /** Data: directory.json (tenant, clients, users, groups), lists/*.json, signed_in.txt, files/, photos/. */
    private StubServer(Path data, int port) throws IOException {
        data = data.toAbsolutePath().normalize();
        files = data.resolve("files");
        photos = data.resolve("photos");
        dir = JsonParser.parseString(Files.readString(data.resolve("directory.json"))).getAsJsonObject();
        try (Stream<Path> s = Files.list(data.resolve("lists"))) {
            for (Path p : s.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                JsonElement e = JsonParser.parseString(Files.readString(p));
                for (JsonElement l : e.isJsonArray() ? e.getAsJsonArray().asList() : List.of(e)) lists.add(l.getAsJsonObject());
            }
        }
        signedIn = Files.readString(data.resolve("signed_in.txt")).trim();
        route("POST", "/([^/]+)/oauth2/token", false, this::clientToken);
        route("POST", "/([^/]+)/oauth2/v2\\.0/token", false, this::passwordToken);
        route("POST", WEB + GUID + "/getitems", true, (r, m) -> getItems(r, list(m, m.group(2), null)));
        route("POST", WEB + "lists/getbytitle\\('((?:[^']|'')*)'\\)/getitems", true, (r, m) -> getItems(r, list(m, null, m.group(2).replace("''", "'"))));
        route("GET", WEB + GUID + "/items\\((\\d+)\\)/fieldvaluesashtml", true, this::fieldsHtml);
        route("GET", WEB + GUID + "/items", true, this::items);
        route("GET", WEB + "lists", true, this::lists);
        route("GET", WEB + "getfilebyserverrelativeurl\\('(.*)'\\)/\\$value", true, this::file);
        route("GET", WEB + "siteusers\\(@v\\)", true, this::siteUser);
        route("GET", "/v1\\.0/me", true, this::me);
        route("GET", "/v1\\.0/me/photo/\\$value", true, this::photo);
        route("GET", "/v1\\.0/me/memberof", true, this::memberOf);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    /** Loads dataDir and serves it on 127.0.0.1:port (0 picks a free port, see port()). */
    public static StubServer start(Path dataDir, int port) throws IOException {
        return new StubServer(dataDir, port);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java standin.server.StubServer <dataDir> <port>");
            System.exit(2);
        }
        StubServer s = start(Path.of(args[0]), Integer.parseInt(args[1]));
        s.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in server on http://127.0.0.1:" + s.port());
        new CountDownLatch(1).await();
    }

    private void route(String method, String regex, boolean bearer, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL), bearer, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Res res;
        try {
            res = dispatch(new Req(ex.getRequestMethod(), path, Caml.params(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), ex.getRequestBody().readAllBytes()));
        } catch (Fail f) {
            res = error(path, f);
        } catch (Exception e) {
            e.printStackTrace();
            res = error(path, new Fail(500, "InternalError", String.valueOf(e)));
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
    }

    /** Unknown path 404, other method 405, bearer route without "Bearer <token>" 401. */
    private Res dispatch(Req r) throws IOException {
        boolean known = false;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(r.path);
            if (!m.matches() || !(known = true) || !rt.method.equalsIgnoreCase(r.method)) continue;
            String auth = r.header("Authorization");
            // Any non-blank bearer value passes this check. SharePoint and Microsoft Graph
            // validate the token and reject an unknown or expired one with 401.
            if (rt.bearer && (!auth.regionMatches(true, 0, "Bearer ", 0, 7) || auth.substring(7).isBlank())) throw new Fail(401, "InvalidAuthenticationToken", "No bearer token.");
            return rt.h.handle(r, m);
        }
        throw known ? new Fail(405, "MethodNotAllowed", r.method + " not allowed") : new Fail(404, "NotFound", "No resource " + r.path);
    }

    private static Res error(String path, Fail f) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        boolean oauth = path.contains("/oauth2/");
        e.addProperty(oauth ? "error" : "code", f.code);
        e.addProperty(oauth ? "error_description" : "message", f.getMessage());
        o.add("error", e);
        return json(f.status, oauth ? e : o, "application/json");
    }

    private static Res json(int status, JsonElement body, String type) {
        return new Res(status, type + ";charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Accept odata=verbose: {"d":...}, a collection {"d":{"results":[...]}}; else plain, {"value":[...]}. */
    private static Res odata(Req r, JsonElement v) {
        boolean verbose = r.header("Accept").toLowerCase(Locale.ROOT).contains("odata=verbose");
        JsonObject c = new JsonObject(), d = new JsonObject();
        if (v.isJsonArray()) c.add(verbose ? "results" : "value", v);
        d.add("d", v.isJsonArray() ? c : v);
        return json(200, verbose ? d : v.isJsonArray() ? c : v, verbose ? "application/json;odata=verbose" : "application/json;odata=nometadata");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The object of a directory.json array whose key equals value, ignoring case. */
    private JsonObject find(String array, String key, String value) {
        return (dir.has(array) ? dir.getAsJsonArray(array).asList() : List.<JsonElement>of()).stream().map(JsonElement::getAsJsonObject)
                .filter(o -> value != null && value.equalsIgnoreCase(str(o, key))).findFirst().orElse(null);
    }

    private String site(Matcher m) {
        if (lists.stream().noneMatch(l -> m.group(1).equalsIgnoreCase(str(l, "site")))) throw new Fail(404, "SiteNotFound", "No site " + m.group(1));
        return m.group(1);
    }

    private JsonObject list(Matcher m, String guid, String title) {
        String site = site(m);
        return lists.stream().filter(l -> site.equalsIgnoreCase(str(l, "site")) && (guid != null ? guid.equalsIgnoreCase(str(l, "id")) : title.equalsIgnoreCase(str(l, "title"))))
                .findFirst().orElseThrow(() -> new Fail(404, "ListNotFound", "No such list at " + site));
    }

    private static List<JsonObject> items(JsonObject list) {
        return list.getAsJsonArray("items").asList().stream().map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    /** An item as SharePoint gives it: Id beside ID, the taxonomy field's labels as {results:[{Label,TermGuid,WssId}]}. */
    private static JsonObject render(JsonObject list, JsonObject item) {
        JsonObject o = item.deepCopy(), tax = list.getAsJsonObject("taxonomy"), r = new JsonObject();
        if (o.has("ID") && !o.has("Id")) o.add("Id", o.get("ID"));
        if (tax == null || !item.has(str(tax, "field"))) return o;
        JsonArray results = new JsonArray();
        for (String label : Caml.values(item, str(tax, "field"))) {
            JsonArray term = tax.getAsJsonObject("terms").getAsJsonArray(label);
            JsonObject t = new JsonObject();
            t.addProperty("Label", label);
            t.add("TermGuid", term == null ? null : term.get(0));
            t.add("WssId", term == null ? null : term.get(1));
            results.add(t);
        }
        r.add("results", results);
        o.add(str(tax, "field"), item.get(str(tax, "field")).isJsonNull() ? JsonNull.INSTANCE : r);
        return o;
    }

    private Map<String, String> form(Req r, Matcher m, String grant) {
        if (!m.group(1).equalsIgnoreCase(str(dir, "tenant"))) throw new Fail(400, "invalid_request", "AADSTS90002: Tenant " + m.group(1) + " not found.");
        Map<String, String> f = Caml.params(new String(r.body, StandardCharsets.UTF_8).trim());
        if (!grant.equals(f.get("grant_type"))) throw new Fail(400, "unsupported_grant_type", "Use grant_type=" + grant);
        return f;
    }

    private Res token(String key, String value) {
        byte[] b = new byte[32];
        random.nextBytes(b);
        JsonObject o = new JsonObject();
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 3599);
        o.addProperty(key, value);
        // The access token is 32 random bytes in base64url, not a signed JWT as Azure AD issues.
        // No claims can be read from it, and nothing here stores it for later checks.
        o.addProperty("access_token", Base64.getUrlEncoder().withoutPadding().encodeToString(b));
        return json(200, o, "application/json");
    }

    private Res clientToken(Req r, Matcher m) {
        Map<String, String> f = form(r, m, "client_credentials");
        JsonObject c = find("confidentialClients", "clientId", f.get("client_id"));
        if (c == null || !Objects.equals(str(c, "secret"), f.get("client_secret"))) throw new Fail(401, "invalid_client", "AADSTS7000215: Invalid client or secret.");
        if (!Objects.equals(str(c, "resource"), f.get("resource"))) throw new Fail(400, "invalid_resource", "AADSTS500011: No resource " + f.get("resource"));
        return token("resource", f.get("resource"));
    }

    private Res passwordToken(Req r, Matcher m) {
        Map<String, String> f = form(r, m, "password");
        if (dir.getAsJsonArray("publicClients").asList().stream().noneMatch(e -> e.getAsString().equalsIgnoreCase(f.get("client_id")))) {
            throw new Fail(401, "invalid_client", "AADSTS700016: No application " + f.get("client_id"));
        }
        if (f.getOrDefault("scope", "").isBlank()) throw new Fail(400, "invalid_scope", "AADSTS90014: No scope.");
        JsonObject u = find("users", "mail", f.get("username"));
        if (u == null || !Objects.equals(str(u, "password"), f.get("password"))) throw new Fail(400, "invalid_grant", "AADSTS50126: Invalid username or password.");
        return token("scope", f.get("scope"));
    }

    private Res getItems(Req r, JsonObject list) {
        JsonObject q;
        try {
            q = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("query");
        } catch (RuntimeException e) {
            throw new Fail(400, "InvalidBody", "Body must be JSON {\"query\":{...}}");
        }
        if (q == null) throw new Fail(400, "InvalidBody", "No query");
        String paging = q.get("ListItemCollectionPosition") instanceof JsonObject p ? str(p, "PagingInfo") : null;
        JsonArray out = new JsonArray();
        for (JsonObject i : Caml.query(items(list), str(q, "ViewXml"), paging)) out.add(render(list, i));
        return odata(r, out);
    }

    /** Each field as HTML under its encoded name (C_x005f_Picture); the list's picture field as an img tag. */
    private Res fieldsHtml(Req r, Matcher m) {
        JsonObject list = list(m, m.group(2), null), o = new JsonObject();
        JsonObject item = items(list).stream().filter(i -> m.group(3).equals(str(i, "ID"))).findFirst()
                .orElseThrow(() -> new Fail(404, "ItemNotFound", "No item " + m.group(3))).deepCopy();
        if (!item.has("Id")) item.add("Id", item.get("ID"));
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            String s = String.join("; ", Caml.values(item, e.getKey()));
            if (e.getKey().equals(str(list, "picture")) && !s.isEmpty()) s = "<img alt=\"\" src=\"" + esc(s) + "\" style=\"BORDER&#58;0px solid;\" />";
            else if (!s.startsWith("<")) s = esc(s);
            o.addProperty(e.getKey().replace("_", "_x005f_"), s);
        }
        return odata(r, o);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Res lists(Req r, Matcher m) {
        String site = site(m);
        JsonArray out = new JsonArray();
        for (JsonObject l : lists) {
            JsonObject o = new JsonObject();
            // Each list carries only Id, Title and ItemCount, whereas SharePoint returns many more
            // list properties.
            o.add("Id", l.get("id"));
            o.add("Title", l.get("title"));
            o.addProperty("ItemCount", l.getAsJsonArray("items").size());
            if (site.equalsIgnoreCase(str(l, "site"))) out.add(o);
        }
        return odata(r, out);
    }

    /** List items with OData $filter (Field eq|ne value [and ...]), $select and $expand=File (from FileRef). */
    private Res items(Req r, Matcher m) {
        JsonObject list = list(m, m.group(2), null);
        Predicate<JsonObject> filter = i -> true;
        String fs = r.query.get("$filter"), select = r.query.get("$select"), expand = r.query.getOrDefault("$expand", "").trim();
        // Only eq and ne clauses joined by "and" are understood, and anything else gives 400
        // InvalidFilter. SharePoint's OData $filter also accepts "or", comparison operators such
        // as gt and lt, and functions such as startswith.
        if (fs != null) for (String part : fs.split("(?i)\\s+and\\s+")) {
            Matcher c = CLAUSE.matcher(part);
            if (!c.matches()) throw new Fail(400, "InvalidFilter", "Unsupported $filter: " + fs);
            String field = c.group(1), lit = c.group(3);
            String v = lit.startsWith("'") ? lit.substring(1, lit.length() - 1).replace("''", "'") : Caml.literal(lit);
            boolean eq = c.group(2).equalsIgnoreCase("eq");
            filter = filter.and(i -> Caml.values(i, field).stream().anyMatch(x -> Caml.cmp(x, v) == 0) == eq);
        }
        // Only File can be expanded here. SharePoint can also expand lookup and person fields.
        if (!expand.isEmpty() && !expand.equalsIgnoreCase("File")) throw new Fail(400, "InvalidExpand", "Only File can be expanded");
        JsonArray out = new JsonArray();
        for (JsonObject i : items(list)) {
            if (!filter.test(i)) continue;
            JsonObject full = render(list, i), o = new JsonObject(), file = new JsonObject();
            String ref = str(i, "FileRef");
            if (ref != null) file.addProperty("Name", ref.substring(ref.lastIndexOf('/') + 1));
            if (ref != null) file.addProperty("ServerRelativeUrl", ref);
            if (!expand.isEmpty()) full.add("File", ref == null ? JsonNull.INSTANCE : file);
            for (String p : select == null ? new String[0] : select.split(",")) {
                String[] s = p.trim().split("/", 2);
                if (s.length == 1 && !s[0].isEmpty()) o.add(s[0], full.has(s[0]) ? full.get(s[0]) : JsonNull.INSTANCE);
                if (s.length == 1) continue;
                if (!expand.equalsIgnoreCase(s[0])) throw new Fail(400, "InvalidSelect", "Field '" + p.trim() + "' needs $expand=" + s[0]);
                JsonObject nav = o.get(s[0]) instanceof JsonObject n ? n : new JsonObject();
                nav.add(s[1], ref != null && file.has(s[1]) ? file.get(s[1]) : JsonNull.INSTANCE);
                o.add(s[0], nav);
            }
            out.add(select == null ? full : o);
        }
        return odata(r, out);
    }

    /** Bytes of files/<server-relative url>; a URL that leaves files/ is refused with 400. */
    private Res file(Req r, Matcher m) throws IOException {
        site(m);
        Path p;
        try {
            p = files.resolve(m.group(2).replace("''", "'").replaceFirst("^/+", "")).normalize();
        } catch (InvalidPathException e) {
            throw new Fail(400, "InvalidUrl", "Invalid URL");
        }
        if (!p.startsWith(files)) throw new Fail(400, "InvalidUrl", "URL leaves the files: " + m.group(2));
        if (!Files.isRegularFile(p)) throw new Fail(404, "FileNotFound", "File Not Found.");
        if (!p.toRealPath().startsWith(files.toRealPath())) throw new Fail(400, "InvalidUrl", "URL leaves the files");
        return bytes(p);
    }

    private static Res bytes(Path p) throws IOException {
        String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
        return new Res(200, n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", Files.readAllBytes(p));
    }

    /** Site user by login name i:0#.f|membership|<mail>, given as @v='...' ('' for a quote). */
    private Res siteUser(Req r, Matcher m) {
        site(m);
        String v = r.query.getOrDefault("@v", "");
        if (v.length() < 2 || !v.startsWith("'") || !v.endsWith("'")) throw new Fail(400, "InvalidParameter", "@v must be a quoted login name");
        String login = v.substring(1, v.length() - 1).replace("''", "'");
        JsonObject u = login.regionMatches(true, 0, CLAIM, 0, CLAIM.length()) ? find("users", "mail", login.substring(CLAIM.length())) : null;
        if (u == null || !u.has("siteUserId")) throw new Fail(404, "UserNotFound", "User cannot be found.");
        JsonObject o = new JsonObject();
        o.add("Id", u.get("siteUserId"));
        o.addProperty("LoginName", CLAIM + str(u, "mail"));
        o.add("Title", u.get("displayName"));
        o.add("Email", u.get("mail"));
        return odata(r, o);
    }

    /** Graph answers for the user named in signed_in.txt. */
    private JsonObject signedIn() {
        // The user comes from signed_in.txt, not from the bearer token, so every token gets the
        // same Graph answers. Microsoft Graph resolves /me from the user the token was issued to.
        JsonObject u = find("users", "mail", signedIn);
        if (u == null) throw new Fail(404, "Request_ResourceNotFound", "No user " + signedIn);
        return u;
    }

    private Res me(Req r, Matcher m) {
        JsonObject u = signedIn(), o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("displayName", u.get("displayName"));
        // userPrincipalName is copied from mail here. In Microsoft Graph they are separate
        // properties that can differ.
        o.add("userPrincipalName", u.get("mail"));
        o.add("mail", u.get("mail"));
        return json(200, o, "application/json");
    }

    private Res photo(Req r, Matcher m) throws IOException {
        for (String ext : new String[] {".png", ".jpg"}) {
            Path p = photos.resolve(str(signedIn(), "mail") + ext);
            if (Files.isRegularFile(p)) return bytes(p);
        }
        throw new Fail(404, "ImageNotFound", "The photo wasn't found.");
    }

    private Res memberOf(Req r, Matcher m) {
        JsonArray out = new JsonArray();
        JsonElement ids = signedIn().get("memberOf");
        for (JsonElement id : ids == null ? List.<JsonElement>of() : ids.getAsJsonArray().asList()) {
            JsonObject g = find("groups", "id", id.getAsString()), o = new JsonObject();
            // Each entry carries only id and displayName, without the @odata.type that Microsoft
            // Graph puts on each directory object returned by memberOf.
            o.add("id", id);
            o.add("displayName", g == null ? JsonNull.INSTANCE : g.get("displayName"));
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("value", out);
        return json(200, o, "application/json");
    }
}
