// Stand-in for the app's API server (it can't be had here): method names resolved through the table in methods.tsv onto a generic record store.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

final class Api {
    /** A failed call: its status, message and data go into the envelope. */
    static final class Fail extends RuntimeException {
        final int status; final Object data;
        Fail(int status, String msg, Object data) { super(msg); this.status = status; this.data = data; }
    }

    /** One table row: the verb, the collection and the options of a method. */
    static final class Row {
        String verb, coll; final Map<String, String> opts = new HashMap<>();
        String opt(String k, String d) { return opts.getOrDefault(k, d); }
    }

    /** One call: the method, its row, the parameters (param_json) and the session's user. */
    final class Req {
        final String method, action, base; final Row row; final ObjectNode p; final ObjectNode user;
        Req(String method, Row row, ObjectNode p, ObjectNode user, String base) {
            this.method = method; this.row = row; this.p = p; this.user = user; this.base = base;
            action = method.substring(method.indexOf('.', method.indexOf('.') + 1) + 1);
        }
        String s(String... keys) {
            for (String k : keys) { String v = p.path(k).asText(""); if (!v.isEmpty() && !v.equals("null")) return v; }
            return "";
        }
        String uid() { return user == null ? "" : user.get("id").asText(); }
    }

    static final Set<String> SKIP = Set.of("token", "app_token", "access_token", "number", "version_code", "app_version", "_domain");
    static final String TOKEN_SEP = "\\*#xslp#\\*";
    final Store store;
    final ObjectNode conf = Store.M.createObjectNode();
    final Map<String, Row> methods = new HashMap<>();
    final Map<String, String[]> colls = new HashMap<>(), modules = new HashMap<>();
    final Map<String, String> syn = new HashMap<>();
    final List<Object[]> rules = new ArrayList<>(), states = new ArrayList<>();
    final List<String> fks = new ArrayList<>(), keywordKeys = new ArrayList<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
    final Extras extras;

    Api(Store store) throws IOException {
        this.store = store;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Api.class.getResourceAsStream("methods.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) if (!line.isBlank() && !line.startsWith("#")) row(line.split("\t"));
        }
        extras = new Extras(this);
    }

    private void row(String[] c) {
        switch (c[0]) {
            case "rule": rules.add(new Object[]{Pattern.compile(c[1]), c[2]}); break;
            case "state": states.add(new Object[]{Pattern.compile(c[1]), c[2]}); break;
            case "syn": syn.put(c[1], c[2]); break;
            case "coll": colls.put(c[1], Arrays.copyOfRange(c, 2, c.length)); break;
            case "module": modules.put(c[1], Arrays.copyOfRange(c, 2, c.length)); break;
            case "fk": fks.addAll(Arrays.asList(c[1].split(","))); break;
            case "keyword": keywordKeys.addAll(Arrays.asList(c[1].split(","))); break;
            default:
                Row row = new Row();
                row.verb = c[1];
                row.coll = c.length > 2 ? c[2] : "";
                if (c.length > 3) opts(row.opts, c[3]);
                methods.put(canon(c[0]), row);
        }
    }

    static void opts(Map<String, String> into, String s) {
        for (String o : s.trim().split(" +")) if (!o.isEmpty()) { int i = o.indexOf('='); into.put(i < 0 ? o : o.substring(0, i), i < 0 ? "1" : o.substring(i + 1)); }
    }

    static String canon(String m) {
        m = m.trim().toLowerCase();
        return m.startsWith("tcp.") ? "pp." + m.substring(4) : m;
    }

    static ObjectNode reply(int status, String msg, Object data) {
        ObjectNode r = Store.M.createObjectNode();
        r.put("status", status).put("code", status).put("ret", status).put("msg", msg);
        r.set("data", data == null ? TextNode.valueOf("") : Store.M.valueToTree(data));
        return r;
    }

    /** The row of a method: the table first, then the suffix rules on the name's last part. */
    Row resolve(String m) {
        Row row = methods.get(m);
        if (row == null && m.endsWith("_new")) row = methods.get(m.substring(0, m.length() - 4));
        String[] seg = m.split("\\.", 3);
        String module = seg.length > 1 ? seg[1] : "", action = seg.length > 2 ? seg[2] : "";
        Row out = new Row();
        if (row != null) { out.verb = row.verb; out.coll = row.coll; out.opts.putAll(row.opts); }
        if (out.coll == null || out.coll.isEmpty()) out.coll = syn.getOrDefault(module, module);
        if (out.verb == null || out.verb.isEmpty() || out.verb.equals("-")) {
            out.verb = "ok";
            for (Object[] rule : rules) if (((Pattern) rule[0]).matcher(action).find()) { out.verb = (String) rule[1]; break; }
        }
        return out;
    }

    ObjectNode user(String token) {
        if (token == null || token.isEmpty()) return null;
        String uid = sessions.get(token.split(TOKEN_SEP)[0]);
        ObjectNode u = uid == null ? null : store.get("user", uid);
        return u == null || u.path("cancelled").asBoolean() ? null : u;
    }

    ObjectNode call(String method, ObjectNode p, String accessToken, String base) {
        String m = canon(method);
        Row row = resolve(m);
        ObjectNode user = user(p.path("token").asText(accessToken));
        if (user == null) user = user(accessToken);
        if (user == null) user = user(p.path("app_token").asText(""));
        if (user == null && !row.opts.containsKey("open")) return reply(403, "Please log in again", "");
        try {
            synchronized (store) { return reply(1, "ok", run(new Req(m, row, p, user, base))); }
        } catch (Fail f) {
            return reply(f.status, f.getMessage(), f.data);
        }
    }

    Object run(Req r) {
        switch (r.row.verb) {
            case "create": return out(r, create(r));
            case "update": return out(r, update(r, false));
            case "upsert": return out(r, update(r, true));
            case "delete": delete(r); return "";
            case "detail": return detail(r);
            case "list": return shape(r, list(r, r.row.coll));
            case "logs": return shape(r, new ArrayList<>(asList(store.logs(r.row.coll, id(r)))));
            case "patch": return patch(r);
            case "sub": return sub(r);
            case "options": {
                List<ObjectNode> l = list(r, r.row.coll);
                Collections.reverse(l);
                return shape(r, l);
            }
            case "ok": return r.row.opt("out", "").equals("obj") ? Store.M.createObjectNode() : "";
            case "login": return login(r);
            case "enter": return enter(r);
            default: return extras.handle(r);
        }
    }

    // ---- records ----

    String[] idKeys(Row row) {
        String ids = row.opts.get("id");
        if (ids == null) ids = colls.getOrDefault(row.coll, new String[]{"id"})[0];
        return ids.split(",");
    }

    /** The record id a request names: its id keys, then "id", then the id keys inside JSON-object values (contractdata, …), then the session's user for self. */
    String id(Req r) {
        String id = r.s(idKeys(r.row));
        if (id.isEmpty()) id = r.s("id");
        for (Iterator<JsonNode> it = r.p.elements(); id.isEmpty() && it.hasNext(); ) {
            JsonNode v = decode(it.next());
            for (String k : idKeys(r.row)) if (id.isEmpty() && v.isObject() && !v.path(k).asText("").isEmpty()) id = v.get(k).asText();
        }
        return id.isEmpty() && r.row.opts.containsKey("self") ? r.uid() : id;
    }

    ObjectNode find(Req r, boolean must) {
        String id = id(r);
        ObjectNode rec = id.isEmpty() ? null : store.get(r.row.coll, id.split(",")[0]);
        if (rec == null && must) throw new Fail(0, "No such record: " + r.row.coll + " " + id, "");
        return rec;
    }

    /** The request as a record: JSON-text values decoded, object values' fields and custom fields flattened in, keys renamed by ref=. */
    ObjectNode input(Req r) {
        ObjectNode rec = Store.M.createObjectNode();
        Map<String, String> ref = new HashMap<>();
        for (String kv : r.row.opt("ref", "").split(",")) if (kv.contains(":")) ref.put(kv.split(":")[0], kv.split(":")[1]);
        List<JsonNode> nested = new ArrayList<>();
        r.p.fields().forEachRemaining(e -> {
            if (SKIP.contains(e.getKey())) return;
            rec.set(ref.getOrDefault(e.getKey(), e.getKey()), e.getValue());
            nested.add(decode(e.getValue()));
        });
        for (JsonNode v : nested) {
            if (v.isObject()) v.fields().forEachRemaining(e -> { if (!rec.has(e.getKey()) && e.getValue().isValueNode()) rec.set(e.getKey(), e.getValue()); });
            if (v.isArray()) for (JsonNode f : v)
                if (f.has("field_name") && f.has("field_value")) rec.set(f.get("field_name").asText(), f.get("field_value"));
        }
        set(rec, r.row.opt("set", ""));
        String[] c = colls.get(r.row.coll);
        String copy = r.row.opt("copy", "") + "," + (c != null && c.length > 1 && opt(c[1], "copy") != null ? opt(c[1], "copy") : "");
        for (String kv : copy.split(","))
            if (kv.contains(":") && !rec.path(kv.split(":")[0]).asText("").isEmpty()) rec.set(kv.split(":")[1], rec.get(kv.split(":")[0]));
        return rec;
    }

    /** A value as JSON: text holding a JSON object or array is parsed (the record keeps the value as sent). */
    static JsonNode decode(JsonNode v) {
        String t = v.isTextual() ? v.asText().trim() : "";
        if (t.startsWith("{") || t.startsWith("[")) try { return Store.M.readTree(t); } catch (IOException ignored) { }
        return v;
    }

    static void set(ObjectNode rec, String pairs) {
        for (String kv : pairs.split(",")) if (kv.contains(":")) rec.put(kv.substring(0, kv.indexOf(':')), kv.substring(kv.indexOf(':') + 1));
    }

    ObjectNode create(Req r) {
        ObjectNode rec = input(r);
        String[] c = colls.get(r.row.coll);
        String uniq = c != null && c.length > 1 ? opt(c[1], "uniq") : null;
        if (uniq != null && !rec.path(uniq).asText("").isEmpty())
            for (ObjectNode o : store.all(r.row.coll))
                if (o.path(uniq).asText().equals(rec.get(uniq).asText()))
                    throw new Fail(Integer.parseInt(opt(c[1], "dup")), "A record with this name exists", o);
        for (String k : idKeys(r.row)) rec.remove(k);
        rec.remove("id");
        stamp(r, rec);
        set(rec, r.row.opt("set", ""));
        rec = store.insert(r.row.coll, rec);
        aliases(r.row, rec);
        store.put(r.row.coll, rec);
        store.log(r.row.coll, rec.get("id").asText(), "create", "created " + rec.path("name").asText(""), r.user);
        return rec;
    }

    void stamp(Req r, ObjectNode rec) {
        String now = Store.now();
        for (String k : new String[]{"addtime", "addtime_str", "create_time", "createtime", "update_time"}) rec.put(k, now);
        if (r.user != null) {
            if (!rec.hasNonNull("userid")) rec.put("userid", r.uid());
            if (!rec.hasNonNull("realname")) rec.put("realname", r.user.path("realname").asText());
            for (String k : new String[]{"create_name", "user_name", "user_realname"}) rec.put(k, r.user.path("realname").asText());
            rec.put("create_userid", r.uid());
            if (!rec.hasNonNull("dep_id")) rec.put("dep_id", r.user.path("dep_id").asText());
        }
    }

    void aliases(Row row, ObjectNode rec) {
        for (String k : idKeys(row)) if (!k.endsWith("_str") && !k.equals("ids")) rec.put(k, rec.get("id").asText());
    }

    ObjectNode update(Req r, boolean upsert) {
        ObjectNode rec = find(r, !upsert);
        if (rec == null) return create(r);
        ObjectNode in = input(r);
        List<String> changed = new ArrayList<>();
        in.fields().forEachRemaining(e -> { if (!e.getValue().equals(rec.get(e.getKey()))) changed.add(e.getKey()); });
        for (String k : idKeys(r.row)) in.remove(k);
        in.remove("id");
        rec.setAll(in);
        rec.put("update_time", Store.now());
        store.put(r.row.coll, rec);
        store.log(r.row.coll, rec.get("id").asText(), "update", "changed " + String.join(", ", changed), r.user);
        return rec;
    }

    void delete(Req r) {
        for (String id : id(r).split(","))
            if (!id.isBlank() && store.remove(r.row.coll, id.trim())) store.log(r.row.coll, id.trim(), "delete", "deleted", r.user);
    }

    Object detail(Req r) {
        ObjectNode rec = find(r, !id(r).isEmpty());
        if (rec == null) return Store.M.createObjectNode();
        ObjectNode out = clean(rec);
        String[] c = colls.get(r.row.coll);
        String wrap = r.row.opts.getOrDefault("wrap", c != null && c.length > 1 ? opt(c[1], "wrap") : null);
        if (wrap != null) for (String w : wrap.split(",")) if (!rec.path(w).isObject()) out.set(w, rec.deepCopy());
        if (!out.path("jurisdiction").isObject()) out.set("jurisdiction", conf.path("jurisdiction").deepCopy());
        if (!out.has("is_share_user")) out.put("is_share_user", "0");
        return out;
    }

    static String opt(String opts, String key) {
        Map<String, String> m = new HashMap<>();
        opts(m, opts);
        return m.get(key);
    }

    /** Stored records of a collection, newest first, filtered by the module's and row's where=, the parent keys, the keyword and the filter list. */
    List<ObjectNode> list(Req r, String coll) {
        Map<String, String> where = new LinkedHashMap<>();
        String[] mod = modules.get(r.s("module"));
        if (r.row.opts.containsKey("bymodule") && mod != null) {
            coll = mod[0];
            if (mod.length > 1) where.putAll(pairs(opt(mod[1], "where")));
        }
        where.putAll(pairs(r.row.opt("where", "")));
        for (String k : r.row.opt("match", "").split(",")) {
            String[] ab = (k + ":" + k).split(":");
            if (!k.isEmpty() && !r.s(ab[0]).isEmpty()) where.put(ab[1], r.s(ab[0]));
        }
        if (r.row.opts.containsKey("in") && !r.s(r.row.opts.get("in")).isEmpty()) where.put("id", r.s(r.row.opts.get("in")));
        ObjectNode in = input(r);
        List<String> own = Arrays.asList(idKeys(r.row));
        for (String k : fks) if (!own.contains(k) && !in.path(k).asText("").isEmpty() && in.get(k).isValueNode()) where.put(k, in.get(k).asText());
        JsonNode filter = decode(in.path("filter"));
        if (filter.isArray()) for (JsonNode f : filter) {
            String k = f.path("filter_key").asText(""), v = f.path("filter_value").asText("");
            if (!k.isEmpty() && !v.isEmpty() && !k.startsWith("look_")) where.put(k.equals("ids") || k.equals("list_id") ? "id" : k, v);
        }
        String kw = "";
        for (String k : keywordKeys) if (!r.s(k).isEmpty()) { kw = r.s(k); break; }
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode rec : store.all(coll)) {
            boolean ok = true;
            for (Map.Entry<String, String> w : where.entrySet()) {
                String have = rec.path(w.getKey()).asText("");
                if (w.getValue().contains(",") ? !Arrays.asList(w.getValue().split(",")).contains(have) : !have.equals(w.getValue())) { ok = false; break; }
            }
            if (ok && !kw.isEmpty()) ok = rec.toString().contains(kw);
            if (ok) out.add(coll.equals("user") ? clean(rec) : rec);
        }
        Collections.reverse(out);
        return out;
    }

    /** A copy without the password. */
    static ObjectNode clean(ObjectNode rec) {
        ObjectNode c = rec.deepCopy();
        c.remove("password");
        return c;
    }

    static Map<String, String> pairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) for (String kv : s.split(",")) if (kv.contains(":")) m.put(kv.substring(0, kv.indexOf(':')), kv.substring(kv.indexOf(':') + 1));
        return m;
    }

    static List<ObjectNode> asList(ArrayNode a) {
        List<ObjectNode> l = new ArrayList<>();
        a.forEach(n -> l.add((ObjectNode) n));
        return l;
    }

    /** A single record in the row's out= shape. */
    Object out(Req r, ObjectNode rec) {
        if (r.row.coll.equals("user")) rec = clean(rec);
        switch (r.row.opt("out", "obj")) {
            case "ok": return "";
            case "str": return rec.get("id").asText();
            case "arr": return Store.M.createArrayNode().add(rec);
            case "list": { ObjectNode o = Store.M.createObjectNode(); o.putArray("list").add(rec); return o; }
            default:
                if (!r.row.opt("out", "").startsWith("keys:")) return rec;
                ObjectNode o = Store.M.createObjectNode();  // out=keys:a,b: only those fields, e.g. the new record's ids
                for (String k : r.row.opt("out", "").substring(5).split(",")) o.set(k, rec.get(k));
                return o;
        }
    }

    int page(Req r) {
        String p = r.s("page_num", "pageNum", "p", "page");
        try { return p.isEmpty() ? 0 : (int) Double.parseDouble(p); } catch (NumberFormatException e) { return 0; }
    }

    /** Many records in the row's out= shape; the first page (0 or 1; only 0 with p0) holds them all, later pages are empty. */
    Object shape(Req r, List<ObjectNode> items) {
        int p = page(r);
        String[] mod = r.row.opts.containsKey("bymodule") ? modules.get(r.s("module")) : null;
        boolean p0 = r.row.opts.containsKey("p0") || (mod != null && mod.length > 1 && mod[1].contains("p0"));
        boolean later = p > (p0 ? 0 : 1);
        ArrayNode list = Store.M.createArrayNode();
        if (!later) list.addAll(items);
        String out = r.row.opt("out", "arr");
        ObjectNode o = Store.M.createObjectNode();
        int n = list.size(), size = Math.max(n, 10);
        switch (out.split(":")[0]) {
            case "arr": return list;
            case "obj": return items.isEmpty() ? o : items.get(0);
            case "str": return items.isEmpty() ? "" : items.get(0).path("name").asText("");
            case "list": o.set("list", list); break;
            case "page": {
                o.set("list", list);
                ObjectNode pg = o.putObject("page");
                for (String k : new String[]{"p", "page", "page_num", "pagenum"}) pg.put(k, Math.max(p, 1));
                if (p0) pg.put("page_num", p); // lists paged from 0 read it back as the page just sent
                pg.put("page_count", size).put("page_total", 1).put("list_all_count", items.size()).put("mycount", items.size()).put("discount", 0);
                o.putObject("pages").put("p", Math.max(p, 1)).put("p_count", 1);
                o.put("total", items.size());
                break;
            }
            case "pnum":
                o.set("list", list);
                o.put("pageNum", p).put("pageSize", size).put("pageCount", 1).put("dataCount", items.size()).put("total", items.size());
                break;
            case "mod": {
                ObjectNode d = o.putObject("data");
                d.set("list", list);
                d.put("pageNum", p).put("pageCount", 1).put("dataCount", items.size()).put("total", items.size()).put("first_time", (int) (System.currentTimeMillis() / 1000));  // unix seconds: the contact and project lists read it as a number
                o.putObject("count");
                // A module with "cols" lists the columns its rows show: its collection's custom fields.
                if (mod != null && mod.length > 1 && mod[1].contains("cols")) {
                    ArrayNode cols = o.putArray("cols");
                    for (JsonNode f : conf.path("custom_fields").path(mod[0])) cols.addObject().put("field", f.path("field_name").asText()).put("caption", f.path("field_caption").asText());
                }
                break;
            }
            case "data":
                o.set("data", list);
                o.putObject("page").put("p", Math.max(p, 1)).put("page_count", size);
                o.putObject("pages").put("p", Math.max(p, 1)).put("p_count", 1);
                break;
            case "nest": o.putObject(out.substring(5)).set("list", list); break;
            case "group": {
                // Parents by the request's group key (stage, dep_id, userid...), each holding its records in pro_list.
                String g = r.s("group").isEmpty() ? "stage" : r.s("group");
                Map<String, ObjectNode> groups = new LinkedHashMap<>();
                for (JsonNode i : list) {
                    String k = first(i, g, g + "_id", g + "id");
                    ObjectNode parent = groups.get(k);
                    if (parent == null) {
                        groups.put(k, parent = Store.M.createObjectNode().put("id", k).put("name", first(i, g + "name", g + "_name", g)));
                        parent.put("ids", "").putArray("pro_list");
                    }
                    ((ArrayNode) parent.get("pro_list")).add(i);
                    parent.put("total", String.valueOf(parent.get("pro_list").size()));
                    parent.put("amount", String.valueOf(parent.path("amount").asDouble() + i.path("amount").asDouble()));
                    parent.put("ids", (parent.path("ids").asText().isEmpty() ? "" : parent.path("ids").asText() + ",") + i.path("id").asText());
                }
                return Store.M.createArrayNode().addAll(groups.values());
            }
            case "keys": {
                String[] keys = out.substring(5).split(",");
                o.set(keys[0], list);
                for (int i = 1; i < keys.length; i++) o.putArray(keys[i]);
                break;
            }
            default: return list;
        }
        for (String k : r.row.opt("extra", "").split(",")) {
            String[] kfv = k.split(":", 3);
            int c = 0;
            if (kfv.length == 3) { for (ObjectNode i : items) if (i.path(kfv[1]).asText("").equals(kfv[2])) c++; }
            else if (k.contains("count") && !k.contains("_") || k.equals("total")) c = items.size();
            if (!k.isEmpty()) o.put(kfv[0], c);
        }
        return o;
    }

    /** The first non-empty text among the keys of a record. */
    static String first(JsonNode n, String... keys) {
        for (String k : keys) { String v = n.path(k).asText(""); if (!v.isEmpty() && !v.equals("null")) return v; }
        return "";
    }

    /** A workflow verb: sets the state fields of the matching state rule and the given scalars on each record, and logs it. */
    Object patch(Req r) {
        String ids = id(r);
        for (String id : ids.split(",")) {
            ObjectNode rec = store.get(r.row.coll, id.trim());
            if (rec == null) { if (!ids.isEmpty() && !r.row.opts.containsKey("soft")) throw new Fail(0, "No such record: " + r.row.coll + " " + id, ""); continue; }
            ObjectNode in = input(r);
            for (String k : idKeys(r.row)) in.remove(k);
            in.remove("id");
            in.fields().forEachRemaining(e -> { if (e.getValue().isValueNode()) rec.set(e.getKey(), e.getValue()); });
            for (Object[] s : states) if (((Pattern) s[0]).matcher(r.action).find()) { set(rec, (String) s[1]); break; }
            set(rec, r.row.opt("set", ""));
            rec.put("update_time", Store.now());
            store.put(r.row.coll, rec);
            String[] c = colls.get(r.row.coll);
            if (c != null && c.length > 1 && opt(c[1], "audit") != null) extras.auditTask(r, rec, opt(c[1], "audit"));
            store.log(r.row.coll, rec.get("id").asText(), r.action, r.s("content", "reject_reason", "reason", "mark", "note"), r.user);
        }
        if (!r.row.opt("out", "").equals("obj")) return "";
        ObjectNode rec = store.get(r.row.coll, ids.split(",")[0]);
        return rec == null ? Store.M.createObjectNode() : clean(rec);
    }

    /** A list kept inside the parent record (key=), e.g. a contract's payment plans; out=keys:a,b takes each key's list. */
    Object sub(Req r) {
        ObjectNode rec = find(r, false);
        String out = r.row.opt("out", "arr");
        String[] keys = out.startsWith("keys:") ? out.substring(5).split(",") : new String[]{r.row.opt("key", "")};
        ObjectNode o = Store.M.createObjectNode();
        for (String k : keys) {
            JsonNode v = rec == null ? null : decode(rec.path(k));
            o.set(k, v != null && v.isArray() ? v : Store.M.createArrayNode());
        }
        return out.startsWith("keys:") ? o : o.get(keys[0]);
    }

    // ---- seeds, users, login ----

    /** Loads the built-in seed resource, then the seed file: arrays fill empty collections ("user" rows become users), objects go to the config. */
    void seed(Path file) throws IOException {
        load(Store.M.readTree(Api.class.getResourceAsStream("seed.json")), false);
        if (file != null) load(Store.M.readTree(file.toFile()), true);
    }

    private void load(JsonNode seed, boolean fromFile) {
        List<Map.Entry<String, JsonNode>> entries = new ArrayList<>();
        seed.fields().forEachRemaining(entries::add);
        entries.sort((a, b) -> Boolean.compare(a.getKey().equals("user"), b.getKey().equals("user")));
        entries.forEach(e -> {
            if (e.getValue().isObject()) { conf.setAll((ObjectNode) e.getValue().deepCopy()); return; }
            if (e.getKey().equals("user")) {
                for (JsonNode u : e.getValue()) {
                    ObjectNode n = addUser(u.path("username").asText(), u.path("password").asText(), u.path("realname").asText());
                    ObjectNode extra = strip((ObjectNode) u);
                    extra.remove("id");
                    store.put("user", n.setAll(extra));
                }
                return;
            }
            boolean empty = store.isEmpty(e.getKey());
            for (JsonNode rec : e.getValue()) {
                String id = rec.path("id").asText("");
                ObjectNode had = id.isEmpty() ? null : store.get(e.getKey(), id);
                if (had != null && fromFile) store.put(e.getKey(), had.setAll((ObjectNode) rec.deepCopy()));
                if (id.isEmpty() ? !empty : had != null) continue;
                ObjectNode n = (ObjectNode) rec.deepCopy();
                store.insert(e.getKey(), n);
                aliasesOf(e.getKey(), n);
            }
        });
    }

    private static ObjectNode strip(ObjectNode u) { ObjectNode c = u.deepCopy(); c.remove("password"); return c; }

    private void aliasesOf(String coll, ObjectNode rec) {
        Row row = new Row();
        row.coll = coll;
        aliases(row, rec);
        store.put(coll, rec);
    }

    ObjectNode addUser(String phone, String md5, String realname) {
        if (phone.isEmpty() || md5.isEmpty()) throw new IllegalArgumentException("a user needs a phone and an MD5 password");
        ObjectNode company = first("company"), dep = first("department");
        ObjectNode u = null;
        for (ObjectNode o : store.all("user")) if (phone.equals(o.path("username").asText())) u = o;
        boolean root = store.isEmpty("user");
        if (u == null) u = Store.M.createObjectNode();
        u.put("username", phone).put("login_mobile", phone).put("mobile", phone).put("password", md5.toLowerCase())
                .put("realname", realname.isEmpty() ? phone : realname).put("status", "1").put("guide", "1").put("is_pass", "1")
                .put("corpid", company.path("id").asText("1")).put("company", company.path("name").asText(""))
                .put("dep_id", dep.path("id").asText("1")).put("dep_name", dep.path("dep_name").asText(""));
        if (!u.has("is_root")) u.put("is_root", root ? "1" : "0").put("is_manager", root ? "1" : "0");
        if (!u.has("id")) u = store.insert("user", u);
        aliasesOf("user", u);
        return u;
    }

    ObjectNode first(String coll) {
        List<ObjectNode> l = store.all(coll);
        return l.isEmpty() ? Store.M.createObjectNode() : l.get(0);
    }

    /** pp.user.login: the phone (or e-mail) and the MD5 password against the stored users. */
    Object login(Req r) {
        String name = r.s("username"), pw = r.s("password");
        for (ObjectNode u : store.all("user")) {
            if (u.path("cancelled").asBoolean()) continue;
            if (!name.isEmpty() && (name.equals(u.path("username").asText()) || name.equals(u.path("login_email").asText()) || name.equals(u.path("login_mobile").asText()))) {
                if (!pw.equalsIgnoreCase(u.path("password").asText())) break;
                loggedIn.add(u.get("id").asText());
                ObjectNode d = Store.M.createObjectNode();
                d.put("userid", u.get("id").asText()).put("username", name).put("realname", u.path("realname").asText());
                ArrayNode cs = d.putArray("companies");
                for (ObjectNode c : store.all("company")) if (c.get("id").asText().equals(u.path("corpid").asText())) cs.addObject().put("id", c.get("id").asText()).put("name", c.path("name").asText());
                return d;
            }
        }
        throw new Fail(0, "Wrong user name or password", "");
    }

    /** pp.user.company_enter: issues the session token after pp.user.login (or for a signed-in user switching company). */
    Object enter(Req r) {
        String uid = r.user != null ? r.uid() : r.s("userid");
        ObjectNode u = store.get("user", uid);
        if (u == null || (r.user == null && !loggedIn.remove(uid))) throw new Fail(0, "Please log in first", "");
        String corp = r.s("corpid");
        if (!corp.isEmpty() && !corp.equals(u.path("corpid").asText())) throw new Fail(0, "Not a member of this company", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        ObjectNode d = Store.M.createObjectNode();
        d.put("token", token).put("dep_name", u.path("dep_name").asText()).put("is_pass", 1).put("guide", 1)
                .put("is_root", u.path("is_root").asInt()).put("is_ydlp", "1").put("to_url", r.base).put("to_urlgw", r.base)
                .put("userid", uid).put("corpid", u.path("corpid").asText());
        return d;
    }

    /** Ends every session of a user. */
    void logout(String uid) { sessions.values().removeIf(uid::equals); }
}
