// Stand-in for SharePoint Online / Azure AD / Microsoft Graph, used only for local runs and tests.
// Evaluates the CAML of a GetItems query: Where, OrderBy, RowLimit and PagingInfo.
package standin.server;

import com.google.gson.*;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;
import javax.xml.parsers.*;
import org.w3c.dom.*;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

final class Caml {
    private Caml() {}

    /** Items that the View selects, in its order, after PagingInfo's p_ID item, cut to RowLimit. */
    static List<JsonObject> query(List<JsonObject> items, String viewXml, String pagingInfo) {
        Element view = parse(viewXml == null || viewXml.isBlank() ? "<View/>" : viewXml);
        Element q = child(view, "Query"), where = child(q, "Where"), rl = child(view, "RowLimit");
        int limit = Integer.MAX_VALUE;
        try { if (rl != null) limit = Integer.parseInt(rl.getTextContent().trim()); } catch (NumberFormatException e) { throw bad("Invalid RowLimit"); }
        List<Element> w = kids(where);
        if (w.size() > 1) throw bad("<Where> takes one condition");
        Element c = w.isEmpty() ? null : w.get(0);
        if (c != null) eval(c, new JsonObject()); // checks the whole tree, even for an empty list
        Comparator<JsonObject> order = order(child(q, "OrderBy"));
        List<JsonObject> out = items.stream().filter(i -> c == null || eval(c, i)).sorted(order).collect(Collectors.toList());
        Map<String, String> p = params(pagingInfo);
        if (p.containsKey("p_ID")) {
            JsonObject anchor = items.stream().filter(i -> p.get("p_ID").equals(text(i, "ID"))).findFirst().orElseGet(() -> {
                JsonObject a = new JsonObject(); // no such item: the p_ values give the position
                p.forEach((k, v) -> { if (k.startsWith("p_")) a.addProperty(k.substring(2), v); });
                return a;
            });
            out.removeIf(i -> order.compare(i, anchor) <= 0);
        }
        return out.subList(0, Math.min(limit, out.size()));
    }

    /** a=1&b=2 (URL-decoded) as a map. */
    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        try {
            if (s != null) for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) { throw bad("Malformed parameters"); }
        return m;
    }

    private static Element parse(String xml) {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            root = b.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) { throw bad("Malformed ViewXml: " + e.getMessage()); }
        if (!root.getTagName().equals("View")) throw bad("ViewXml must be a <View>");
        return root;
    }

    private static boolean eval(Element e, JsonObject item) {
        String tag = e.getTagName();
        List<Element> k = kids(e);
        if (tag.equals("And") || tag.equals("Or")) {
            if (k.size() != 2) throw bad("<" + tag + "> takes two conditions");
            boolean a = eval(k.get(0), item), b = eval(k.get(1), item);
            return tag.equals("And") ? a && b : a || b;
        }
        // SharePoint's CAML also has comparisons such as Gt, Lt, Geq, Leq, IsNull and BeginsWith,
        // but here those and any other element are rejected with a 400 InvalidQuery.
        if (!List.of("Eq", "Neq", "Contains").contains(tag)) throw bad("Unsupported CAML element <" + tag + ">");
        List<String> vals = values(item, field(e));
        Element ve = child(e, "Value");
        if (ve == null) throw bad("<" + tag + "> needs a <Value>");
        String v = literal(ve.getTextContent().trim());
        boolean any = vals.stream().anyMatch(x -> tag.equals("Contains") ? x.toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT)) : cmp(x, v) == 0);
        return tag.equals("Neq") ? !any : any;
    }

    /** OrderBy FieldRefs (Ascending='FALSE' reverses), then ID ascending. */
    private static Comparator<JsonObject> order(Element orderBy) {
        Comparator<JsonObject> c = (a, b) -> 0;
        for (Element fr : kids(orderBy)) {
            String name = field(fr);
            Comparator<JsonObject> f = (a, b) -> cmpNullable(text(a, name), text(b, name));
            c = c.thenComparing("FALSE".equalsIgnoreCase(fr.getAttribute("Ascending")) ? f.reversed() : f);
        }
        return c.thenComparing((a, b) -> cmpNullable(text(a, "ID"), text(b, "ID")));
    }

    private static String field(Element e) {
        Element fr = e.getTagName().equals("FieldRef") ? e : child(e, "FieldRef");
        if (fr == null || fr.getAttribute("Name").isEmpty()) throw bad("<" + e.getTagName() + "> needs <FieldRef Name=...>");
        return fr.getAttribute("Name");
    }

    /** A field's values as text: booleans 1/0, a multi value (labels) one by one, null none. */
    static List<String> values(JsonObject item, String field) {
        JsonElement x = item.get(field);
        List<String> out = new ArrayList<>();
        if (x != null && !x.isJsonNull()) for (JsonElement v : x.isJsonArray() ? x.getAsJsonArray().asList() : List.of(x)) {
            if (v.isJsonPrimitive()) out.add(v.getAsJsonPrimitive().isBoolean() ? (v.getAsBoolean() ? "1" : "0") : v.getAsString());
        }
        return out;
    }

    static String literal(String v) {
        return v.equalsIgnoreCase("true") ? "1" : v.equalsIgnoreCase("false") ? "0" : v;
    }

    private static String text(JsonObject item, String field) {
        List<String> v = values(item, field);
        return v.isEmpty() ? null : String.join(";", v);
    }

    /** Numbers as numbers, else text ignoring case (ISO dates sort as text). */
    static int cmp(String a, String b) {
        String n = "-?\\d+(\\.\\d+)?";
        // Values are compared by their text alone, while SharePoint reads the Type attribute of
        // the Value element; here only text shaped like a decimal number compares numerically.
        return a.matches(n) && b.matches(n) ? new BigDecimal(a).compareTo(new BigDecimal(b)) : a.compareToIgnoreCase(b);
    }

    private static int cmpNullable(String a, String b) {
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : cmp(a, b);
    }

    private static List<Element> kids(Element e) {
        List<Element> l = new ArrayList<>();
        if (e != null) for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    private static Element child(Element e, String name) {
        return kids(e).stream().filter(k -> k.getTagName().equals(name)).findFirst().orElse(null);
    }

    static StubServer.Fail bad(String msg) { return new StubServer.Fail(400, "InvalidQuery", msg); }
}
