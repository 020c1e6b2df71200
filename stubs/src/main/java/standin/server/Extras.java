// Stand-in for the app's API server (it can't be had here): the handlers that the generic record verbs can't express (account, templates, org tree, statistics, checks, IM).
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.List;

final class Extras {
    private final Api api;
    private final Store store;

    Extras(Api api) { this.api = api; this.store = api.store; }

    static ObjectNode obj() { return Store.M.createObjectNode(); }

    Object handle(Api.Req r) {
        switch (r.row.verb) {
            case "me": return me(r.user);
            case "conf": return api.conf.path(r.row.opt("key", r.action)).deepCopy();
            case "template": return template(r);
            case "fields": return fields(r);
            case "password": {
                ObjectNode u = r.s("userid").isEmpty() ? r.user : store.get("user", r.s("userid"));
                String pw = r.s("new_passport", "passport", "password");
                if (u == null || pw.isEmpty()) throw new Api.Fail(0, "No such user", "");
                u.put("password", pw.toLowerCase());
                store.put("user", u);
                return "";
            }
            case "verify": {
                for (ObjectNode u : store.all("user")) if (r.s("username").equals(u.path("username").asText())) return "";
                throw new Api.Fail(0, "No such user", "");
            }
            case "cancel":
                r.user.put("cancelled", true);
                store.put("user", r.user);
                api.logout(r.uid());
                return "";
            case "cancelinfo": return 0;
            case "imtoken": {
                ObjectNode u = me(r.user);
                u.put("im_userid", r.uid()).put("im_token", r.uid());
                return u;
            }
            case "ai": return Ai.text(r, store);
            case "stats": return stats(r);
            case "org": return org(r);
            case "check": return check(r);
            case "transform": return transform(r);
            case "copy": {
                ObjectNode src = api.find(r, true).deepCopy();
                for (String k : api.idKeys(r.row)) src.remove(k);
                src.remove("id");
                src.put("name", r.s("new_name").isEmpty() ? src.path("name").asText() : r.s("new_name")).put("item_coding", r.s("item_coding"));
                return api.out(r, insert(r, r.row.coll, src));
            }
            case "merge": return merge(r);
            case "number": {
                int n = store.all(r.row.coll).size() + 1;
                return r.row.opt("key", "NO") + java.time.LocalDate.now().toString().replace("-", "") + String.format("%04d", n);
            }
            case "qr": {
                String url = r.base + "qr/" + r.row.coll + "/" + api.id(r);
                if (!r.row.coll.equals("group")) return url;
                ObjectNode q = obj();
                q.put("qr_url", url).put("life_day", 7).put("expire", (int) (System.currentTimeMillis() / 1000) + 7 * 86400);
                return q;
            }
            case "audit": {
                ObjectNode t = store.get("audit", r.s("task_id"));
                if (t == null) throw new Api.Fail(0, "No such approval: " + r.s("task_id"), "");
                ObjectNode rec = store.get(t.path("coll").asText(), t.path("rel_id").asText());
                boolean ok = r.action.equals("approve");
                if (rec != null) {
                    rec.put("audit_status", ok ? 2 : 3).put("status_name", ok ? "approved" : "rejected");
                    store.put(t.path("coll").asText(), rec);
                    store.log(t.path("coll").asText(), rec.get("id").asText(), r.action, r.s("content"), r.user);
                }
                auditTask(r, rec == null ? obj().put("audit_status", ok ? 2 : 3) : rec, t.path("type").asText());
                return "";
            }
            case "auditlist": {
                List<ObjectNode> l = new java.util.ArrayList<>();
                String type = r.s("type");
                for (ObjectNode t : api.list(r, "audit")) {
                    int st = t.path("status").asInt();
                    if (type.equals("1") ? t.path("create_user_id").asText().equals(r.uid()) : type.equals("2") ? st == 0 : st == 1 || st == 2) l.add(t);
                }
                return api.shape(r, l);
            }
            case "search": {
                String coll = api.conf.path("search_types").path(r.s("type")).asText("project"), name = r.s("name");
                ArrayNode a = Store.M.createArrayNode();
                List<ObjectNode> all = store.all(coll);
                java.util.Collections.reverse(all);
                for (ObjectNode o : all) if (a.size() < 20 && o.path("name").asText().contains(name)) a.add(o);
                return a;
            }
            case "imsync": return imsync(r);
            case "rights": return rights(r);
            case "links": return links(r);
            case "checkdetail": return checkDetail(r);
            case "carry": return carry(r);
            case "join": members(r, r.s("groupid", "sub_groupid"), (r.s("userid_str").isEmpty() ? r.uid() : r.s("userid_str")).split(","), 0); return "";
            case "leave": members(r, r.s("groupid", "sub_groupid"), (r.s("userid_str").isEmpty() ? r.uid() : r.s("userid_str")).split(","), 1); return "";
            case "groupcreate": {
                ObjectNode g = insert(r, "group", api.input(r));
                g.put("group_name", r.s("group_name")).put("owner_id", r.uid()).put("is_delete", 0).put("type", 1)
                        .put("updatetime", System.currentTimeMillis() / 1000).put("user_num", r.s("userid_str").split(",").length + 1);
                store.put("group", g);
                members(r, g.get("id").asText(), (r.uid() + "," + r.s("userid_str")).split(","), 0);
                ObjectNode o = obj();
                o.put("groupId", Integer.parseInt(g.get("id").asText()));
                return o;
            }
            case "forward": {
                ObjectNode o = obj();
                ObjectNode g = store.get("group", r.s("groupid"));
                o.put("title", g == null ? "" : g.path("group_name").asText()).put("content", r.s("msg_uid_str"))
                        .put("forwardUrl", r.base + "forward/" + r.s("groupid"));
                return o;
            }
            default: return "";
        }
    }

    /** Keeps the approval task of a record in step with its audit_status: submitted opens one, approved/rejected/withdrawn close it. */
    void auditTask(Api.Req r, ObjectNode rec, String type) {
        int st = rec.path("audit_status").asInt(-1);
        if (st < 0) return;
        if (type.equals("voucher")) type = rec.path("form_key").asText(type);
        ObjectNode task = null;
        for (ObjectNode t : store.all("audit"))
            if (t.path("status").asInt() == 0 && t.path("type").asText().equals(type) && t.path("rel_id").asText().equals(rec.path("id").asText(r.s("id")))) task = t;
        if (task == null && st == 1) {
            task = insert(r, "audit", obj().put("type", type).put("coll", r.row.coll).put("rel_id", rec.get("id").asText())
                    .put("title", rec.path("name").asText(rec.path("title").asText(type))).put("type_name", type).put("status", 0)
                    .put("status_str", "pending").put("create_realname", r.user.path("realname").asText()).put("create_user_id", r.uid())
                    .put("dep_name", r.user.path("dep_name").asText()).put("create_date", Store.now()).put("start_date", rec.path("start_time").asText(Store.now()))
                    .put("work_type", rec.path("work_type").asText("")).put("is_define", r.row.coll.equals("voucher") ? "1" : "0"));
            task.put("task_id", task.get("id").asText());
        } else if (task != null && st != 1) {
            task.put("status", st == 2 ? 1 : st == 3 ? 2 : 3).put("status_str", st == 2 ? "approved" : st == 3 ? "rejected" : "withdrawn");
        }
        if (task != null) store.put("audit", task);
    }

    /** Inserts a record the way the create verb does: stamped, with its id aliases, logged. */
    ObjectNode insert(Api.Req r, String coll, ObjectNode rec) {
        api.stamp(r, rec);
        rec = store.insert(coll, rec);
        Api.Row row = new Api.Row();
        row.coll = coll;
        api.aliases(row, rec);
        store.put(coll, rec);
        store.log(coll, rec.get("id").asText(), "create", "created " + rec.path("name").asText(""), r.user);
        return rec;
    }

    /** The method's template in the config "stats" (values "$count:coll", "$group:coll:field", "$list:coll", "$company", "$root"), else an empty reply of the row's shape. */
    Object stats(Api.Req r) {
        String key = r.row.opt("key", "");
        if (key.equals("red") || key.equals("unread")) {
            int n = 0;
            for (ObjectNode o : api.list(r, r.row.coll)) if (!o.path("userid").asText().equals(r.uid())) n++;
            ObjectNode o = obj();
            return key.equals("red") ? o.put("is_have", n > 0 ? 1 : 0) : o.put("new_message_num", n);
        }
        JsonNode t = api.conf.path("stats").path(key.isEmpty() ? r.method : key);
        if (t.isMissingNode()) return r.row.opt("out", "").equals("arr") ? Store.M.createArrayNode() : obj();
        return fill(t, r);
    }

    private JsonNode fill(JsonNode t, Api.Req r) {
        if (t.isObject()) { ObjectNode o = obj(); t.fields().forEachRemaining(e -> o.set(e.getKey(), fill(e.getValue(), r))); return o; }
        if (t.isArray()) { ArrayNode a = Store.M.createArrayNode(); t.forEach(x -> a.add(fill(x, r))); return a; }
        String v = t.asText("");
        if (!t.isTextual() || !v.startsWith("$")) return t;
        String[] p = v.substring(1).split(":");
        switch (p[0]) {
            case "count": return Store.M.valueToTree(store.all(p[1]).size());
            case "list": { ArrayNode a = Store.M.createArrayNode(); store.all(p[1]).forEach(a::add); return a; }
            case "company": return Store.M.valueToTree(r.user.path("company").asText());
            case "root": return Store.M.valueToTree(r.user.path("is_root").asText("0"));
            case "group": {
                java.util.Map<String, ObjectNode> g = new java.util.LinkedHashMap<>();
                for (ObjectNode rec : store.all(p[1])) {
                    String k = rec.path(p[2]).asText("");
                    ObjectNode e = g.computeIfAbsent(k, x -> obj().put("id", x).put("name", x).put(p[2], x).put("count", 0).put("pro_num", 0).put("amount", 0.0));
                    e.put("count", e.get("count").asInt() + 1).put("pro_num", e.get("count").asInt()).put("amount", e.get("amount").asDouble() + rec.path("amount").asDouble(0));
                }
                ArrayNode a = Store.M.createArrayNode();
                g.values().forEach(a::add);
                return a;
            }
            default: return t;
        }
    }

    /** Organisation trees built from the stored departments and users. */
    Object org(Api.Req r) {
        ArrayNode deps = Store.M.createArrayNode(), members = Store.M.createArrayNode();
        String parent = r.s("parent_id");
        List<ObjectNode> users = store.all("user");
        for (ObjectNode d : store.all("department")) {
            String id = d.get("id").asText();
            if (r.row.opts.containsKey("key") && !parent.isEmpty() && !d.path("parent_id").asText().equals(parent)) continue;
            int n = 0;
            for (ObjectNode u : users) if (u.path("dep_id").asText().equals(id)) n++;
            deps.addObject().put("id", id).put("dep_id", id).put("name", d.path("dep_name").asText()).put("dep_name", d.path("dep_name").asText())
                    .put("parentid", d.path("parent_id").asText("0")).put("parent_id", d.path("parent_id").asText("0")).put("memberCount", n);
        }
        for (ObjectNode u : users) {
            if (u.path("cancelled").asBoolean() || (r.row.opts.containsKey("key") && !parent.isEmpty() && !u.path("dep_id").asText().equals(parent))) continue;
            members.addObject().put("userid", u.get("id").asText()).put("id", u.get("id").asText()).put("realname", u.path("realname").asText())
                    .put("name", u.path("realname").asText()).put("head", u.path("head").asText("")).put("departmentid", u.path("dep_id").asText())
                    .put("dep_id", u.path("dep_id").asText()).put("position_name", u.path("position_name").asText("")).put("mobile", u.path("mobile").asText(""));
        }
        ObjectNode o = obj();
        if (r.row.opts.containsKey("key")) {
            ObjectNode d = store.get("department", parent);
            o.put("dep_id", parent).put("dep_name", d == null ? "" : d.path("dep_name").asText());
            o.set("dep", deps);
            o.set("member", members);
            o.set("memberList", members.deepCopy());
            return o;
        }
        o.set("dep_list", deps);
        o.set("member_list", members);
        if (r.row.opt("out", "").equals("obj")) {
            ObjectNode f = obj();
            f.put("filter_key", "dep_member").put("filter_value", "").put("filter_type", "member").put("showValue", "");
            f.set("filter_value_data", o);
            return f;
        }
        return o;
    }

    /** Checks: duplicate names, leave days from the dates given, company look-ups from the stored clients, client comparison. */
    Object check(Api.Req r) {
        switch (r.action) {
            case "check_project": case "judge_character_name": {
                String name = r.s("name", "people_name");
                for (ObjectNode o : store.all(r.row.coll))
                    if (name.equals(o.path("name").asText()) && !o.get("id").asText().equals(r.s("project_id", "id"))
                            && (r.row.coll.equals("project") || r.s("project_id").equals(o.path("project_id").asText())))
                        throw new Api.Fail(0, "The name \"" + name + "\" is taken", "");
                return "";
            }
            case "judgment_contact": {
                JsonNode more = Api.decode(r.p.path("more"));
                ArrayNode same = Store.M.createArrayNode();
                for (ObjectNode o : store.all("contact"))
                    if (!more.path("name").asText("").isEmpty() && more.path("name").asText().equals(o.path("name").asText())) same.add(o);
                return same;
            }
            case "calcular_leave_days": {
                java.time.LocalDate a = date(r.s("start_time")), b = date(r.s("end_time"));
                if (a == null || b == null || b.isBefore(a)) throw new Api.Fail(0, "Check the start and end dates", "");
                return java.time.temporal.ChronoUnit.DAYS.between(a, b) + 1;
            }
            case "getcompanylist": case "get_bank_list": {
                ArrayNode a = Store.M.createArrayNode();
                String k = r.s("keyname", "name");
                for (ObjectNode o : store.all("client")) if (!k.isEmpty() && o.path("name").asText().contains(k)) a.add(o);
                return a;
            }
            case "getcompanydetails": {
                for (ObjectNode o : store.all("client")) if (o.path("name").asText().equals(r.s("keyname"))) return o;
                return obj();
            }
            case "merge_client": {
                ObjectNode a = store.get("client", r.s("main_client_id")), b = store.get("client", r.s("vice_client_id"));
                if (a == null || b == null) throw new Api.Fail(0, "Choose two stored clients", "");
                return Store.M.createArrayNode().add(a).add(b);
            }
            case "exists_projectanalyse": {
                boolean any = false;
                for (ObjectNode o : store.all("analyse")) any |= o.path("project_id").asText().equals(r.s("project_id"));
                return obj().put("exists", any ? 1 : 0).put("is_exists", any ? 1 : 0);
            }
            case "verify_task_id": {
                ObjectNode t = store.get("task", r.s("task_id"));
                if (t == null) throw new Api.Fail(0, "No such task", "");
                return t;
            }
            default: return r.row.opt("out", "").equals("arr") ? Store.M.createArrayNode() : obj();
        }
    }

    /** A record's detail with the rights (key=) the user has on it, owner or root; a contact's with its visibility (auth_type, auth_member from auth_ids). */
    Object rights(Api.Req r) {
        ObjectNode d = (ObjectNode) api.detail(r);
        String own = d.path("userid").asText().equals(r.uid()) || r.user.path("is_root").asText().equals("1") ? "1" : "0";
        for (String k : r.row.opt("key", "").split(",")) if (!k.isEmpty() && !d.has(k)) d.put(k, own);
        if (!r.row.coll.equals("contact")) return d;
        d.put("jurisdiction", Integer.parseInt(own));  // a contact's is its edit right, a number
        if (!d.hasNonNull("auth_type")) d.put("auth_type", "0");
        ArrayNode m = d.putArray("auth_member");
        JsonNode ids = Api.decode(d.path("auth_ids"));
        for (JsonNode id : ids.isArray() ? ids : Store.M.createArrayNode().add(ids)) {
            ObjectNode u = store.get("user", id.asText());
            if (u != null) m.addObject().put("id", id.asText()).put("name", u.path("realname").asText());
        }
        return d;
    }

    /** A contact's projects, kept as contact_ids on the projects: its projects (_pro), the others (_not_pro), linked (add_) or unlinked (del_). */
    Object links(Api.Req r) {
        String c = r.s("contact_id");
        List<String> ids = java.util.Arrays.asList(r.s("project_ids").split(","));
        boolean add = r.action.startsWith("add_"), del = r.action.startsWith("del_"), not = r.action.endsWith("not_pro");
        ArrayNode a = Store.M.createArrayNode();
        List<ObjectNode> all = store.all("project");
        java.util.Collections.reverse(all);
        for (ObjectNode p : all) {
            List<String> cs = new java.util.ArrayList<>(java.util.Arrays.asList(p.path("contact_ids").asText("").split(",")));
            cs.remove("");
            if ((add || del) && ids.contains(p.get("id").asText())) {
                cs.remove(c);
                if (add) cs.add(c);
                store.put("project", p.put("contact_ids", String.join(",", cs)));
                store.log("project", p.get("id").asText(), r.action, "contact " + c, r.user);
            } else if (!add && !del && cs.contains(c) != not) a.add(p);
        }
        return add || del ? "" : a;
    }

    /** PP.AppProjectCheck.pro_check_detail: the project, its approval tasks (audit_list), its log and what the user may do. */
    Object checkDetail(Api.Req r) {
        ObjectNode rec = api.find(r, true), o = obj();
        String id = rec.get("id").asText();
        o.set("project_details", Api.clean(rec));
        ArrayNode audits = o.putArray("audit_list"), history = o.putArray("history");
        o.putArray("sing_list");
        o.putArray("morebtn");
        for (ObjectNode t : store.all("audit"))
            if (t.path("coll").asText().equals(r.row.coll) && t.path("rel_id").asText().equals(id)) audits.addObject().put("title", t.path("title").asText()).put("task_id", t.get("id").asText());
        for (JsonNode l : store.logs(r.row.coll, id)) history.add(l);
        int st = rec.path("audit_status").asInt(0);
        boolean own = rec.path("userid").asText().equals(r.uid());
        return o.put("canedit", own && st != 1 ? 1 : 0).put("canapply", own && (st == 0 || st == 3) ? 1 : 0).put("canrecall", own && st == 1 ? 1 : 0).put("is_more", 0);
    }

    /** pp.project.settings_pro_list: the projects not yet carried over, grouped by owner in new_list. */
    Object carry(Api.Req r) {
        java.util.Map<String, ObjectNode> g = new java.util.LinkedHashMap<>();
        for (ObjectNode p : api.list(r, r.row.coll)) {
            if (p.path("carry_down").asText().equals("1")) continue;
            ObjectNode e = g.computeIfAbsent(p.path("userid").asText(), k -> obj().put("id", k).put("realname", p.path("realname").asText()).put("count", 0));
            e.withArray("list").add(p);
            e.put("count", e.get("count").asInt() + 1);
        }
        ObjectNode o = obj();
        o.putArray("new_list").addAll(g.values());
        o.putArray("list");
        return o;
    }

    static java.time.LocalDate date(String s) {
        try { return s.length() >= 10 ? java.time.LocalDate.parse(s.substring(0, 10)) : java.time.Instant.ofEpochSecond(Long.parseLong(s)).atZone(java.time.ZoneId.systemDefault()).toLocalDate(); }
        catch (RuntimeException e) { return null; }
    }

    /** pp.clue.transform: a client from the clue form (10060 with the same-named clients when one exists), the clue marked as turned. */
    Object transform(Api.Req r) {
        Api.Row row = api.resolve("pp.client.client_private_add_customize");
        Api.Req cr = api.new Req("pp.client.client_private_add_customize", row, r.p, r.user, r.base);
        ObjectNode client;
        try { client = api.create(cr); }
        catch (Api.Fail f) { throw new Api.Fail(f.status, f.getMessage(), Store.M.createArrayNode().add((JsonNode) f.data)); }
        ObjectNode clue = store.get("clue", r.s("clue_id", "id"));
        if (clue != null) {
            clue.put("status", "2").put("client_id", client.get("id").asText());
            store.put("clue", clue);
            store.log("clue", clue.get("id").asText(), "transform", "turned into client " + client.path("name").asText(), r.user);
        }
        return client;
    }

    /** pp.client.merge_client_do: the chosen values on the main client, the vice client's records moved to it, the vice client removed. */
    Object merge(Api.Req r) {
        ObjectNode main = store.get("client", r.s("main_client_id")), vice = store.get("client", r.s("vice_client_id"));
        if (main == null || vice == null) throw new Api.Fail(0, "Choose two stored clients", "");
        ObjectNode in = api.input(r);
        for (String k : new String[]{"main_client_id", "vice_client_id", "userid", "addtime"}) in.remove(k);
        if (!r.s("main_client_name").isEmpty()) in.put("name", r.s("main_client_name")).put("client_name", r.s("main_client_name"));
        in.fields().forEachRemaining(e -> { if (e.getValue().isValueNode()) main.set(e.getKey(), e.getValue()); });
        store.put("client", main);
        String from = vice.get("id").asText(), to = main.get("id").asText();
        for (String c : new String[]{"contact", "followup", "project", "contract", "invoice", "payment", "visit"})
            for (ObjectNode o : store.all(c)) if (from.equals(o.path("client_id").asText())) { o.put("client_id", to); store.put(c, o); }
        store.remove("client", from);
        store.log("client", to, "merge", "merged client " + vice.path("name").asText(), r.user);
        return "";
    }

    /** Adds (0) or marks deleted (1) the membership rows of users in a group or topic. */
    void members(Api.Req r, String group, String[] users, int delete) {
        for (String u : users) {
            if (u.isBlank()) continue;
            ObjectNode row = null;
            for (ObjectNode o : store.all("groupuser")) if (o.path("groupid").asText().equals(group) && o.path("userid").asText().equals(u.trim())) row = o;
            if (row == null) row = insert(r, "groupuser", obj().put("groupid", group).put("userid", u.trim()));
            row.put("userid", u.trim()).put("is_delete", delete).put("updatetime", System.currentTimeMillis() / 1000);
            store.put("groupuser", row);
        }
    }

    /** tcp.im.sync: groups, topics, memberships and users changed since updatetime; updateTime is the next one. */
    Object imsync(Api.Req r) {
        long since = (long) r.p.path("updatetime").asDouble(0), now = System.currentTimeMillis() / 1000;
        ObjectNode o = obj();
        String[][] lists = {{"groupList", "group"}, {"subGroupList", "subgroup"}, {"groupUserList", "groupuser"}};
        for (String[] l : lists) {
            ArrayNode a = o.putArray(l[0]);
            for (ObjectNode g : store.all(l[1])) if (g.path("updatetime").asLong(now) >= since) a.add(g.deepCopy().put("is_delete", g.path("is_delete").asInt(0)));
        }
        ArrayNode users = o.putArray("userList");
        for (ObjectNode u : store.all("user")) {
            ObjectNode m = me(u);
            m.put("im_userid", u.get("id").asText()).put("updatetime", now).put("type", 1).put("im_token", "");
            users.add(m);
        }
        o.put("updateTime", now);
        return o;
    }

    /** The signed-in user as pp.user.loginer_message sends it, without the password. */
    ObjectNode me(ObjectNode user) {
        ObjectNode u = user.deepCopy();
        u.remove("password");
        ObjectNode c = store.get("company", u.path("corpid").asText());
        if (c != null) {
            u.putObject("companies").put("id", c.get("id").asText()).put("name", c.path("name").asText());
            u.put("company_logo", c.path("logo").asText(""));
        }
        u.put("userid", u.get("id").asText()).put("avater", u.path("head").asText(""));
        return u;
    }

    /** pp.template.index: the seeded form for the access key, with the stored values of the record it names filled in. */
    Object template(Api.Req r) {
        String access = r.s("access");
        JsonNode seeded = api.conf.path("templates").path(access);
        if (seeded.isMissingNode()) seeded = api.conf.path("templates").path(api.conf.path("template_alias").path(access).asText());
        ObjectNode t = seeded.isObject() ? (ObjectNode) seeded.deepCopy() : obj();
        if (!t.has("normal")) t.putArray("normal");
        if (!t.has("more")) t.putArray("more");
        if (!t.has("can_set_client")) t.put("can_set_client", 1);
        String coll = access.split("_")[0];
        String id = r.s(coll + "_id", coll + "id", "id");
        ObjectNode rec = id.isEmpty() ? null : store.get(coll, id);
        if (rec != null) for (String part : new String[]{"normal", "more"}) for (JsonNode f : t.path(part)) {
            ObjectNode ext = (ObjectNode) f.path("ext");
            String k = ext.path("postKey").asText(f.path("filedName").asText());
            if (rec.has(k)) ext.put("postValue", rec.get(k).asText()).put("showValue", rec.path(ext.path("showKey").asText(k)).asText(rec.get(k).asText()));
        }
        return t;
    }

    /** *.get_custom_fields(_list): the seeded custom fields of the collection, with field_value from the record the request names. */
    Object fields(Api.Req r) {
        JsonNode seeded = api.conf.path("custom_fields").path(r.row.opt("key", r.row.coll));
        if (!seeded.isArray()) return Store.M.createArrayNode();
        ArrayNode fs = (ArrayNode) seeded.deepCopy();
        String id = api.id(r);
        ObjectNode rec = id.isEmpty() ? null : store.get(r.row.coll, id);
        if (rec != null) for (JsonNode f : fs) {
            fill(rec, (ObjectNode) f);
            for (JsonNode c : f.path("fields")) fill(rec, (ObjectNode) c);
        }
        return fs;
    }

    private static void fill(ObjectNode rec, ObjectNode f) {
        String k = f.path("field_name").asText("");
        if (!k.isEmpty() && rec.has(k)) f.set("field_value", rec.get(k));
    }
}
