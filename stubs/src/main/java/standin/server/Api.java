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
        ObjectNode done;  // the record the call created or changed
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
    final Map<String, String[]> traces = new HashMap<>();
    final Map<String, String> tabs = new HashMap<>(), times = new HashMap<>(), fields = new HashMap<>(), types = new HashMap<>(), details = new HashMap<>();
    final List<String> fks = new ArrayList<>(), keywordKeys = new ArrayList<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Set<String> loggedIn = ConcurrentHashMap.newKeySet(), fromZero = ConcurrentHashMap.newKeySet();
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
            case "tab": tabs.put(c[1], c[2]); break;
            case "time": times.put(c[1], c[2]); break;
            case "field": fields.put(c[1], c[2]); break;
            case "type": types.merge(canon(c[1]), c[2], (a, b) -> a + "," + b); break;
            case "trace": traces.put(canon(c[1]), Arrays.copyOfRange(c, 2, c.length)); break;
            case "detail": details.merge(canon(c[1]), c[2], (a, b) -> a + ";" + b); break;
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
            synchronized (store) {
                Req r = new Req(m, row, p, user, base);
                Object out = run(r);
                trace(r);
                return reply(1, "ok", out);
            }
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
            case "list": {
                String[] mod = r.row.opts.containsKey("bymodule") ? modules.get(r.s("module")) : null;
                if (mod != null && mod.length > 1 && opt(mod[1], "handler") != null) return extras.module(r, opt(mod[1], "handler"));  // a module computed from several collections
                return shape(r, list(r, r.row.coll));
            }
            case "logs": return shape(r, new ArrayList<>(asList(store.logs(r.row.coll, id(r)))));
            case "patch": return patch(r);
            case "sub": return sub(r);
            case "options": {
                List<ObjectNode> l = list(r, r.row.coll);
                Collections.reverse(l);
                return shape(r, l);
            }
            case "tree": return Store.M.createObjectNode().set("list", nest(store.all(r.row.coll), r.row.opt("levels", "").split(","), 0, ""));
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

    /** The record id a request names: its id keys, then "id", then the id keys inside JSON-object values (contractdata, …) or arrays of them (ids joined by commas), then the session's user for self. */
    String id(Req r) {
        String id = r.s(idKeys(r.row));
        if (id.isEmpty()) id = r.s("id");
        for (Iterator<JsonNode> it = r.p.elements(); id.isEmpty() && it.hasNext(); ) {
            JsonNode v = decode(it.next());
            if (v.isArray() && v.size() == 1) v = v.get(0);
            for (String k : idKeys(r.row)) if (id.isEmpty() && v.isObject() && !v.path(k).asText("").isEmpty()) id = v.get(k).asText();
            List<String> ids = new ArrayList<>();  // rows of an array naming their records (paymentdata:[{paymentid}])
            for (String k : idKeys(r.row)) if (ids.isEmpty() && v.isArray() && !k.equals("id")) for (JsonNode e : v) if (!e.path(k).asText("").isEmpty()) ids.add(e.get(k).asText());
            if (id.isEmpty()) id = String.join(",", ids);
        }
        if (id.isEmpty() && r.row.opts.containsKey("self") && r.row.coll.equals("company")) return r.user.path("corpid").asText();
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
        for (String k : r.row.opt("flat", "").split(",")) for (JsonNode f : k.isEmpty() ? Store.M.createArrayNode() : decode(r.p.path(k)))
            f.fields().forEachRemaining(e -> { if (!rec.has(e.getKey()) && e.getValue().isValueNode()) rec.set(e.getKey(), e.getValue()); });
        set(rec, r.row.opt("set", ""));
        for (String k : r.row.opt("json", "").split(",")) if (rec.has(k)) rec.set(k, decode(rec.get(k)));  // JSON text kept as JSON, e.g. a comment's files
        for (String k : r.row.opt("csv", "").split(",")) if (rec.path(k).isArray()) {  // a list kept as comma-separated text, e.g. a follow-up's types
            List<String> vs = new ArrayList<>();
            rec.get(k).forEach(x -> vs.add(x.asText()));
            rec.put(k, String.join(",", vs));
        }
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
        String keep = r.row.opts.containsKey("keep") ? id(r) : "";
        for (String k : idKeys(r.row)) rec.remove(k);
        rec.remove("id");
        if (!keep.isEmpty()) rec.put("id", keep);
        stamp(r, rec);
        for (String k : r.row.opt("secs", "").split(",")) if (!k.isEmpty()) rec.put(k, String.valueOf(System.currentTimeMillis() / 1000));  // times the screens read as unix seconds
        set(rec, r.row.opt("set", ""));
        rec = store.insert(r.row.coll, rec);
        aliases(r.row, rec);
        store.put(r.row.coll, rec);
        store.log(r.row.coll, rec.get("id").asText(), "create", "created " + rec.path("name").asText(""), r.user);
        submitted(r, rec);
        return r.done = rec;
    }

    /** A record saved as submitted (save and submit: is_audit=1, or audit_status 1 but a client's, whose 1 is approved) is submitted for approval: an approval task opens. */
    void submitted(Req r, ObjectNode rec) {
        String[] c = colls.get(r.row.coll);
        String audit = c != null && c.length > 1 ? opt(c[1], "audit") : null;
        if (audit == null || !rec.path("is_audit").asText().equals("1") && (audit.equals("client") || !rec.path("audit_status").asText().equals("1"))) return;
        rec.put("audit_status", 1).put("status_name", "submitted");
        store.put(r.row.coll, rec);
        extras.auditTask(r, rec, audit);
    }

    void stamp(Req r, ObjectNode rec) {
        String now = Store.now();
        for (String k : new String[]{"addtime", "addtime_str", "create_time", "createtime", "update_time"}) rec.put(k, now);
        rec.put("create_time", System.currentTimeMillis() / 1000);  // unix seconds, as the client list reads it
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
        for (String k : r.row.opt("merge", "").split(","))  // a JSON object field: the keys sent are set, the others kept
            if (decode(rec.path(k)).isObject() && decode(in.path(k)).isObject()) in.put(k, ((ObjectNode) decode(rec.get(k)).deepCopy()).setAll((ObjectNode) decode(in.get(k))).toString());
        rec.setAll(in);
        rec.put("update_time", Store.now());
        store.put(r.row.coll, rec);
        store.log(r.row.coll, rec.get("id").asText(), "update", "changed " + String.join(", ", changed), r.user);
        submitted(r, rec);
        return r.done = rec;
    }

    void delete(Req r) {
        for (String id : id(r).split(","))
            if (!id.isBlank() && store.remove(r.row.coll, id.trim())) store.log(r.row.coll, id.trim(), "delete", "deleted", r.user);
    }

    Object detail(Req r) {
        ObjectNode rec = find(r, !id(r).isEmpty() && !r.row.opts.containsKey("soft"));
        if (rec == null) { ObjectNode none = Store.M.createObjectNode(); set(none, r.row.opt("set", "")); return none; }  // soft: the row's set= fields
        rec = typed(r, r.row.coll, rec);
        ObjectNode out = clean(rec);
        String[] c = colls.get(r.row.coll);
        String wrap = r.row.opts.getOrDefault("wrap", c != null && c.length > 1 ? opt(c[1], "wrap") : null);
        if (wrap != null) for (String w : wrap.split(",")) {  // "a.b": the copy inside the wrapper a
            int dot = w.indexOf('.');
            ObjectNode at = dot < 0 ? out : (ObjectNode) out.get(w.substring(0, dot));
            if (!rec.path(w).isObject()) at.set(w.substring(dot + 1), rec.deepCopy());
        }
        if (!out.path("jurisdiction").isObject()) out.set("jurisdiction", conf.path("jurisdiction").deepCopy());
        if (!out.has("is_share_user")) out.put("is_share_user", "0");
        String spec = details.getOrDefault(r.method, details.get(r.row.coll));
        if (spec != null) for (String e : spec.split(";")) {
            int i = e.indexOf('=');
            String k = e.substring(0, Math.max(i, 0));
            ObjectNode into = out;
            for (; k.contains("."); k = k.substring(k.indexOf('.') + 1)) {
                String head = k.substring(0, k.indexOf('.'));
                into = into.path(head).isObject() ? (ObjectNode) into.get(head) : into.putObject(head);
            }
            if (i > 0) into.set(k, part(r, rec, e.substring(i + 1)));
        }
        return out;
    }

    /** One part of a detail reply (detail rows): rec (the record), logs (its change log), audits (its approval tasks, the latest first),
     *  approvers (an approval task's approvers and its outcome), flag:cond (1/0), btn:key/name/cond,... (the buttons whose condition holds), coll.field (the record that field names). */
    JsonNode part(Req r, ObjectNode rec, String src) {
        if (src.equals("rec")) return clean(rec);
        if (src.startsWith("flag:")) return Store.M.valueToTree(holds(r, rec, src.substring(5)) ? 1 : 0);
        ArrayNode a = Store.M.createArrayNode();
        if (src.equals("logs")) {
            for (JsonNode l : store.logs(r.row.coll, rec.get("id").asText()))
                a.add(((ObjectNode) l).put("head", l.path("content").asText()).put("opdate", l.path("addtime").asText()).put("operator", l.path("realname").asText()));
            return a;
        }
        if (src.equals("audits")) {
            for (ObjectNode t : store.all("audit"))
                if (t.path("coll").asText().equals(r.row.coll) && t.path("rel_id").asText().equals(rec.get("id").asText())) a.insertObject(0).put("title", t.path("title").asText()).put("task_id", t.get("id").asText());
            return a;
        }
        if (src.equals("approvers")) {  // an approval task's approvers (the company admins) with its outcome as a record's audit_status: 1 pending, 2 approved, 3 rejected, 0 withdrawn
            for (ObjectNode u : store.all("user")) if (u.path("is_root").asText().equals("1"))
                a.addObject().put("user_id", u.get("id").asText()).put("user_name", u.path("realname").asText()).put("status", String.valueOf((rec.path("status").asInt() + 1) % 4));
            return a;
        }
        if (src.startsWith("btn:")) {
            for (String b : src.substring(4).split(",")) {
                String[] kn = b.split("/", 3);
                if (kn.length == 3 && holds(r, rec, kn[2])) a.addObject().put("key", kn[0]).put("name", kn[1]);
            }
            return a;
        }
        String[] cf = src.split("\\.", 2);
        ObjectNode o = cf.length < 2 ? null : store.get(cf[0], rec.path(cf[1]).asText(""));
        return o == null ? Store.M.createObjectNode() : typed(r, cf[0], clean(o));
    }

    /** A condition on the user and a record: terms joined by &, each k=v|v2 (the field is one of the values; an empty value is a missing field)
     *  or any of owner (the user added or holds it), self (the record is the user), root (a company admin), @today/@week/@month/@quarter/@year
     *  (the record's time is in the current period; @week/key: in the week of the time the request gives under key; @(key): in the
     *  period the request names, any for none; @picked: in the week/month/quarter/year/custom_time the request picks), 1 (always) joined by |; !term negates. */
    boolean holds(Req r, ObjectNode rec, String cond) {
        for (String t : cond.split("&")) {
            boolean not = t.startsWith("!"), ok = false;
            if (not) t = t.substring(1);
            if (t.contains("=")) ok = Arrays.asList((t.substring(t.indexOf('=') + 1) + "|!").split("\\|")).contains(rec.path(t.substring(0, t.indexOf('='))).asText(""));
            else for (String w : t.split("\\|"))
                ok |= w.equals("1") || (w.equals("self") && r.uid().equals(rec.path("id").asText()))
                        || (w.equals("owner") && !r.uid().isEmpty() && (r.uid().equals(first(rec, "userid", "create_userid")) || r.uid().equals(rec.path("principalid").asText())))
                        || (w.equals("root") && r.user != null && r.user.path("is_root").asText().equals("1"))
                        || (w.startsWith("@") && within(r, rec, w.substring(1)));
            if (ok == not) return false;
        }
        return true;
    }

    static String opt(String opts, String key) {
        Map<String, String> m = new HashMap<>();
        opts(m, opts);
        return m.get(key);
    }

    /** Stored records of a collection, newest first or in the order the request sends, filtered by the module's and row's where=, the parent keys, the keyword and the filter list. */
    List<ObjectNode> list(Req r, String coll) {
        Map<String, String> where = new LinkedHashMap<>();
        String[] mod = modules.get(r.s("module"));
        String user = r.row.opts.get("user");  // the field that gives a record to the user: the row's user=, or its module's
        if (r.row.opts.containsKey("bymodule") && mod != null) {
            coll = mod[0];
            if (mod.length > 1) where.putAll(pairs(opt(mod[1], "where")));
            if (mod.length > 1 && opt(mod[1], "user") != null) user = opt(mod[1], "user");
        }
        where.putAll(pairs(r.row.opt("where", "")));
        Map<String, JsonNode> asked = new LinkedHashMap<>();
        ObjectNode in = input(r);
        for (String k : r.row.opt("match", "").split(",")) {  // the param at the top or inside an object param (searchkeyval)
            String[] ab = (k + ":" + k).split(":");
            if (k.isEmpty()) continue;
            String v = r.s(ab[0]).isEmpty() ? in.path(ab[0]).asText("") : r.s(ab[0]);
            if (!v.isEmpty() && !v.equals("null")) asked.put(ab[1], TextNode.valueOf(v));
        }
        if (r.row.opts.containsKey("to")) asked.put("to_userid", TextNode.valueOf(r.uid()));  // a user's own messages
        if (user != null) asked.put(user, TextNode.valueOf(r.uid()));  // the records the field gives to the user
        if (r.row.opts.containsKey("in") && !r.s(r.row.opts.get("in")).isEmpty()) where.put("id", r.s(r.row.opts.get("in")));  // the ids named, none for "-1"
        List<String> own = Arrays.asList(idKeys(r.row));
        for (String k : fks) if (!own.contains(k) && !in.path(k).asText("").isEmpty() && in.get(k).isValueNode()) asked.put(k, in.get(k));
        JsonNode filter = decode(in.path("filter")), time = null;
        Set<String> loose = new java.util.HashSet<>();  // screen filters on fields no record carries leave them in, as parent keys do for option lists
        if (r.row.verb.equals("options")) loose.addAll(asked.keySet());
        if (filter.isArray()) for (JsonNode f : filter) {
            String k = f.path("filter_key").asText("");
            ObjectNode keyed = k.equals("ids") ? store.get("param_key", f.path("filter_value").asText()) : null;  // a key pp.index.get_param_key answered for ids
            if (k.equals("time_filter")) time = f;
            else if (!k.isEmpty()) asked.put(k.equals("ids") || k.equals("list_id") ? "id" : f.path("filter_type").asText().equals("tab_key") ? "tab_key" : k, keyed != null ? keyed.get("ids") : f.path("filter_value"));
            if (!fks.contains(k) && !Set.of("ids", "list_id", "tab_key", "look_oneself", "is_myself").contains(k) && !f.path("filter_type").asText().equals("tab_key")
                    && store.all(coll).stream().noneMatch(o -> o.has(k) || o.has(fields.getOrDefault(k, k)))) loose.add(k);  // a field some records carry filters strictly
        }
        for (JsonNode f : decode(in.path("filtrate")))  // the filter screens' choices (CommFilterActivity): filterKey and its values
            if (!f.path("filterKey").asText("").isEmpty()) asked.put(f.path("filterKey").asText(), f.path("filterValue"));
        String kw = "";
        for (String k : keywordKeys) if (!r.s(k).isEmpty()) { kw = r.s(k); break; }
        for (String k : keywordKeys) if (kw.isEmpty() && asked.containsKey(k)) kw = asked.remove(k).asText("");
        long[] span = span(time);
        String[] range = r.row.opt("range", "").split(":");  // range=from:to request keys bounding the record's time; from:to:field a field in unix seconds
        if (range.length == 2 && (seconds(r.s(range[0])) >= 0 || seconds(r.s(range[1])) >= 0))
            span = new long[]{Math.max(0, seconds(r.s(range[0]))), seconds(r.s(range[1])) < 0 ? Long.MAX_VALUE : seconds(r.s(range[1])) + 1};
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode rec : store.all(coll)) {
            boolean ok = true;
            for (Map.Entry<String, String> w : where.entrySet()) {
                String have = rec.path(w.getKey()).asText("");
                if (w.getValue().matches(".*[,|].*") ? !Arrays.asList(w.getValue().split("[,|]")).contains(have) : !have.equals(w.getValue())) { ok = false; break; }
            }
            for (Map.Entry<String, JsonNode> a : asked.entrySet())  // option lists are shared unless their records carry the key
                if (ok && !(loose.contains(a.getKey()) && !rec.has(a.getKey()) && !rec.has(fields.getOrDefault(a.getKey(), a.getKey()))))
                    ok = matches(r, rec, a.getKey(), a.getValue());
            if (ok && span != null) { long t = time(rec, coll); ok = t >= span[0] && t < span[1]; }
            if (ok && !kw.isEmpty()) ok = rec.toString().contains(kw);
            if (ok && range.length == 3 && !r.s(range[0]).isEmpty())  // range=from:to:field, e.g. a visit list's day in unix seconds
                ok = rec.path(range[2]).asLong() >= Long.parseLong(r.s(range[0])) && (r.s(range[1]).isEmpty() || rec.path(range[2]).asLong() <= Long.parseLong(r.s(range[1])));
            if (ok) out.add(coll.equals("user") ? clean(rec) : rec);
        }
        Collections.reverse(out);
        java.util.Comparator<ObjectNode> by = null;  // the order the app sends, [{field, sort}]: by the field or the =f its type row names, numbers as numbers
        for (JsonNode o : decode(in.path("order"))) {
            String f = o.path("field").asText(""), alias = pairs(types.getOrDefault(coll, "")).getOrDefault(f, ""), k = alias.startsWith("=") ? alias.substring(1) : f;
            java.util.Comparator<ObjectNode> c = java.util.Comparator.comparing((ObjectNode rec) -> rec.path(k).asText(""),
                    (a, b) -> a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?") ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareTo(b));
            if (o.path("sort").asText("").equalsIgnoreCase("desc")) c = c.reversed();
            if (!f.isEmpty()) by = by == null ? c : by.thenComparing(c);
        }
        if (by != null) out.sort(by);
        return out;
    }

    /** Whether a record meets one asked filter: "all" values and page anchors pass, tabs and own-records are conditions, a list or CSV value matches any element. */
    boolean matches(Req r, ObjectNode rec, String k, JsonNode v) {
        JsonNode d = decode(v);
        List<String> want = new ArrayList<>();
        if (d.isArray()) d.forEach(e -> want.add(e.isValueNode() ? e.asText() : first(e, "id", "userid", "value")));
        else for (String e : d.asText("").split(",")) want.add(e.trim());
        want.removeIf(e -> e.isEmpty() || e.equalsIgnoreCase("all") || e.equals("-1") || e.equals("null"));
        if (want.isEmpty() || k.equals("first_time")) return true;
        if (k.equals("look_oneself") || k.equals("is_myself"))
            return !want.get(0).equals("1") || r.uid().equals(first(rec, "userid", "create_userid")) || r.uid().equals(rec.path("m_id").asText());
        if (k.equals("tab_key")) {
            String cond = tabs.get(want.get(0));
            if (cond == null) return true;
            for (Map.Entry<String, String> c : pairs(cond).entrySet())
                if (!Arrays.asList((c.getValue() + "|!").split("\\|")).contains(rec.path(c.getKey()).asText(""))) return false;
            return true;
        }
        JsonNode have = decode(rec.has(k) ? rec.path(k) : rec.path(fields.getOrDefault(k, k)));
        ObjectNode client = have.isMissingNode() ? store.get("client", rec.path("client_id").asText("")) : null;
        if (client != null) have = decode(client.path(k));  // a field of the record's client, e.g. a visit's industry
        ObjectNode project = have.isMissingNode() ? store.get("project", rec.path("project_id").asText("")) : null;
        if (project != null) have = decode(project.path(fields.getOrDefault(k, k)));  // a field of the record's project, e.g. a visit's products
        ObjectNode contract = k.equals("contractid") && have.asText("").isEmpty() ? contractOf(rec) : null;
        if (contract != null) have = contract.get("id");  // an invoice or payment stored with a project and no contract belongs to its project's contract
        List<String> got = new ArrayList<>();
        if (have.isArray()) have.forEach(e -> got.add(e.isValueNode() ? e.asText() : first(e, "id", "userid")));
        else for (String e : have.asText("").split(",")) got.add(e.trim());
        for (String g : got) if (want.contains(g)) return true;
        return false;
    }

    /** The contract a record belongs to: its contractid's, else (one stored with a project and no contract) its project's (proid); null for none. */
    ObjectNode contractOf(ObjectNode rec) {
        if (!first(rec, "contractid").isEmpty()) return store.get("contract", first(rec, "contractid"));
        for (ObjectNode c : store.all("contract")) if (!first(rec, "proid").isEmpty() && c.path("proid").asText().equals(first(rec, "proid"))) return c;
        return null;
    }

    /** The [from, to) unix seconds of a time_filter entry (today, week, month, quarter, year, custom_date with its two dates); null for all. */
    static long[] span(JsonNode f) { return span(f, java.time.LocalDate.now()); }

    static long[] span(JsonNode f, java.time.LocalDate t) {
        if (f == null) return null;
        java.time.LocalDate a;
        switch (f.path("filter_value").asText("")) {
            case "today": a = t; break;
            case "yesterday": a = t.minusDays(1); t = a; break;
            case "week": a = t.minusDays(t.getDayOfWeek().getValue() - 1); t = a.plusDays(6); break;
            case "month": a = t.withDayOfMonth(1); t = a.plusMonths(1).minusDays(1); break;
            case "quarter": a = t.withDayOfMonth(1).withMonth((t.getMonthValue() - 1) / 3 * 3 + 1); t = a.plusMonths(3).minusDays(1); break;
            case "year": a = t.withDayOfYear(1); t = a.plusYears(1).minusDays(1); break;
            case "custom_date": {
                JsonNode l = decode(f.path("filter_value_data"));
                long from = seconds(l.path(0).asText("")), to = seconds(l.path(1).asText(""));
                return new long[]{from < 0 ? 0 : from, to < 0 ? Long.MAX_VALUE : to + 86400};
            }
            default: return null;
        }
        java.time.ZoneId z = java.time.ZoneId.systemDefault();
        return new long[]{a.atStartOfDay(z).toEpochSecond(), t.plusDays(1).atStartOfDay(z).toEpochSecond()};
    }

    /** A time as unix seconds: digits (seconds or milliseconds) or "yyyy-MM-dd[ HH:mm[:ss]]"; -1 when none. */
    static long seconds(String s) {
        s = s.trim();
        try {
            if (s.matches("\\d{9,13}")) return s.length() > 10 ? Long.parseLong(s) / 1000 : Long.parseLong(s);
            if (s.length() >= 10 && s.charAt(4) == '-') {
                String t = (s + " 00:00:00".substring(Math.min(9, Math.max(0, s.length() - 10)))).replace(' ', 'T');
                return java.time.LocalDateTime.parse(t.substring(0, 19)).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
            }
        } catch (RuntimeException ignored) { }
        return -1;
    }

    /** Whether a record's time falls in the period (today, week, month, quarter, year; any other: no limit) now or, with period/key, at the time the request gives under key. */
    boolean within(Req r, ObjectNode rec, String period) {
        if (period.equals("picked")) { long[] w = picked(r); long t = time(rec, ""); return w == null || (t >= w[0] && t < w[1]); }
        String[] pk = period.split("/", 2);
        if (pk[0].startsWith("(")) pk[0] = r.s(pk[0].replaceAll("[()]", ""));  // @(key): the period the request names
        long at = pk.length > 1 ? seconds(r.s(pk[1])) : -1;
        long[] w = span(Store.M.createObjectNode().put("filter_value", pk[0]), at < 0 ? java.time.LocalDate.now() : java.time.Instant.ofEpochSecond(at).atZone(java.time.ZoneId.systemDefault()).toLocalDate());
        long t = time(rec, "");
        return w == null || (t >= w[0] && t < w[1]);
    }

    /** The [from, to) unix seconds of the period a statistics request picks: week, month or quarter N of this year, year N,
     *  custom_time "from,to" (seconds or dates); null for none. */
    long[] picked(Req r) {
        java.time.LocalDate y = java.time.LocalDate.now().withDayOfYear(1), a;
        java.time.ZoneId z = java.time.ZoneId.systemDefault();
        String[] c = (r.s("custom_time") + ",").split(",", -1);
        if (!c[0].isEmpty()) return new long[]{Math.max(0, seconds(c[0])), seconds(c[1]) < 0 ? Long.MAX_VALUE : seconds(c[1]) + 1};
        try {
            if (!r.s("year").isEmpty()) a = y.withYear(Integer.parseInt(r.s("year")));
            else if (!r.s("month").isEmpty()) a = y.withMonth(Integer.parseInt(r.s("month")));
            else if (!r.s("quarter").isEmpty()) a = y.withMonth(Integer.parseInt(r.s("quarter")) * 3 - 2);
            else if (!r.s("week").isEmpty()) a = y.with(java.time.temporal.WeekFields.ISO.weekOfWeekBasedYear(), Integer.parseInt(r.s("week"))).with(java.time.DayOfWeek.MONDAY);
            else return null;
        } catch (RuntimeException e) { return null; }
        java.time.LocalDate b = !r.s("year").isEmpty() ? a.plusYears(1) : !r.s("month").isEmpty() ? a.plusMonths(1) : !r.s("quarter").isEmpty() ? a.plusMonths(3) : a.plusWeeks(1);
        return new long[]{a.atStartOfDay(z).toEpochSecond(), b.atStartOfDay(z).toEpochSecond()};
    }

    /** A record's time: the collection's time field (time rows), else when it was added. */
    long time(ObjectNode rec, String coll) {
        for (String k : (times.getOrDefault(coll, "") + ",addtime,create_time,createtime").split(",")) {
            long t = k.isEmpty() ? -1 : seconds(rec.path(k).asText(""));
            if (t >= 0) return t;
        }
        return -1;
    }

    /** A record as the reading entity declares its fields (type rows: the collection's, then the method's): num = a time in unix seconds or a number, ms = a time in unix milliseconds, text = a time as text, day = a time as the date yyyy-MM-dd, a list as JSON text (objects) or CSV, list = an array,
     *  =f the record's field f, coll.f/key a name joined from the record key names. */
    ObjectNode typed(Req r, String coll, ObjectNode rec) {
        Map<String, String> kinds = pairs(types.getOrDefault(coll, "") + "," + types.getOrDefault(r.method, ""));
        if (kinds.isEmpty()) return rec;
        ObjectNode o = rec.deepCopy();
        kinds.forEach((k, kind) -> {
            if (kind.startsWith("=") || kind.contains("/")) {  // =f: the record's field f; coll.f/key: field f of the record key names ("" for none)
                String[] ck = kind.split("[./]");
                ObjectNode j = kind.startsWith("=") ? o : store.get(ck[0], o.path(ck[ck.length - 1]).asText(""));
                if (first(o, k).isEmpty()) o.put(k, j == null ? "" : j.path(kind.startsWith("=") ? kind.substring(1) : ck[1]).asText(""));
                return;
            }
            String base = k.replaceAll("_(str|format)$", "");
            JsonNode v = o.has(k) ? o.get(k) : o.path(base);
            if (v.isMissingNode() || v.isNull()) return;
            JsonNode d = decode(v);
            String t = v.asText("");
            long sec = v.isNumber() || !t.matches("\\d{1,8}") ? seconds(t) : -1;
            if (kind.equals("num")) {
                if (sec >= 0 && !t.matches("\\d+")) o.put(k, sec);
                else if (t.matches("-?\\d{1,18}")) o.put(k, Long.parseLong(t));
            } else if (kind.equals("ms")) {
                if (sec >= 0) o.put(k, sec * 1000);
            } else if (kind.equals("text")) {
                if (d.isArray()) {
                    List<String> l = new ArrayList<>();
                    d.forEach(e -> l.add(e.asText()));
                    o.put(k, d.size() > 0 && d.get(0).isContainerNode() ? d.toString() : String.join(",", l));
                } else if (sec >= 0 && t.matches("\\d{9,13}")) o.put(k, java.time.Instant.ofEpochSecond(sec).atZone(java.time.ZoneId.systemDefault()).toLocalDateTime().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                else if (!v.isTextual() || !o.has(k)) o.put(k, t);
            } else if (kind.equals("day")) {
                if (sec >= 0 && t.matches("\\d{9,13}")) o.put(k, java.time.Instant.ofEpochSecond(sec).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString());
            } else if (kind.equals("list") && !d.isArray()) {
                ArrayNode a = o.putArray(k);
                for (String e : t.split(",")) if (!e.isBlank()) a.add(e.trim());
            } else if (kind.equals("list")) o.set(k, d);
        });
        return o;
    }

    /** The collection a list request reads (the module's for bymodule rows). */
    String collOf(Req r) {
        String[] mod = r.row.opts.containsKey("bymodule") ? modules.get(r.s("module")) : null;
        return mod != null ? mod[0] : r.row.coll;
    }

    /** Records with their children (levels=child collection:its parent key,...) under the child collection's name, each with its parent id. */
    ArrayNode nest(List<ObjectNode> recs, String[] levels, int i, String parent) {
        ArrayNode a = Store.M.createArrayNode();
        for (ObjectNode rec : recs) {
            ObjectNode n = rec.deepCopy().put("parent", parent);
            if (i < levels.length && levels[i].contains(":")) {
                String[] cp = levels[i].split(":");
                List<ObjectNode> kids = new ArrayList<>();
                // a child's own text under its level's name (a city's "city") gives way: readers take that key as a node's children
                for (ObjectNode c : store.all(cp[0])) if (c.path(cp[1]).asText().equals(rec.get("id").asText())) kids.add(c.deepCopy().without(cp[0]));
                n.set(cp[0], nest(kids, levels, i + 1, rec.get("id").asText()));
            }
            a.add(n);
        }
        return a;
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
        rec = typed(r, r.row.coll, rec);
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

    /** Many records in the row's out= shape; the first page (0 or 1; only 0 with p0 or for a list the app has asked for page 0) holds them all, later pages are empty; page fields echo the page served. */
    Object shape(Req r, List<ObjectNode> items) {
        int p = page(r);
        String[] mod = r.row.opts.containsKey("bymodule") ? modules.get(r.s("module")) : null;
        if (r.s("page_num", "pageNum", "p", "page").equals("0")) fromZero.add(r.method + "|" + r.s("module"));
        boolean p0 = r.row.opts.containsKey("p0") || (mod != null && mod.length > 1 && mod[1].contains("p0")) || fromZero.contains(r.method + "|" + r.s("module"));
        boolean later = p > (p0 ? 0 : 1);
        ArrayNode list = Store.M.createArrayNode();
        if (!later) for (ObjectNode i : items) list.add(typed(r, collOf(r), i));
        String out = r.row.opt("out", "arr");
        ObjectNode o = Store.M.createObjectNode();
        int n = list.size(), size = Math.max(n, 10);
        switch (out.split(":")[0]) {
            case "arr": return list;
            case "obj": return items.isEmpty() ? o : typed(r, collOf(r), items.get(0));
            case "str": return items.isEmpty() ? "" : items.get(0).path("name").asText("");
            case "list": o.set("list", list); pages(r, o, p0 ? p : Math.max(p, 1)); break;
            case "page": {
                o.set("list", list);
                ObjectNode pg = o.putObject("page");
                for (String k : new String[]{"p", "page", "page_num", "pagenum"}) pg.put(k, p0 ? p : Math.max(p, 1));
                pg.put("page_count", size).put("page_total", 1).put("list_all_count", items.size()).put("mycount", items.size()).put("discount", 0);
                o.putObject("pages").put("p", p0 ? p : Math.max(p, 1)).put("p_count", 1);
                o.put("total", items.size()).put("page_num", pg.get("p").asInt()).put("p", pg.get("p").asInt());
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
                o.putObject("page").put("p", p0 ? p : Math.max(p, 1)).put("page_num", p).put("page_count", size);
                o.putObject("pages").put("p", p0 ? p : Math.max(p, 1)).put("p_count", 1);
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
                if (pages(r, o, p0 ? p : Math.max(p, 1))) o.putObject("page").put("p", p).put("page_num", p).put("p_count", 1);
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

    /** pages {p, p_count} on a list the request pages (a list's own "pages" stays); whether it did. */
    boolean pages(Req r, ObjectNode o, int p) {
        if (r.s("page_num", "pageNum", "p", "page").isEmpty()) return false;
        if (!o.has("pages")) o.putObject("pages").put("p", p).put("p_count", 1);
        return true;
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
            ObjectNode owner = store.get("user", in.path("userid").asText(""));  // a record handed to a user (transfer, allot) bears their name
            if (owner != null) rec.put("realname", owner.path("realname").asText());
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

    /** The message records an action leaves (trace rows): one per recipient, the users the request names under the row's keys
     *  (@root: the company admins) and, unless the row says !, the owner of the record acted on (coll.key: the record that request key names);
     *  a type =field is that field of the record. */
    void trace(Req r) {
        String[] t = traces.get(r.method);
        if (t == null) return;
        ObjectNode in = input(r);
        String rel = r.done != null ? r.done.get("id").asText() : id(r).split(",")[0];
        boolean owner = t.length < 2 || !t[1].startsWith("!");
        String tc = t.length > 1 ? t[1].replace("!", "") : "";
        String[] ck = tc.contains(".") ? tc.split("\\.", 2) : new String[]{tc.isEmpty() ? r.row.coll : tc, ""};
        ObjectNode target = store.get(ck[0], ck[1].isEmpty() ? rel : in.path(ck[1]).asText(rel));
        Set<String> to = new java.util.LinkedHashSet<>();
        for (String k : (t.length > 2 ? t[2] : "").split(",")) {
            JsonNode v = decode(in.path(k));
            if (k.equals("@root")) for (ObjectNode u : store.all("user")) { if (u.path("is_root").asText().equals("1")) to.add(u.get("id").asText()); }
            else if (v.isArray()) v.forEach(e -> to.add(e.isValueNode() ? e.asText() : first(e, "userid", "id")));
            else for (String u : v.asText("").split(",")) to.add(u.trim());
        }
        if (target != null && owner) to.add(first(target, "userid", "create_userid"));
        to.remove("");
        String text = r.s("content", "note", "text", "title", "name", "reject_reason", "reason");
        if (text.isEmpty() && !r.s("encode_note").isEmpty()) text = new String(java.util.Base64.getMimeDecoder().decode(r.s("encode_note")), StandardCharsets.UTF_8);  // a follow-up's note
        if (text.isEmpty() && target != null) text = first(target, "title", "name", "content", "note");
        if (text.isEmpty() && target != null) text = (first(target, "payment_num") + " " + first(target, "paymentmoney")).trim();  // a payment: its number and amount
        long now = System.currentTimeMillis() / 1000;
        for (String u : to) {
            ObjectNode user = store.get("user", u), m = Store.M.createObjectNode();
            String tid = target == null ? rel : target.get("id").asText();
            m.put("type", t[0].startsWith("=") && target != null ? target.path(t[0].substring(1)).asText() : t[0]).put("rel_type", ck[0]).put("rel_id", tid).put("rel_id2", tid).put(ck[0] + "_id", tid).put("title", text).put("text", text).put("content", text).put("value", text)
                    .put("status", "0").put("status_text", "unread").put("status_name", "unread").put("to_userid", u)
                    .put("to_realname", user == null ? "" : user.path("realname").asText()).put("from_userid", r.uid())
                    .put("from_realname", r.user == null ? "" : r.user.path("realname").asText()).put("inputtime", now).put("inputtime_str", Store.now())
                    .put("create_time_str", Store.now());
            stamp(r, m);
            Row row = new Row();
            row.coll = "message";
            aliases(row, store.insert("message", m));
            store.put("message", m);
        }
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
                .put("corpid", company.path("id").asText("1")).put("company", company.path("name").asText(""));
        if (!u.has("dep_id")) u.put("dep_id", dep.path("id").asText("1")).put("dep_name", dep.path("dep_name").asText(""));  // a known user keeps the department moved to
        if (!u.has("is_root")) u.put("is_root", root ? "1" : "0").put("is_manager", root ? "1" : "0").put("ismanager", root ? "1" : "0");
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
                for (ObjectNode c : store.all("company")) if (corps(u).contains(c.get("id").asText())) cs.addObject().put("id", c.get("id").asText()).put("name", c.path("name").asText());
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
        if (!corp.isEmpty() && !corps(u).contains(corp)) throw new Fail(0, "Not a member of this company", "");
        ObjectNode c = corp.isEmpty() ? null : store.get("company", corp);
        if (c != null) { u.put("corpid", corp).put("company", c.path("name").asText()); store.put("user", u); }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        ObjectNode co = store.get("company", u.path("corpid").asText());
        String own = co == null ? "" : co.path("server").asText("");  // a company served apart (a path on this server, e.g. "tenant.example/"): is_ydlp 0 sends the app there
        // is_ydlp 0 (a server path, or the company's record says so): the company has its own server; the app then takes to_url/to_urlgw
        ObjectNode d = Store.M.createObjectNode();
        d.put("token", token).put("dep_name", u.path("dep_name").asText()).put("is_pass", u.path("is_pass").asInt(1)).put("guide", u.path("guide").asInt(1))
                .put("is_root", u.path("is_root").asInt()).put("is_ydlp", !own.isEmpty() ? "0" : co == null ? "1" : co.path("is_ydlp").asText("1")).put("to_url", r.base + own).put("to_urlgw", r.base + own)
                .put("userid", uid).put("corpid", u.path("corpid").asText());
        return d;
    }

    /** The companies a user belongs to: corpid, and corpids (comma-separated) for a user in several. */
    static List<String> corps(ObjectNode u) {
        List<String> l = new ArrayList<>(Arrays.asList(u.path("corpids").asText("").split(",")));
        l.add(u.path("corpid").asText());
        return l;
    }

    /** Ends every session of a user. */
    void logout(String uid) { sessions.values().removeIf(uid::equals); }
}
