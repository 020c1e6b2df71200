// Stand-in for the app's API server (it can't be had here): the handlers that the generic record verbs can't express (account, templates, org tree, statistics, checks, IM).
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.List;

final class Extras {
    private final Api api;
    private final Store store;
    private final Work work;

    private final Business business;

    Extras(Api api) { this.api = api; this.store = api.store; this.work = new Work(api); business = new Business(api); }

    static ObjectNode obj() { return Store.M.createObjectNode(); }

    Object handle(Api.Req r) {
        switch (r.row.verb) {
            case "me": return me(r.user);
            case "conf": return api.conf.path(r.row.opt("key", r.action)).deepCopy();
            case "template": return template(r);
            case "fields": return fields(r);
            case "password": {
                ObjectNode u = r.s("userid").isEmpty() ? r.user : store.get("user", r.s("userid"));
                for (ObjectNode o : store.all("user")) if (!r.s("username").isEmpty() && r.s("username").equals(o.path("username").asText())) u = o;
                String pw = r.s("new_passport", "passport", "password");
                if (u == null || pw.isEmpty()) throw new Api.Fail(0, "No such user", "");
                u.put("password", pw.toLowerCase()).put("is_pass", "1");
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
            case "cancelinfo": return obj().put("is_cancellation", r.user.path("cancelled").asBoolean() ? 1 : 0);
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
                    rec.put("audit_status", ok ? (t.path("coll").asText().equals("client") ? 1 : 2) : 3).put("status_name", ok ? "approved" : "rejected");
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
                    boolean mine = t.path("create_user_id").asText().equals(r.uid());  // waiting for me: another's, and the approvers are the admins
                    if (type.equals("1") ? mine : type.equals("2") ? st == 0 && !mine && r.user.path("is_root").asText().equals("1") : st == 1 || st == 2) l.add(t);
                }
                return api.shape(r, l);
            }
            case "search": {
                String coll = api.conf.path("search_types").path(r.s("type")).asText("project"), name = r.s("name");
                ArrayNode a = Store.M.createArrayNode();
                List<ObjectNode> all = store.all(coll);
                java.util.Collections.reverse(all);
                java.util.Set<String> people = new java.util.HashSet<>();
                for (ObjectNode o : all) if (a.size() < 20 && o.path("name").asText().contains(name))
                    if (!coll.equals("contact")) a.add(api.typed(r, coll, o)); else if (people.add(o.path("name").asText())) a.add(person(api.typed(r, coll, o), all));
                return a;
            }
            case "authinfo": {
                // The user's company licence: seats used by its active users, and the seats left.
                ObjectNode c = store.get("company", r.user.path("corpid").asText());
                if (c == null) return Store.M.createArrayNode();
                int used = 0;
                for (ObjectNode u : store.all("user")) if (!u.path("cancelled").asBoolean() && Api.corps(u).contains(c.get("id").asText()) && !u.path("status").asText("1").equals("0")) used++;
                ObjectNode a = Api.clean(c).put("corpid", c.get("id").asText()).put("use", String.valueOf(used)).put("remain", c.path("seats").asInt() - used);
                return Store.M.createArrayNode().add(a);
            }
            case "record": {
                // A voice memo: the uploaded recording the request names (its URL as file, duration, business object) with its name and tag.
                ObjectNode rec = api.input(r), f = store.get("file", r.s("id"));
                rec.remove("id");
                if (f != null) f.fields().forEachRemaining(e -> { if (!rec.has(e.getKey()) && !e.getKey().equals("id")) rec.set(e.getKey(), e.getValue()); });
                if (f != null) rec.put("file", f.path("url").asText());
                return api.out(r, insert(r, r.row.coll, rec));
            }
            case "personal": return personal(r);
            case "manager": {
                // Turns a staff member's manager flag over.
                ObjectNode u = api.find(r, true);
                String m = u.path("is_manager").asText("0").equals("1") ? "0" : "1";
                u.put("is_manager", m).put("ismanager", m);
                store.put("user", u);
                return obj().put("manager", m).put("position_name", u.path("position_name").asText(""));
            }
            case "imsync": return imsync(r);
            case "subjectinfo": return topic((ObjectNode) api.detail(r));  // tcp.group.subject_info: a topic as the sync sends it
            case "rights": return rights(r);
            case "links": return links(r);
            case "competitors": {  // pp.project.project_com_view: the project's competitors, editable (is_edit_del) by its owner or an admin
                ObjectNode o = (ObjectNode) api.shape(r, api.list(r, r.row.coll));
                ObjectNode p = store.get("project", r.s("project_id"));
                return o.put("is_edit_del", p != null && p.path("userid").asText().equals(r.uid()) || r.user.path("is_root").asText().equals("1") ? 1 : 0);
            }
            case "checkdetail": return checkDetail(r);
            case "caiwu": return caiwu(r);
            case "checklist": {  // the approval lists by key: projects under approval, my own (myCreate), others' waiting (myUnchecked) or decided (myChecked)
                List<ObjectNode> l = new java.util.ArrayList<>();
                for (ObjectNode p : api.list(r, r.row.coll)) {
                    String st = p.path("audit_status").asText(""), key = r.s("key");
                    boolean mine = p.path("userid").asText().equals(r.uid());
                    if (!st.isEmpty() && (key.equals("myUnchecked") ? !mine && st.equals("1") : key.equals("myChecked") ? !mine && (st.equals("2") || st.equals("3")) : mine)) l.add(p);
                }
                return api.shape(r, l);
            }
            case "carry": return carry(r);
            case "business": return business.handle(r);
            case "work": return work.handle(r);
            case "visit": return visit(r);
            case "stage": return stage(r);
            case "planupdate": {  // pp.clientfunnel.update_plan: the step's new progress, kept with the last one and the note in its history (plan_note, listed by update_note)
                ObjectNode step = api.find(r, true);
                insert(r, "plan_note", obj().put("plan_id", step.get("id").asText()).put("update_note", r.s("update_note"))
                        .put("process", r.s("process")).put("last_process", step.path("process").asText("0")));
                api.update(r, false);
                return "";
            }
            case "plan": {  // pp.clientfunnel.save_relation: a client's plan from a template, one step (plan record, at 0%) per stage of the template
                ObjectNode f = api.create(r);
                List<ObjectNode> st = store.all("funnel_stage");
                st.removeIf(s -> !s.path("funnel_model_id").asText().equals(r.s("funnel_model_id")));
                st.sort(java.util.Comparator.comparingInt(s -> -s.path("stage_order").asInt()));  // last first: lists show the newest first
                for (ObjectNode s : st) insert(r, "plan", obj().put("funnel_id", f.get("id").asText()).put("client_id", r.s("client_id"))
                        .put("step", s.path("name").asText()).put("task", s.path("primary_mission").asText()).put("process", "0"));
                return "";
            }
            case "logic": return logic(r);
            case "products": {  // the product categories (parentid 0, is_cate 1) with their products as child
                ArrayNode a = Store.M.createArrayNode();
                for (ObjectNode c : store.all("product")) if (c.path("parentid").asText("0").equals("0")) {
                    ObjectNode n = c.deepCopy().put("is_cate", "1");
                    a.add(n);
                    ArrayNode kids = n.putArray("child");
                    for (ObjectNode p : store.all("product")) if (p.path("parentid").asText().equals(c.get("id").asText())) kids.add(p.deepCopy().put("unit_price_new", p.path("unit_price").asText("0")));  // its price as the project form's picker reads it
                }
                return a;
            }
            case "closeinfo": {  // pp.projectNew.get_close_info: the project with its product lines (product_line, as the project form posted them) as the close screen reads them
                ObjectNode d = (ObjectNode) api.detail(r);
                ArrayNode a = d.putArray("project_product");
                for (JsonNode e : Api.decode(d.path("product_line"))) a.add(((ObjectNode) e.deepCopy()).put("product_id", e.path("id").asText()).put("product_name", e.path("products").asText()).put("amount", e.path("price").asText()));
                return d;
            }
            case "roleperson": {  // a key person (each choice, "" when unset) with the role option lists (role_options) and their choices' names; the update sets the choices of the project's person (project_id, contact_id)
                JsonNode opts = api.conf.path("role_options");
                if (r.action.equals("funnel_update_people")) {
                    for (ObjectNode p : store.all("people")) if (p.path("project_id").asText().equals(r.s("project_id")) && p.path("contact_id").asText().equals(r.s("contact_id"))) {
                        opts.fieldNames().forEachRemaining(k -> p.put(k, r.s(k)));
                        store.put("people", p);
                    }
                    return "";
                }
                ObjectNode p = api.find(r, true).deepCopy(), o = opts.deepCopy();
                opts.fieldNames().forEachRemaining(k -> { if (!p.hasNonNull(k)) p.put(k, ""); for (JsonNode e : opts.path(k)) if (e.path("index").asText().equals(p.path(k).asText())) p.put(k + "_name", e.path("name").asText()); });
                o.set("data", p);
                return o;
            }
            case "situation": {  // the questions of the kinds named (key=), with the project's answers
                ArrayNode a = Store.M.createArrayNode();
                for (String k : r.row.opt("key", "situation").split(",")) a.addAll(situation(store.get("project", r.s("project_id")), true, k));
                return a;
            }
            case "followup": return comments((ObjectNode) api.detail(r));
            case "planone": {  // an action plan with its project's key people named in peoples_id (their contact ids) as logic_people_arr
                ObjectNode p = ((ObjectNode) api.detail(r)).deepCopy();
                ArrayNode a = p.putArray("logic_people_arr");
                List<String> ids = java.util.Arrays.asList(p.path("peoples_id").asText("").split(","));
                for (ObjectNode o : store.all("people"))
                    if (o.path("project_id").asText().equals(p.path("project_id").asText()) && ids.contains(o.path("contact_id").asText()))
                        a.addObject().put("id", o.path("id").asText()).put("contact_id", o.path("contact_id").asText()).put("name", o.path("name").asText());
                return p;
            }
            case "support": {  // pp.followup.support: the user's like on a follow-up, given or taken back
                ObjectNode f = store.get("followup", r.s("fo_id"));
                if (f == null) throw new Api.Fail(0, "No such record: followup " + r.s("fo_id"), "");
                ArrayNode s = f.withArray("support");
                int had = s.size();
                for (int i = s.size() - 1; i >= 0; i--) if (s.get(i).path("userid").asText().equals(r.uid())) s.remove(i);
                if (s.size() == had) s.addObject().put("userid", r.uid()).put("realname", r.user.path("realname").asText());
                store.put("followup", f);
                return obj();
            }
            case "followmsg": return followMessages(r);
            case "expert": {  // an expert: the user with the average score the visits they joined were given and the labels given there (label_list); the type row's fields, "" for none
                ObjectNode u = api.find(r, true).deepCopy();
                List<ObjectNode> rated = store.all("visit").stream().filter(v -> v.path("resource_user_id").asText().equals(u.get("id").asText()) && v.has("score")).collect(java.util.stream.Collectors.toList());
                ArrayNode labels = u.putArray("label_list");
                for (ObjectNode v : rated) for (String l : v.path("label_id").asText("").split(",")) {
                    ObjectNode label = store.get("label", l.trim());
                    if (label != null) labels.addObject().put("name", label.path("name").asText());
                }
                return api.out(r, u.put("score", String.valueOf(rated.stream().mapToDouble(v -> v.path("score").asDouble()).average().orElse(0))));
            }
            case "experts": {  // the company's users as experts; have_time 0 when one of their visits falls in the period (visit_data..resource_end_time)
                ArrayNode a = Store.M.createArrayNode();
                long from = Long.parseLong("0" + r.s("visit_data")), to = Long.parseLong("0" + r.s("resource_end_time"));
                for (ObjectNode u : store.all("user")) {
                    String id = u.get("id").asText();
                    boolean busy = store.all("visit").stream().anyMatch(v -> v.path("resource_user_id").asText().equals(id) && v.path("visit_time").asLong() >= from && v.path("visit_time").asLong() <= to);
                    a.addObject().put("id", id).put("name", u.path("realname").asText()).put("head", u.path("head").asText()).put("score", u.path("score").asText("0")).put("have_time", busy ? 0 : 1);
                }
                return a;
            }
            case "comment":  // a follow-up comment's content comes URL-encoded
                r.p.put("content", java.net.URLDecoder.decode(r.s("content"), java.nio.charset.StandardCharsets.UTF_8));
                return api.out(r, api.create(r));
            case "consult": return consult(r);
            case "praise": {  // pp.visit.praiseVisitComment / praiseVisitReply: the user's praise toggled; the comment with its count and the user's flag
                ObjectNode c = api.find(r, true);
                List<String> who = new java.util.ArrayList<>(java.util.Arrays.asList(c.path("commender_ids").asText("").split(",")));
                who.remove("");
                if (r.action.toLowerCase().endsWith("praiselist")) {  // pp.visit.visitCommentPraiseList: who praised the comment
                    ArrayNode a = Store.M.createArrayNode();
                    for (String u : who) if (store.get("user", u) != null) a.addObject().put("userid", u).put("realname", store.get("user", u).path("realname").asText());
                    return a;
                }
                if (!who.remove(r.uid())) who.add(r.uid());
                store.put(r.row.coll, c.put("commender_ids", String.join(",", who)).put("commendernum", who.size()));
                return c.deepCopy().put("praise", who.contains(r.uid()) ? 1 : 0);
            }
            case "resources": return resources(r);
            case "visitstats": return visitStats(r);
            case "ranking": return ranking(r);
            case "weeklychart": return weeklyChart(r);
            case "completion": return completion(r);
            case "bottleneck": return bottleneck(r);
            case "reportchart": return reportChart(r);
            case "evaluate": {  // pp.visit.NewAddUpdateVisitEvaluate: the visit updated; the answers also kept under their class (effect, trust) for the radar
                ObjectNode v = api.update(r, true);
                for (String c : new String[]{"effect", "trust"})
                    for (JsonNode q : api.conf.path("visit_evaluation").path(c)) for (JsonNode o : q.path("rows"))
                        for (JsonNode id : Api.decode(r.p.path("content"))) if (id.asText().equals(o.path("itemid").asText())) v.set(c + "_content", Api.decode(r.p.path("content")));
                if (!r.s("endtime").isEmpty()) v.put("is_finish", "1").put("status", "1");  // the last step (trust, with the visit's times) completes the visit (status mirrors is_finish)
                store.put("visit", v);
                return api.out(r, v);
            }
            case "radar": {  // pp.visit.visitRadar: per class each question's answer and its score against the best one; the sum and what it falls short by
                ObjectNode v = store.get("visit", r.s("visitid")), o = obj();
                for (String c : new String[]{"effect", "trust"}) {
                    ArrayNode items = o.putArray(c);
                    double sum = 0, best = 0;
                    for (JsonNode q : api.conf.path("visit_evaluation").path(c)) {
                        ObjectNode it = items.addObject().put("text", q.path("classname").asText());
                        int max = 0;
                        for (JsonNode row : q.path("rows")) {
                            max = Math.max(max, row.path("evaluatevalue").asInt());
                            if (v != null) for (JsonNode id : v.path(c + "_content")) if (id.asText().equals(row.path("itemid").asText())) {
                                it.put("itemtxt", row.path("evaluateitem").asText()).put("val", row.path("evaluatevalue").asText());
                                sum += row.path("evaluatevalue").asInt();
                            }
                        }
                        it.put("max", max);
                        best += max;
                    }
                    o.put(c + "num", sum).put(c + "_othernum", best - sum);
                }
                return o;
            }
            case "tier": {  // a voice memo's business objects: the records of the type picked in the first tier (record_one_tier)
                ArrayNode a = Store.M.createArrayNode();
                for (JsonNode t : store.all("record_one_tier"))
                    if (t.path("id").asText().equals(r.s("type")))
                        for (ObjectNode o : api.list(r, r.s("type"))) a.addObject().put("id", o.get("id").asText()).put("name", o.path("name").asText(o.path("client_name").asText()));
                return a;
            }
            case "deps": {  // the departments as the department picker reads them: parentid, top (1 for a root)
                ArrayNode a = Store.M.createArrayNode();
                for (ObjectNode d : api.list(r, "department")) {
                    String p = d.path("parent_id").asText("0");
                    a.add(d.deepCopy().put("parentid", p).put("top", p.isEmpty() || p.equals("0") ? 1 : 0));
                }
                return a;
            }
            case "businessstats": return businessStats(r);
            case "join":
                if (r.action.equals("join_by_code")) {  // the group's code must match
                    ObjectNode g = store.get("group", r.s("groupid"));
                    if (g == null || !r.s("auth_code").equals(g.path("auth_code").asText())) throw new Api.Fail(0, "Wrong group code", "");
                }
                members(r, r.s("groupid", "sub_groupid"), (r.s("userid_str").isEmpty() ? r.uid() : r.s("userid_str")).split(","), 0); return "";
            case "leave": members(r, r.s("groupid", "sub_groupid"), (r.s("userid_str").isEmpty() ? r.uid() : r.s("userid_str")).split(","), 1); return "";
            case "groupcreate": {
                ObjectNode g = insert(r, "group", api.input(r));
                List<String> names = new java.util.ArrayList<>();  // a group created without a name is named by its members
                for (String u : (r.uid() + "," + r.s("userid_str")).split(",")) {
                    ObjectNode m = store.get("user", u.trim());
                    if (m != null) names.add(m.path("realname").asText());
                }
                g.put("group_name", r.s("group_name").isEmpty() ? String.join("、", names) : r.s("group_name")).put("owner_id", r.uid()).put("is_delete", 0).put("type", 0)
                        .put("updatetime", System.currentTimeMillis() / 1000)
                        .put("auth_code", String.format("%06d", new java.util.Random().nextInt(1000000)));
                store.put("group", g);
                members(r, g.get("id").asText(), (r.uid() + "," + r.s("userid_str")).split(","), 0);
                ObjectNode o = obj();
                o.put("groupId", Integer.parseInt(g.get("id").asText()));
                return o;
            }
            case "subjectcreate": {  // a topic is a group (type 1) to the app and the IM server: its id is taken from the groups' sequence, so no group shares it
                ObjectNode t = api.input(r);
                t.put("id", store.insert("group", obj().put("is_delete", 1)).get("id").asText());
                store.remove("group", t.get("id").asText());
                t = insert(r, r.row.coll, t);
                members(r, t.get("id").asText(), new String[]{r.uid()}, 0);  // its creator is its first member
                return obj().put("subGroupId", t.get("id").asText());
            }
            case "forward": {  // a merged forward, kept and served at forward/<its id>: titled by the chat its messages come from (a group, a topic, or a private chat: the user), summed up by their count
                String[] ids = r.s("msg_uid_str").isEmpty() ? new String[0] : r.s("msg_uid_str").split(","), from = {"", r.s("groupid")};
                // The chat is the one the IM server files the first message under (a user's id can be a group's or topic's too); a server run on its own has no IM store (its stand-in needs Android), and groupid names it
                try { String c = ids.length == 0 ? null : io.rong.imlib.RongIMClient.conversationOf(r.uid(), ids[0]); if (c != null) from = c.split("/", 2); } catch (LinkageError e) { }
                ObjectNode g = from[0].equals("PRIVATE") ? null : store.get("group", from[1]), t = g == null && !from[0].equals("PRIVATE") ? store.get("subgroup", from[1]) : null, u = from[0].equals("GROUP") ? null : store.get("user", from[1]);
                String chat = g != null ? g.path("group_name").asText() : t != null ? t.path("title").asText() : u != null ? r.user.path("realname").asText() + "和" + u.path("realname").asText() : "";
                ObjectNode f = obj().put("title", chat.isEmpty() ? "聊天记录" : chat + "的聊天记录").put("content", ids.length > 0 ? ids.length + "条聊天记录" : "")
                        .put("groupid", r.s("groupid")).put("msg_uid_str", r.s("msg_uid_str"));
                ArrayNode said = f.putArray("messages");  // each message's sender (by id) and text, from the IM server's store as the chat above
                try { for (String id : ids) { String[] m = io.rong.imlib.RongIMClient.senderAndTextOf(r.uid(), id); if (m != null) said.addObject().put("realname", store.get("user", m[0]) == null ? "" : store.get("user", m[0]).path("realname").asText()).put("text", m[1]); } } catch (LinkageError e) { }
                f = insert(r, "forward", f);
                return obj().put("title", f.path("title").asText()).put("content", f.path("content").asText()).put("forwardUrl", r.base + "forward/" + f.get("id").asText());
            }
            case "clientaudit": {  // pp.appClientAddAudit.details: a client's audit (audit_status 0 pending, 1 approved, 3 rejected, 4 withdrawn) and its log
                ObjectNode c = store.get("client", r.s("client_id", "id")), o = obj().put("projectNodeType", "1");
                int st = c == null ? 1 : c.path("audit_status").asInt(1);
                ArrayNode top = o.putArray("approvalBtn");
                if (st != 1) top.addObject().put("key", st == 0 ? "recall" : "apply");
                ObjectNode node = o.putArray("projectAuditFlow").addObject().put("name", "Approval");
                ArrayNode buttons = node.putArray("approvalBtn");
                if (st == 0) { buttons.addObject().put("key", "approve"); buttons.addObject().put("key", "reject"); }
                node.putArray("child").addObject().put("userName", r.user.path("realname").asText()).put("status", String.valueOf(st)).put("templateId", "1");
                ArrayNode log = node.putArray("log");
                for (JsonNode e : store.logs("client", c == null ? "" : c.get("id").asText()))
                    log.addObject().put("statusname", e.path("action").asText()).put("addTimeStr", e.path("addtime").asText())
                            .put("checkRealname", e.path("realname").asText()).put("content", e.path("content").asText())
                            .put("status", e.path("action").asText().endsWith("reject") ? "3" : e.path("action").asText().endsWith("approve") ? "2" : "");  // 2 an opinion, 3 a reason
                return o;
            }
            case "closeaudit": {  // pp.projectcloseaudit.*: a project's close audit (close_audit_status 1 submitted, 2 approved, 3 rejected, 0 withdrawn); its owner submits and recalls, a manager approves or rejects another's
                ObjectNode p = store.get("project", r.s("project_id"));
                if (p == null) throw new Api.Fail(0, "No such project", "");
                String st = p.path("close_audit_status").asText("0");
                boolean own = p.path("userid").asText().equals(r.uid()), manager = r.user.path("is_manager").asText().equals("1");
                if (!r.action.equals("getprojectauditdetail")) {
                    String to = r.action.endsWith("apply") ? "1" : r.action.endsWith("approve") ? "2" : r.action.endsWith("reject") ? "3" : "0";
                    if (!(to.equals("1") ? own && !st.equals("1") && !st.equals("2") : st.equals("1") && (to.equals("0") ? own : manager && !own))) throw new Api.Fail(0, "Not allowed", "");
                    store.put("project", p.put("close_audit_status", to));
                    store.log("project", p.get("id").asText(), r.action, r.s("content", "reject_reason"), r.user);
                    return "";
                }
                ObjectNode o = obj().put("projectNodeType", "1");
                ArrayNode top = o.putArray("approvalBtn");
                if (own && !st.equals("1") && !st.equals("2")) top.addObject().put("key", "apply").put("name", "提交");
                if (own && st.equals("1")) top.addObject().put("key", "recall").put("name", "撤回");
                ObjectNode node = o.putArray("projectAuditFlow").addObject().put("name", "关单审核");
                ArrayNode buttons = node.putArray("approvalBtn"), log = node.putArray("log");
                if (manager && !own && st.equals("1")) { buttons.addObject().put("key", "approve"); buttons.addObject().put("key", "reject"); }
                for (ObjectNode u : store.all("user"))  // the step's approvers: the company's managers
                    if (u.path("is_manager").asText().equals("1")) node.withArray("child").addObject().put("userName", u.path("realname").asText()).put("status", st).put("templateId", "1");
                for (JsonNode e : store.logs("project", p.get("id").asText()))
                    if (e.path("action").asText().startsWith("project_"))
                        log.addObject().put("statusname", e.path("action").asText()).put("addTimeStr", e.path("addtime").asText()).put("checkRealname", e.path("realname").asText())
                                .put("content", e.path("content").asText()).put("status", e.path("action").asText().endsWith("reject") ? "3" : e.path("action").asText().endsWith("approve") ? "2" : "");
                return o;
            }
            case "partners": {  // pp.cluenew.add_partners, pp.clueNew.del_partners: the clue's partner_arr, as the detail's head shows it
                ObjectNode c = store.get("clue", r.s("clue_id"));
                if (c == null) throw new Api.Fail(0, "No such record: clue " + r.s("clue_id"), "");
                ArrayNode ps = c.withArray("partner_arr");
                for (int i = ps.size() - 1; i >= 0; i--) if (ps.get(i).path("userid").asText().equals(r.s("partner"))) ps.remove(i);
                if (r.action.startsWith("add")) for (JsonNode p : Api.decode(r.p.path("partner_json"))) {
                    ObjectNode u = store.get("user", p.path("partner").asText());
                    if (u != null) ps.addObject().put("userid", u.get("id").asText()).put("realname", u.path("realname").asText()).put("head", u.path("head").asText(""));
                }
                store.put("clue", c);
                return "";
            }
            case "clientdetail": {  // pp.client.client_id_value: the generic detail, its owner's name and the counts of its participants and contacts
                ObjectNode d = (ObjectNode) api.detail(r), owner = store.get("user", d.path("userid").asText());
                long contacts = store.all("contact").stream().filter(c -> c.path("client_id").asText().equals(d.path("id").asText())).count();
                if (owner != null) d.put("owner_name", owner.path("realname").asText());
                return d.put("participant_count_str", participants(d.path("id").asText()).size() + "人").put("contact_count_str", contacts + "人");
            }
            case "clientcontacts": {  // pp.contact.client_all_contact: the client's contacts, its id and name, and its owner's right to delete them
                ObjectNode o = (ObjectNode) api.shape(r, api.list(r, "contact"));
                ObjectNode c = store.get("client", r.s("client_id"));
                o.putObject("jurisdiction").put("del_client_contact", c != null && c.path("userid").asText().equals(r.uid()) ? 1 : 0);
                if (c != null) o.put("client_id", r.s("client_id")).put("client_name", c.path("client_name").asText());
                return o;
            }
            case "keycontacts": {  // pp.clientContact.customer_contact_pro: the client's contacts, is_use 1 where another key person of the project is that contact
                List<ObjectNode> l = new java.util.ArrayList<>();
                for (ObjectNode c : store.all("contact")) {
                    if (!r.s("client_id").isEmpty() && !r.s("client_id").equals(c.path("client_id").asText())) continue;
                    boolean used = false;
                    for (ObjectNode p : store.all("people"))
                        used |= p.path("project_id").asText().equals(r.s("project_id")) && p.path("contact_id").asText().equals(c.get("id").asText()) && !p.get("id").asText().equals(r.s("people_id"));
                    l.add(c.deepCopy().put("is_use", used ? 1 : 0));
                }
                return api.shape(r, l);
            }
            case "person": {  // pp.project.logic_people_one: a key person, each rating with the colour its icon shows (grey when unrated)
                ObjectNode p = ((ObjectNode) api.detail(r)).deepCopy();
                for (String k : new String[]{"style", "impact", "engagement", "feedback", "support", "orgresult", "personalwin", "coach"})
                    p.put(k + "_color", p.path(k).asText("").isEmpty() ? "cccccc" : "25b673");
                return p;
            }
            case "contactperson": {  // pp.project.contact_people: the project's key person who is the contact, else the contact as a new one
                for (ObjectNode p : store.all("people"))
                    if (p.path("project_id").asText().equals(r.s("project_id")) && p.path("contact_id").asText().equals(r.s("contact_id"))) return p;
                ObjectNode c = store.get("contact", r.s("contact_id"));
                if (c == null) throw new Api.Fail(0, "No such contact: " + r.s("contact_id"), "");
                return obj().put("name", c.path("name").asText()).put("department", c.path("dep").asText("")).put("contact_id", c.get("id").asText());
            }
            case "participants": {  // pp.client.client_participant: the client's owner and the members it is shared with
                ArrayNode a = participants(r.s("id", "client_id"));
                ObjectNode o = obj().put("count", a.size());
                o.set("list", a);
                return o;
            }
            case "superiors": {  // pp.clientContact.get_contact_list_by_client_id: the client's other contacts, one of which a contact may report to
                ArrayNode a = Store.M.createArrayNode();
                for (ObjectNode c : store.all("contact"))
                    if (c.path("client_id").asText().equals(r.s("client_id")) && !c.get("id").asText().equals(r.s("contact_id"))) a.add(c);
                return a;
            }
            case "contacttree": return contactTree(r.s("client_id"), "0");  // pp.clientContact.get_contact_by_client_id: the org chart, each contact under its superior
            case "cluegroups": {  // pp.clue.all_group: the seeded system groups and the user's own groups, is_on where the clue is
                ObjectNode c = store.get("clue", r.s("clue_id"));
                List<String> in = java.util.Arrays.asList((c == null ? "" : c.path("sys_group").asText("") + "," + c.path("custom_group_id").asText("")).split(","));
                ObjectNode o = obj();
                ArrayNode sys = o.putArray("sys_group"), own = o.putArray("custom_group");
                for (ObjectNode g : store.all("cluegroup")) {
                    boolean system = g.path("sys").asText().equals("1");
                    if (system || g.path("userid").asText().equals(r.uid()))
                        (system ? sys : own).add(g.deepCopy().put("is_on", in.contains(g.get("id").asText()) ? 1 : 0));
                }
                return o;
            }
            case "cluemessages": {  // pp.clue.clue_message: the clues' change logs as the user's messages, newest first
                List<ObjectNode> l = new java.util.ArrayList<>();
                for (ObjectNode c : store.all("clue")) for (JsonNode e : store.logs("clue", c.get("id").asText()))
                    l.add(obj().put("id", c.get("id").asText() + "-" + e.path("id").asText()).put("inputtime", e.path("addtime").asText())
                            .put("text", e.path("realname").asText() + " " + e.path("action").asText() + " " + e.path("content").asText())
                            .put("rel_id", c.get("id").asText()).put("rel_type", "clue").put("client_name", c.path("name").asText()));
                for (ObjectNode m : l) {
                    boolean read = store.get("clueread", m.get("id").asText()) != null;
                    m.put("status", read ? "2" : "1").put("status_name", read ? "已读" : "未读");
                }
                java.util.Collections.reverse(l);
                return api.shape(r, l);
            }
            case "clientchart": {  // pp.ClientStatistic.get_chart: the clients (of user_ids, if given) counted by industry (type 1), level (2), area (3) or department (4)
                int t = Math.max(1, Math.min(4, (int) r.p.path("type").asDouble(2)));
                java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
                List<String> owners = java.util.Arrays.asList(r.s("user_ids").split(","));  // the filter's members; none for all
                for (ObjectNode c : store.all("client")) {
                    if (!r.s("user_ids").isEmpty() && !owners.contains(c.path("userid").asText())) continue;
                    String v = t == 4 ? store.get("department", c.path("dep_id").asText("0")) == null ? "" : store.get("department", c.path("dep_id").asText()).path("dep_name").asText()
                            : c.path(new String[]{"trade_name", "level_name", "area_name"}[t - 1]).asText("");
                    counts.merge(v.isEmpty() ? "-" : v, 1, Integer::sum);
                }
                ObjectNode o = obj().put("type", "2");
                ArrayNode x = o.putArray("xAxis"), data = Store.M.createArrayNode();
                counts.forEach((k, n) -> { x.add(k); data.add(n); });
                o.putArray("series").addObject().put("name", "Clients").set("data", data);
                return o;
            }
            case "cluetoclient": {  // pp.clue.clue_corresponding_client: the client form's values from a clue, its person as the contact
                ObjectNode c = store.get("clue", r.s("clue_id", "id"));
                if (c == null) throw new Api.Fail(0, "No such record: clue " + r.s("clue_id"), "");
                return obj().put("client_name", c.path("corp_name").asText()).put("place", c.path("address").asText())
                        .put("contact_name", c.path("name").asText()).put("phone", c.path("phone").asText())
                        .put("position_name", c.path("position").asText()).put("sex", c.path("sex").asText());
            }
            case "sendbackbefore": {  // pp.client.send_back_client_before: no member to hand to; the pools, the first one chosen
                ObjectNode o = obj().put("msg", "");
                o.putArray("list");
                ArrayNode pools = o.putArray("gonghai_list");
                for (ObjectNode g : store.all("client_gonghai_cate_list")) pools.add(g.deepCopy().put("is_on", pools.size() == 0 ? 1 : 0));
                return o;
            }
            default: return "";
        }
    }

    /** Keeps the approval task of a record in step with its audit_status: submitted opens one, approved/rejected/withdrawn close it. */
    void auditTask(Api.Req r, ObjectNode rec, String type) {
        int st = rec.path("audit_status").asInt(-1);
        if (type.equals("client")) st = st == 0 ? 1 : st == 1 ? 2 : st;  // a client's audit_status: 0 pending, 1 approved
        if (st < 0) return;
        if (type.equals("voucher")) type = rec.path("form_key").asText(type);
        ObjectNode task = null;
        for (ObjectNode t : store.all("audit"))
            if (t.path("status").asInt() == 0 && t.path("type").asText().equals(type) && t.path("rel_id").asText().equals(rec.path("id").asText(r.s("id")))) task = t;
        if (task == null && st == 1) {
            String name = store.get("audit_type", type) == null ? type : store.get("audit_type", type).path("name").asText();
            task = insert(r, "audit", obj().put("type", type).put("coll", r.row.coll).put("rel_id", rec.get("id").asText())
                    .put("title", rec.path("name").asText(rec.path("title").asText(name))).put("type_name", name).put("status", 0)
                    .put("status_str", "pending").put("create_realname", r.user.path("realname").asText()).put("create_user_id", r.uid())
                    .put("dep_name", r.user.path("dep_name").asText()).put("create_date", Store.now()).put("start_date", rec.path("start_time").asText(Store.now()))
                    .put("work_type", rec.path("work_type").asText("")).put("is_define", r.row.coll.equals("voucher") ? "1" : "0"));
            task.put("task_id", task.get("id").asText());
            if (type.startsWith("clock") || r.row.coll.equals("voucher")) work.notice(r, "clock", type, rec, r.user.path("realname").asText() + " 提交了审批：" + task.path("title").asText());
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

    /** The method's template in the config "stats" (values "$count:coll[:cond]", "$sum:coll:field[:cond]", "$keys|$counts:coll:field[:cond]", "$group:coll:field[:cond]", "$funnel:coll[:cond]", "$list|$ids:coll[:cond]", "$rank:coll:field:namefield[:cond]", "$byuser:coll[:cond]", "$lines:coll:field:name:value[:cond]", "$param:key", "$now:period", "$company", "$root",
     *  "$a - $b"; cond as detail rows, $me the user), else an empty reply of the row's shape. */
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
        v = java.util.regex.Pattern.compile("\\$\\((\\w+)\\)").matcher(v).replaceAll(m -> java.util.regex.Matcher.quoteReplacement(r.s(m.group(1))));  // $(key): the request's value
        if (v.contains(" - ")) {  // "$x - $y": the difference of two figures
            String[] ab = v.split(" - ", 2);
            return Store.M.valueToTree(fill(Store.M.valueToTree(ab[0]), r).asDouble() - fill(Store.M.valueToTree(ab[1]), r).asDouble());
        }
        String[] p = v.substring(1).split(":");
        switch (p[0]) {
            case "count": case "sum": {  // $count:coll[:cond], $sum:coll:field[:cond]: over the records meeting the condition ($me: the user)
                String cond = p.length > (p[0].equals("sum") ? 3 : 2) ? p[p.length - 1].replace("$me", r.uid()) : "1";
                double n = 0;
                for (ObjectNode rec : store.all(p[1])) if (api.holds(r, rec, cond)) n += p[0].equals("sum") ? rec.path(p[2]).asDouble(0) : 1;
                return n == Math.rint(n) ? Store.M.valueToTree((long) n) : Store.M.valueToTree(n);
            }
            case "rank": {  // $rank:coll:field:namefield[:cond]: {id, name, count} per value of field, most first
                java.util.Map<String, ObjectNode> g = new java.util.LinkedHashMap<>();
                for (ObjectNode rec : store.all(p[1]))
                    if (p.length < 5 || api.holds(r, rec, p[4].replace("$me", r.uid()))) {
                        ObjectNode e = g.computeIfAbsent(rec.path(p[2]).asText(""), k -> obj().put("id", k).put("name", rec.path(p[3]).asText("")).put("type", p[1]).put("count", 0));
                        e.put("count", e.get("count").asInt() + 1);
                    }
                List<ObjectNode> l = new java.util.ArrayList<>(g.values());
                l.sort((a, b) -> b.get("count").asInt() - a.get("count").asInt());
                return Store.M.createArrayNode().addAll(l);
            }
            case "byuser": {  // $byuser:coll[:cond]: per colleague the count, amount and down_payment sums and ids of the records they own, and the same per stage
                List<ObjectNode> recs = new java.util.ArrayList<>();
                java.util.Set<String> stages = new java.util.LinkedHashSet<>();
                for (ObjectNode rec : store.all(p[1])) if (p.length < 3 || api.holds(r, rec, p[2].replace("$me", r.uid()))) { recs.add(rec); stages.add(Api.first(rec, "stagename", "stage_name", "stage")); }
                ArrayNode a = Store.M.createArrayNode();
                for (ObjectNode u : store.all("user")) {
                    ObjectNode e = a.addObject().put("type", "user").put("ranking_id", u.get("id").asText()).put("ranking_realname", u.path("realname").asText());
                    List<String> ids = new java.util.ArrayList<>();
                    java.util.Map<String, double[]> by = new java.util.LinkedHashMap<>();
                    for (String st : stages) by.put(st, new double[3]);
                    for (ObjectNode rec : recs) if (u.get("id").asText().equals(rec.path("userid").asText())) {
                        ids.add(rec.get("id").asText());
                        double[] f = by.get(Api.first(rec, "stagename", "stage_name", "stage"));
                        f[0]++; f[1] += rec.path("amount").asDouble(0); f[2] += rec.path("down_payment").asDouble(0);
                    }
                    double[] all = new double[3];
                    ArrayNode l = e.putArray("list");
                    by.forEach((st, f) -> { l.addObject().put("name", st).put("num", (int) f[0]).put("amount", f[1]).put("down_payment", f[2]); for (int i = 0; i < 3; i++) all[i] += f[i]; });
                    e.put("num", (int) all[0]).put("amount", all[1]).put("down_payment", all[2]).put("pro_ids", String.join(",", ids));
                }
                return a;
            }
            case "lines": {  // $lines:coll:field:name:value[:cond]: the entries of the records' list field, {name, value} with value summed per name (a client's products)
                java.util.Map<String, Double> sums = new java.util.LinkedHashMap<>();
                for (ObjectNode rec : store.all(p[1]))
                    if (p.length < 6 || api.holds(r, rec, p[5].replace("$me", r.uid()))) for (JsonNode e : Api.decode(rec.path(p[2]))) sums.merge(e.path(p[3]).asText(""), e.path(p[4]).asDouble(0), Double::sum);
                ArrayNode a = Store.M.createArrayNode();
                sums.forEach((k, n) -> a.addObject().put("name", k).put("value", n == Math.rint(n) ? String.valueOf(n.longValue()) : String.valueOf(n)));
                return a;
            }
            case "param": return Store.M.valueToTree(r.s(p[1]));
            case "now": {  // $now:week|month|quarter|year: the current period's number
                java.time.LocalDate d = java.time.LocalDate.now();
                int n = p[1].equals("week") ? d.get(java.time.temporal.WeekFields.ISO.weekOfWeekBasedYear()) : p[1].equals("month") ? d.getMonthValue() : p[1].equals("quarter") ? (d.getMonthValue() + 2) / 3 : d.getYear();
                return Store.M.valueToTree(String.valueOf(n));
            }
            case "funnel": {  // $funnel:coll[:cond]: the funnel's stages with the records meeting the condition (funnel()), each stage's ids (list)
                List<ObjectNode> l = store.all(p[1]);
                l.removeIf(rec -> p.length > 2 && !api.holds(r, rec, p[2].replace("$me", r.uid())));
                return funnel(l, (e, rec) -> e.put("list", (e.path("list").asText("").isEmpty() ? "" : e.get("list").asText() + ",") + rec.get("id").asText()));
            }
            case "ids": { List<String> l = new java.util.ArrayList<>(); for (ObjectNode rec : store.all(p[1])) if (p.length < 3 || api.holds(r, rec, p[2].replace("$me", r.uid()))) l.add(rec.get("id").asText()); return Store.M.valueToTree(String.join(",", l)); }
            case "list": { ArrayNode a = Store.M.createArrayNode(); for (ObjectNode rec : store.all(p[1])) if (p.length < 3 || api.holds(r, rec, p[2].replace("$me", r.uid()))) a.add(rec); return a; }
            case "base": return Store.M.valueToTree(r.base + p[1]);  // $base:path: an address on this server
            case "company": return Store.M.valueToTree(r.user.path("company").asText());
            case "root": return Store.M.valueToTree(r.user.path("is_root").asText("0"));
            case "remind": return remind(r);
            case "keys": case "counts": {  // $keys:coll:field[:cond] the values met (@month: the record's month), $counts:... how often each
                java.util.Map<String, Integer> n = new java.util.LinkedHashMap<>();
                for (ObjectNode rec : store.all(p[1]))
                    if (p.length < 4 || api.holds(r, rec, p[3].replace("$me", r.uid()))) {
                        long sec = api.time(rec, p[1]);
                        String k = p[2].equals("@month") ? (sec < 0 ? "" : java.time.Instant.ofEpochSecond(sec).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString().substring(0, 7)) : rec.path(p[2]).asText("");
                        n.merge(k, 1, Integer::sum);
                    }
                ArrayNode a = Store.M.createArrayNode();
                n.forEach((k, c) -> { if (p[0].equals("keys")) a.add(k); else a.add(c); });
                return a;
            }
            case "group": {  // $group:coll:field[:cond]: per value of field the count, amount and down_payment sums and the ids (list)
                java.util.Map<String, ObjectNode> g = new java.util.LinkedHashMap<>();
                for (ObjectNode rec : store.all(p[1])) {
                    if (p.length > 3 && !api.holds(r, rec, p[3].replace("$me", r.uid()))) continue;
                    String k = rec.path(p[2]).asText("");
                    ObjectNode e = g.computeIfAbsent(k, x -> obj().put("id", x).put("name", x).put(p[2], x).put("count", 0).put("pro_num", 0).put("amount", 0.0).put("down_payment", 0.0).put("list", ""));
                    e.put("count", e.get("count").asInt() + 1).put("pro_num", e.get("count").asInt()).put("amount", e.get("amount").asDouble() + rec.path("amount").asDouble(0))
                            .put("down_payment", e.get("down_payment").asDouble() + rec.path("down_payment").asDouble(0)).put("list", (e.get("list").asText().isEmpty() ? "" : e.get("list").asText() + ",") + rec.get("id").asText());
                }
                ArrayNode a = Store.M.createArrayNode();
                g.values().forEach(a::add);
                return a;
            }
            default: return t;
        }
    }

    /** The home reminders: the user's unfinished tasks and schedules, and the follow-ups that name the user to remind, by kind. */
    private ArrayNode remind(Api.Req r) {
        ArrayNode out = Store.M.createArrayNode();
        String[][] kinds = {{"task", "task_reminder", "Tasks", "task_id"}, {"schedule", "schedule_reminder", "Schedules", "schedule_id"}, {"followup", "smart_reminder", "Follow-ups", "project_id"}};
        for (String[] k : kinds) {
            ArrayNode list = Store.M.createArrayNode();
            for (ObjectNode o : store.all(k[0])) {
                boolean mine = k[0].equals("followup") ? ("," + Api.first(o, "remind_user", "remind_users") + ",").contains("," + r.uid() + ",")
                        : o.path("userid").asText().equals(r.uid()) && !o.path("is_finish").asText("0").equals("1");
                if (!mine) continue;
                String due = Api.first(o, "end_time", "start_time", "addtime");
                java.time.LocalDate d = date(due);
                list.addObject().put("type", k[0].equals("followup") ? "project" : k[0]).put("id", o.get("id").asText())
                        .put(k[3], o.path(k[3]).asText("")).put("title", Api.first(o, "title", "name", "content"))
                        .put("overtime_date", d == null ? due : d.toString()).put("action_target", Api.first(o, "content", "text", "remark"));
            }
            if (list.size() > 0) out.addObject().put("key", k[1]).put("name", k[2]).set("list", list);
        }
        return out;
    }

    /** pp.personal.index: a member's card, the member's projects by stage, and payments received. */
    private ObjectNode personal(Api.Req r) {
        String uid = r.s("personal_userid", "userid").isEmpty() ? r.uid() : r.s("personal_userid", "userid");
        ObjectNode u = store.get("user", uid);
        if (u == null) throw new Api.Fail(0, "No such member", "");
        ObjectNode o = obj();
        o.set("member", me(u).put("im_userid", uid).put("email", u.path("email").asText("")));
        o.put("auth", uid.equals(r.uid()) || r.user.path("is_root").asText().equals("1") ? 1 : 0);
        List<ObjectNode> mine = store.all("project");
        mine.removeIf(p -> !uid.equals(p.path("userid").asText()));
        o.set("pro_funnel_list", funnel(mine, (e, p) -> e.withArray("list").add(api.typed(r, "project", p))));
        // this year's payments of the member against the targets set for the year and its months, all in 10,000s as the screen shows them
        ObjectNode target = store.get("target", uid);
        java.math.BigDecimal paid = java.math.BigDecimal.ZERO, cumulative = java.math.BigDecimal.ZERO;
        java.math.BigDecimal[] months = new java.math.BigDecimal[13];
        java.util.Arrays.fill(months, paid);
        double plan = target == null ? 0 : target.path("planamount").asDouble(0);
        String year = String.valueOf(java.time.LocalDate.now().getYear());
        for (ObjectNode p : store.all("payment")) {
            java.time.LocalDate at = date(Api.first(p, "payment_date", "addtime"));  // a date as text or unix seconds (as the forms post it)
            if (!uid.equals(Api.first(p, "principalid", "userid")) || at == null || !year.equals(String.valueOf(at.getYear()))) continue;
            java.math.BigDecimal w = Business.num(p.path("paymentmoney").asText("0"));
            paid = paid.add(w);
            months[at.getMonthValue()] = months[at.getMonthValue()].add(w);
        }
        o.putObject("performance_completion_rate").put("planamount", target == null ? "0" : target.path("planamount").asText("0"))
                .put("win_down_payment", Business.text(paid)).put("completion_rate", plan > 0 ? Business.round(paid.doubleValue() * 100 / plan) : 0);
        ArrayNode map = o.putArray("results_map");
        for (int m = 1; m <= java.time.LocalDate.now().getMonthValue(); m++) {
            double t = target == null ? 0 : target.path(java.time.Month.of(m).getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH) + "_planamount").asDouble(0);
            map.addObject().put("month", m).put("down_payment", months[m].intValue()).put("completion_rate", t > 0 ? Business.round(months[m].doubleValue() * 100 / t) : 0);
        }
        ArrayNode results = o.putArray("results_list");  // the member's contracts, newest first, each with the payments it brought (a payment naming no contract: its project's, as contractOf has it)
        for (ObjectNode c : store.all("contract")) {
            if (!uid.equals(Api.first(c, "principalid", "userid")) || !c.path("addtime").asText().startsWith(year)) continue;
            java.math.BigDecimal got = java.math.BigDecimal.ZERO;
            for (ObjectNode p : store.all("payment")) if (api.contractOf(p) == c) got = got.add(Business.num(p.path("paymentmoney").asText("0")));
            cumulative = cumulative.add(got);
            results.insert(0, obj().put("id", c.get("id").asText()).put("name", Api.first(c, "clientname", "client_name", "contracttitle"))
                    .put("amount", Business.text(Business.num(c.path("contractamount").asText("0")))).put("down_payment", Business.text(got))
                    .put("dealtime", c.path("addtime").asText()).put("edittime", String.valueOf(Api.seconds(c.path("addtime").asText())))
                    .put("meet_requirement", plan > 0 ? Business.round(got.doubleValue() * 100 / plan) : 0)
                    .put("total_performance", plan > 0 ? Business.round(cumulative.doubleValue() * 100 / plan) : 0));
        }
        return o;
    }

    /** The funnel's stages by stage_order, each with its projects among ps (one whose stage names none is in the first, as stage() has it; each is
     *  handed to add): pro_num, amount and down_payment (the payments on its projects, or on their contracts) in 万 as stored, and both weighted by the
     *  stage's benchmark win rate (amount_closerate, down_payment_closerate). */
    ArrayNode funnel(List<ObjectNode> ps, java.util.function.BiConsumer<ObjectNode, ObjectNode> add) {
        List<ObjectNode> st = store.all("funnel_stage");
        st.sort(java.util.Comparator.comparingInt(s -> s.path("stage_order").asInt()));
        java.util.Set<String> names = new java.util.HashSet<>();
        for (ObjectNode s : st) names.add(s.path("name").asText());
        ArrayNode a = Store.M.createArrayNode();
        for (ObjectNode s : st) {
            ObjectNode e = a.addObject().put("name", s.path("name").asText());
            java.math.BigDecimal amount = java.math.BigDecimal.ZERO, paid = amount, rate = Business.num(s.path("benchmark_win_rate").asText("0")).divide(java.math.BigDecimal.valueOf(100));
            int n = 0;
            for (ObjectNode p : ps) {
                String at = p.path("stage").asText("");
                if (!(names.contains(at) ? at.equals(s.path("name").asText()) : s == st.get(0))) continue;
                n++;
                amount = amount.add(Business.num(p.path("amount").asText("0")));
                for (ObjectNode pay : store.all("payment")) {
                    ObjectNode c = store.get("contract", pay.path("contractid").asText());
                    if (p.get("id").asText().equals(Api.first(pay, "proid").isEmpty() && c != null ? c.path("proid").asText() : Api.first(pay, "proid"))) paid = paid.add(Business.num(pay.path("paymentmoney").asText("0")));
                }
                add.accept(e, p);
            }
            e.put("pro_num", n).put("amount", amount).put("down_payment", paid).put("amount_closerate", amount.multiply(rate)).put("down_payment_closerate", paid.multiply(rate));
        }
        return a;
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
        o.put("dep_id", r.user.path("dep_id").asText());  // the level a filter opens first: the user's department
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

    /** The client's contacts whose superior (parent_id, none = top) is the given one, as chart nodes with their children. */
    ArrayNode contactTree(String client, String parent) {
        ArrayNode a = Store.M.createArrayNode();
        for (ObjectNode c : store.all("contact"))
            if (c.path("client_id").asText().equals(client) && c.path("parent_id").asText("0").replaceAll("^$", "0").equals(parent))
                a.addObject().put("id", c.get("id").asText()).put("name", c.path("name").asText()).set("children", contactTree(client, c.get("id").asText()));
        return a;
    }

    ArrayNode participants(String clientId) {
        ObjectNode c = store.get("client", clientId);
        ArrayNode a = Store.M.createArrayNode();
        if (c == null) return a;
        java.util.Set<String> ids = new java.util.LinkedHashSet<>(List.of(c.path("userid").asText()));
        ids.addAll(List.of(c.path("authorization_member").asText("").split(",")));
        for (String u : ids) if (store.get("user", u) != null) a.add(Api.clean(store.get("user", u)));
        return a;
    }

    /** Checks: duplicate names, leave days from the dates given, company look-ups from the stored clients, client comparison, keys for lists of ids. */
    Object check(Api.Req r) {
        switch (r.action) {
            case "get_param_key": {  // the ids (a weekly figure's) kept under a key, which a list's ids filter turns back into them (Api.list)
                String key = "key" + (store.all("param_key").size() + 1);
                store.insert("param_key", obj().put("id", key).put("ids", r.s("ids")));
                return key;
            }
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
            case "contact_private_add_judge": {  // a contact of a stored contact's name is refused (2) with those contacts, mergeable by their owner
                ArrayNode same = Store.M.createArrayNode();
                for (ObjectNode o : store.all("contact"))
                    if (!r.s("name").isEmpty() && r.s("name").equals(o.path("name").asText()))
                        same.add(o.deepCopy().put("jurisdiction", o.path("userid").asText().equals(r.uid()) ? 1 : 0));
                if (same.size() > 0) throw new Api.Fail(2, "A contact of this name exists", same);
                return api.out(r, api.create(r));
            }
            case "calcular_leave_days": {
                java.time.LocalDate a = date(r.s("start_time")), b = date(r.s("end_time"));
                if (a == null || b == null || b.isBefore(a)) throw new Api.Fail(0, "Check the start and end dates", "");
                return java.time.temporal.ChronoUnit.DAYS.between(a, b) + 1;
            }
            case "get_bank_list": {  // the banks whose name (or, with code, cnaps code) holds the typed text; my_id names the bank picked
                ArrayNode a = Store.M.createArrayNode();
                String k = r.s("code", "name");
                for (ObjectNode o : store.all(r.row.coll)) if (!k.isEmpty() && o.path(r.s("code").isEmpty() ? "bank_name" : "cnaps_code").asText().contains(k)) a.add(o.deepCopy().put("my_id", o.get("id").asText()));
                return a;
            }
            case "getcompanylist": {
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
        if (r.row.coll.equals("project")) {
            d.set("situation_logic", situation(d, false, "situation"));
            d.set("procedure_logic", situation(d, false, "procedure"));  // the buying process
            d.put("pro_anaylse_logic_id", "0");  // its latest win analysis, "0" before any
            if (!Api.decode(d.path("product_line")).isArray()) d.put("product_line", "[]");  // its product lines as JSON text, "[]" for none
            for (ObjectNode a : store.all("analyse")) if (a.path("project_id").asText().equals(d.path("id").asText())) d.put("pro_anaylse_logic_id", a.get("id").asText());
            ArrayNode people = d.putArray("logic_people");  // its key people (add_people)
            for (ObjectNode p : store.all("people")) if (p.path("project_id").asText().equals(d.path("id").asText())) people.add(p);
            for (String k : new String[]{"observer", "partners"})  // its observers and participants named, as the detail's member grids show them
                for (String id : d.path(k).asText("").split(",")) if (store.get("user", id) != null) d.withArray(k + "_arr").addObject().put("id", id).put("realname", store.get("user", id).path("realname").asText());
            ObjectNode st = (ObjectNode) stage(r);  // the funnel's current stage with its task and the project's actions (funnel_arr, a role row: type 2)
            ObjectNode row = d.putArray("funnel_arr").addObject().put("type", "2").put("title", st.path("stage_info").path("name").asText())
                    .put("funnel_role_id", st.path("header").path("funnel_stage_id").asText());
            row.putArray("value_arr").addObject().put("title", "任务").put("value", st.path("stage_task").path("primary_mission").asText());
            ArrayNode acts = row.putArray("action_arr");
            for (ObjectNode a : store.all("action")) if (a.path("pro_id").asText(a.path("project_id").asText()).equals(d.path("id").asText())) acts.addObject().put("id", a.get("id").asText()).put("name", a.path("action_target").asText()).put("type", "1").put("color", "000000");
            for (String c : new String[]{"followup", "visit", "schedule"})  // what was made from the step (its funnel_role_id), each row opening its detail
                for (ObjectNode f : store.all(c)) if (f.path("funnel_role_id").asText().equals(row.path("funnel_role_id").asText()) && Api.first(f, "pro_id", "prjid", "project_id").equals(d.path("id").asText()))
                    acts.addObject().put("id", f.get("id").asText()).put("type", c).put("color", "#3cb450").put("name", c.equals("followup")
                            ? new String(java.util.Base64.getMimeDecoder().decode(f.path("encode_note").asText("")), java.nio.charset.StandardCharsets.UTF_8) : Api.first(f, "title", "actiontypename"));
        }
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

    /** PP.AppProjectCheck.pro_check_detail: the project, its approval tasks (audit_list, the latest first), its log and what the user may do. */
    Object checkDetail(Api.Req r) {
        ObjectNode rec = api.find(r, true), o = obj();
        String id = rec.get("id").asText();
        o.set("project_details", Api.clean(rec));
        ArrayNode audits = o.putArray("audit_list");
        o.set("history", history(r.row.coll, id));
        o.putArray("sing_list");
        o.putArray("morebtn");
        for (ObjectNode t : store.all("audit"))
            if (t.path("coll").asText().equals(r.row.coll) && t.path("rel_id").asText().equals(id)) audits.insertObject(0).put("title", t.path("title").asText()).put("task_id", t.get("id").asText());
        int st = rec.path("audit_status").asInt(0);
        boolean own = rec.path("userid").asText().equals(r.uid());
        return o.put("canedit", own && st != 1 ? 1 : 0).put("canapply", own && (st == 0 || st == 3) ? 1 : 0).put("canrecall", own && st == 1 ? 1 : 0).put("is_more", 0);
    }

    /** A record's change log as its approval history: status 2 an opinion, 3 a reason. */
    ArrayNode history(String coll, String id) {
        ArrayNode history = Store.M.createArrayNode();
        for (JsonNode l : store.logs(coll, id)) {
            String act = l.path("action").asText();
            history.add(((ObjectNode) l).put("log", act).put("add_time", l.path("addtime").asText()).put("username", l.path("realname").asText())
                    .put("status", act.contains("reject") ? "3" : act.contains("approve") ? "2" : ""));
        }
        return history;
    }

    /** pp.client.caiwu_audit_detail: a client's finance record (kept under the client's id) with its approvals and history as pro_check_detail
     *  gives a project's, what its owner may do (as the screen reads them, booleans under audit) and its attachments. */
    Object caiwu(Api.Req r) {
        ObjectNode d = (ObjectNode) checkDetail(r), o = obj();
        ObjectNode a = o.putObject("audit").put("canedit", d.get("canedit").asInt() == 1).put("canapply", d.get("canapply").asInt() == 1).put("canrecall", d.get("canrecall").asInt() == 1);
        a.set("audit_list", d.get("audit_list"));
        a.set("history", d.get("history"));
        JsonNode files = Api.decode(d.path("project_details").path("file"));
        o.put("is_edit", d.get("canedit").asText()).putObject("caiwu_info").set("file", files.isArray() ? files : Store.M.createArrayNode());
        return o;
    }

    /** pp.project.settings_pro_list: the projects not yet carried over, grouped by owner in new_list. */
    Object carry(Api.Req r) {
        java.util.Map<String, ObjectNode> g = new java.util.LinkedHashMap<>();
        for (ObjectNode p : api.list(r, r.row.coll)) {
            if (p.path("carry_down").asText().equals("1")) continue;
            ObjectNode e = g.computeIfAbsent(p.path("userid").asText(), k -> obj().put("id", k).put("realname", p.path("realname").asText()).put("count", 0));
            e.withArray("list").add(api.typed(r, r.row.coll, p));
            e.put("count", e.get("count").asInt() + 1);
        }
        ObjectNode o = obj();
        o.putArray("new_list").addAll(g.values());
        o.putArray("list");
        return o;
    }

    static java.time.LocalDate date(String s) {
        try { return !s.matches("\\d+") ? java.time.LocalDate.parse(s.substring(0, 10)) : java.time.Instant.ofEpochSecond(Long.parseLong(s)).atZone(java.time.ZoneId.systemDefault()).toLocalDate(); }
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
    /** A contact hit of the search: one person (the contacts of one name), with each record's client and the phones. */
    ObjectNode person(ObjectNode o, List<ObjectNode> contacts) {
        ObjectNode hit = o.deepCopy();
        ArrayNode clients = hit.putArray("client_all"), phones = hit.putArray("phone_arr");
        for (ObjectNode c : contacts) {
            if (!c.path("name").asText().equals(o.path("name").asText())) continue;
            ObjectNode client = store.get("client", c.path("client_id").asText(""));
            clients.add(obj().put("contact_id", c.get("id").asText()).put("client_id", c.path("client_id").asText(""))
                    .put("client_name", client == null ? "" : client.path("name").asText()).put("position_name", c.path("position_name").asText(""))
                    .put("dep", c.path("dep").asText("")));
            if (!c.path("phone").asText("").isEmpty()) phones.add(c.path("phone").asText());
        }
        return hit.put("client_count", clients.size());
    }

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

    /** Adds (0) or marks deleted (1) the membership rows of users in a group or topic; its user_num counts the members left. */
    void members(Api.Req r, String group, String[] users, int delete) {
        for (String u : users) {
            if (u.isBlank()) continue;
            ObjectNode row = null;
            for (ObjectNode o : store.all("groupuser")) if (o.path("groupid").asText().equals(group) && o.path("userid").asText().equals(u.trim())) row = o;
            if (row == null) row = insert(r, "groupuser", obj().put("groupid", group).put("userid", u.trim()));
            row.put("userid", u.trim()).put("is_delete", delete).put("updatetime", System.currentTimeMillis() / 1000);
            store.put("groupuser", row);
        }
        for (String c : new String[]{"group", "subgroup"}) {
            ObjectNode g = store.get(c, group);
            if (g != null) store.put(c, g.put("user_num", store.all("groupuser").stream().filter(o -> o.path("groupid").asText().equals(group) && o.path("is_delete").asInt() == 0).count()));
        }
    }

    /** A topic is stored under its parent's groupid; the app keys it by its own id, with type 1 and the parent in parentid. */
    static ObjectNode topic(ObjectNode t) {
        return t.put("parentid", t.path("groupid").asText()).put("groupid", t.get("id").asText()).put("type", 1)
                .put("group_name", t.path("group_name").asText(t.path("title").asText()));
    }

    /** tcp.im.sync: groups, topics, memberships and users changed since updatetime; updateTime is the next one. */
    Object imsync(Api.Req r) {
        long since = (long) r.p.path("updatetime").asDouble(0), now = System.currentTimeMillis() / 1000;
        ObjectNode o = obj();
        String[][] lists = {{"groupList", "group"}, {"subGroupList", "subgroup"}, {"groupUserList", "groupuser"}};
        for (String[] l : lists) {
            ArrayNode a = o.putArray(l[0]);
            for (ObjectNode g : store.all(l[1])) if (g.path("updatetime").asLong(now) >= since) {
                ObjectNode row = g.deepCopy().put("is_delete", g.path("is_delete").asInt(0));
                if (l[1].equals("subgroup")) topic(row);
                ObjectNode c = store.get("consult", g.path("consult_id").asText());
                if (l[1].equals("subgroup") && g.path("is_consult").asInt() == 1 && c != null)  // a consultation topic: its session, as the chat reads it
                    row.putObject("consult_info").put("consult_id", c.get("id").asText()).put("real_begintime", c.path("begintimes").asText())
                            .put("real_endtime", String.valueOf(c.path("begintimes").asLong() + 60 * c.path("consult_minute").asLong(0))).put("consult_status", consultStatus(c)).put("teacher_sso_userid", c.path("teacher_id").asText());
                a.add(row);
            }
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
        ArrayNode other = u.putArray("other_company");
        for (ObjectNode o : store.all("company"))
            if (Api.corps(user).contains(o.get("id").asText()) && !o.get("id").asText().equals(u.path("corpid").asText())) other.addObject().put("id", o.get("id").asText()).put("name", o.path("name").asText());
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
        for (String part : new String[]{"normal", "more"}) for (JsonNode f : t.path(part))
            if (f.path("ext").isObject() && !f.path("ext").has("showKey")) ((ObjectNode) f.get("ext")).put("showKey", f.path("ext").path("postKey").asText(f.path("filedName").asText()));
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
        JsonNode seeded = api.conf.path("custom_fields").path(r.s("form_key"));  // a voucher form's own fields
        if (!seeded.isArray()) seeded = api.conf.path("custom_fields").path(r.row.opt("key", r.row.coll));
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
        if (k.isEmpty() || !rec.has(k)) return;
        List<String> vs = new java.util.ArrayList<>();
        rec.get(k).forEach(v -> vs.add(v.asText()));
        f.set("field_value", rec.get(k).isArray() ? Store.M.valueToTree(String.join(",", vs)) : rec.get(k));  // a multiple choice's list as the comma-joined text
    }

    /** The project situation (or buying process) questions (the seeded situation, procedure records) with the project's answers (its more, by key, saved by save_pro_spbe):
     *  with their options and value (show_pro_situation), or as the answers chosen (the detail's situation_logic). */
    ArrayNode situation(ObjectNode p, boolean options, String questions) {
        JsonNode more = Api.decode(p == null ? Store.M.missingNode() : p.path("more"));
        ArrayNode a = Store.M.createArrayNode();
        for (ObjectNode q : store.all(questions)) {
            String v = more.path(q.path("key").asText()).asText("");
            if (options) { a.add(q.deepCopy().put("value", v)); continue; }
            ObjectNode e = a.addObject().put("key", q.path("key").asText()).put("title", q.path("title").asText()).put("index", v);
            for (JsonNode o : q.path("list")) if (o.path("index").asText().equals(v)) e.put("name", o.path("name").asText()).put("shortname", o.path("shortname").asText());
        }
        return a;
    }

    /** A project's funnel stages (the funnel_stage records by stage_order; the current one is named by the project's stage, else the first):
     *  funnel_stage_task answers them with the current stage's settings, tasks and actions (the project's progress and note on each, the days
     *  since it entered the stage), funnel_not_judge_next_stage moves the project on to the next, update_client_action/update_sales_action keep
     *  the project's new progress on an action with the last one and the note (stage_note, listed by update_note). */
    Object stage(Api.Req r) {
        ObjectNode p = store.get("project", r.s("project_id", "id"));
        if (p == null) throw new Api.Fail(0, "No such project", "");
        List<ObjectNode> st = store.all("funnel_stage");
        st.sort(java.util.Comparator.comparingInt(s -> s.path("stage_order").asInt()));
        int at = 0;
        for (int i = 0; i < st.size(); i++) if (st.get(i).path("name").asText().equals(p.path("stage").asText())) at = i;
        if (r.action.startsWith("update_")) {
            insert(r, "stage_note", obj().put("pro_id", p.get("id").asText()).put("action_id", r.s("action_id")).put("update_note", r.s("note"))
                    .put("process", r.s("process")).put("last_process", stageNote(p, r.s("action_id")).path("process").asText("0")));
            return "";
        }
        if (r.action.equals("funnel_not_judge_next_stage")) {
            if (at + 1 >= st.size()) throw new Api.Fail(0, "The project is at its last stage", "");
            p.put("stage", st.get(at + 1).path("name").asText()).put("funnel_stage_id", st.get(at + 1).get("id").asText()).put("stage_time", Store.now());
            store.put("project", p);
            return "";
        }
        ObjectNode o = obj(), cur = st.get(at).deepCopy();
        o.putObject("header").put("id", p.get("id").asText()).put("funnel_stage_id", cur.get("id").asText());
        o.putObject("auth").put("follow_add", 1).put("go_to_next_stage", at + 1 < st.size() ? 1 : 0);
        o.set("stage_info", cur.put("idle_days", java.time.temporal.ChronoUnit.DAYS.between(date(p.path("stage_time").asText(p.path("addtime").asText())), java.time.LocalDate.now())));
        for (String k : new String[]{"client_action", "sales_action"}) for (JsonNode a : cur.path(k)) {
            ObjectNode n = stageNote(p, a.path("id").asText());
            ((ObjectNode) a).put("funnel_stage_id", cur.get("id").asText()).put("process", n.path("process").asText("0")).put("note", n.path("update_note").asText(""));
        }
        o.putObject("stage_task").put("primary_mission", cur.path("primary_mission").asText(""));
        ArrayNode dots = o.putObject("stage_list").put("actuality", at).putArray("list");
        for (int i = 0; i < st.size(); i++) dots.add(st.get(i).deepCopy().put("is_current", i == at ? "1" : "0").put("process", i < at ? 100 : 0));
        o.putArray("object_standard_actuality");
        return o;
    }

    /** The project's latest progress update on a stage action (empty for none). */
    ObjectNode stageNote(ObjectNode p, String action) {
        ObjectNode last = obj();
        for (ObjectNode n : store.all("stage_note")) if (n.path("pro_id").asText().equals(p.get("id").asText()) && n.path("action_id").asText().equals(action)) last = n;
        return last;
    }

    /** The plan's steps for a key person: win the support of one not backing us, meet the goals of a backer short of them, keep the rest;
     *  each with what it says of the person and the advice of the step (the analysis's three broad axes). */
    static final String[][] STEPS = {{"Win their support", "Not supporting", "Learn what they need from the project and show how we meet it"},
            {"Meet their goals", "Goals unmet", "Tie the offer to their organisation's result and their own win"}, {"Keep them engaged", "Backs us", "Keep them informed and ask for their backing"}};

    /** The project win analysis (pp.logicAnalyse.*), kept as analyse records. do_project_an scores the project from its records: situation, the mean
     *  score of the answers chosen (seeded per option); goal, the share of its key people's organisational result and personal win that are "1";
     *  role, the share who support us (support 1); chance, the funnel stage reached. The score is the mean of the first three, the win index
     *  (closerate) of all four; a weak answer or person is a risk. index answers one analysis (logic_id, else the project's latest), logicList the
     *  project's newest first, comparative_analysis two side by side with the plans made between them, historical_trend_map the win index by date,
     *  pro_an_situ/goal/role one part's items. */
    Object logic(Api.Req r) {
        String pid = r.s("project_id");
        List<ObjectNode> all = new java.util.ArrayList<>();
        for (ObjectNode a : store.all("analyse")) if (a.path("project_id").asText().equals(pid)) all.add(a);
        ObjectNode last = all.isEmpty() ? null : all.get(all.size() - 1);
        switch (r.action) {
            case "do_project_an": {
                ObjectNode p = store.get("project", pid);
                if (p == null) throw new Api.Fail(0, "No such project", "");
                ArrayNode risks = Store.M.createArrayNode(), situ = Store.M.createArrayNode(), roles = Store.M.createArrayNode();
                int[] n = new int[7];  // situation score sum, questions, goal "1"s, people, supporters, stage reached, stages
                ArrayNode[] moves = new ArrayNode[3];  // the key people by plan step (STEPS)
                for (JsonNode q : situation(p, true, "situation")) {
                    int sc = 0;
                    String name = "Unanswered";
                    for (JsonNode o : q.path("list")) if (o.path("index").asText().equals(q.path("value").asText())) { sc = o.path("score").asInt(); name = o.path("name").asText(); }
                    n[0] += sc; n[1]++;
                    situ.addObject().put("key", "situation").put("name", q.path("title").asText()).put("value", name).put("score", sc);
                    if (sc < 50) risks.addObject().put("title", q.path("title").asText()).put("total", "1").putArray("arr_val").add(name);
                }
                for (ObjectNode pe : store.all("people")) if (pe.path("project_id").asText().equals(pid)) {
                    int goal = (pe.path("orgresult").asText().equals("1") ? 1 : 0) + (pe.path("personalwin").asText().equals("1") ? 1 : 0);
                    n[2] += goal;
                    n[3]++;
                    boolean backs = pe.path("support").asText().equals("1");
                    n[4] += backs ? 1 : 0;
                    roles.addObject().put("key", "role").put("name", pe.path("name").asText()).put("value", backs ? "Supports us" : "Not supporting").put("goal", goal).put("backs", backs ? 1 : 0);
                    if (!backs) risks.addObject().put("title", pe.path("name").asText()).put("total", "1").put("roleRadar", 1).putArray("arr_val").add("Not supporting");
                    int step = !backs ? 0 : goal < 2 ? 1 : 2;
                    if (moves[step] == null) moves[step] = Store.M.createArrayNode();
                    moves[step].addObject().put("id", pe.get("id").asText()).put("name", pe.path("name").asText()).put("circle_color", backs ? "#25b673" : "#f15a4a");
                }
                for (ObjectNode st : store.all("funnel_stage")) { n[6]++; if (st.path("name").asText().equals(p.path("stage").asText())) n[5] = st.path("stage_order").asInt(); }
                int[] pc = {n[1] == 0 ? 0 : n[0] / n[1], n[3] == 0 ? 0 : 50 * n[2] / n[3], n[3] == 0 ? 0 : 100 * n[4] / n[3], n[6] == 0 ? 0 : 100 * n[5] / n[6]};
                long score = Math.round((pc[0] + pc[1] + pc[2]) / 3.0), win = Math.round((pc[0] + pc[1] + pc[2] + pc[3]) / 4.0);
                ObjectNode a = obj().put("project_id", pid).put("name", p.path("name").asText()).put("stage", p.path("stage").asText())
                        .put("pro_defen", String.valueOf(score)).put("Winindex", String.valueOf(win)).put("closerate", String.valueOf(win)).put("health", String.valueOf(win))
                        .put("risk_warning_count", String.valueOf(risks.size())).put("logic_time_str", Store.now()).put("head", r.user.path("head").asText(""))
                        .put("new_is_pro_an", last == null ? "0" : "1").put("contrast_defen", String.valueOf(score - (last == null ? 0 : last.path("pro_defen").asLong())))
                        .put("contrast_Winindex", String.valueOf(win - (last == null ? 0 : last.path("Winindex").asLong())));
                ObjectNode per = a.putObject("percentage");
                String[][] parts = {{"situation", n[0] / 100 + "/" + n[1]}, {"goal", n[2] + "/" + 2 * n[3]}, {"role", n[4] + "/" + n[3]}, {"chance_class", n[5] + "/" + n[6]}};
                for (int i = 0; i < 4; i++) per.putObject(parts[i][0]).put("title", parts[i][1]).put("percentage", pc[i]);
                per.putObject("health_degree").put("title", win + "%").put("percentage", win);
                a.putObject("risk_warning").put("project_id", pid).put("title", "Risks").set("risk_warning", risks);
                a.set("situ", situ);
                a.set("roles", roles);
                ArrayNode axes = a.putObject("three_broad_axe").put("title", "Three moves").putArray("three_broad_axe");  // the steps that have people
                for (int i = 0; i < 3; i++) if (moves[i] != null) {
                    ObjectNode m = axes.addObject().put("sub", String.valueOf(i + 1)).put("sub_name", STEPS[i][0]).put("sub_shortname", STEPS[i][0])
                            .put("str_val", STEPS[i][2]).put("str_val_people", "Key people");
                    m.putArray("arr_val").add(STEPS[i][2]);
                    m.set("str_people", moves[i]);
                }
                int lower = 0, others = 0;  // exceed: the share of the other projects' latest analyses scoring under this one
                java.util.Map<String, ObjectNode> latest = new java.util.HashMap<>();
                for (ObjectNode o : store.all("analyse")) if (!o.path("project_id").asText().equals(pid)) latest.put(o.path("project_id").asText(), o);
                for (ObjectNode o : latest.values()) { others++; if (o.path("pro_defen").asLong() < score) lower++; }
                a.put("exceed", String.valueOf(others == 0 ? 0 : 100 * lower / others)).put("exceed_name", "of the other analysed projects");
                a = insert(r, "analyse", a);
                a.put("logic_id", a.get("id").asText());
                store.put("analyse", a);
                return a;
            }
            case "project_analyse_report_info": {  // the card a chat sends: the project's latest analysis
                if (last == null) throw new Api.Fail(0, "The project has no analysis yet", "");
                return obj().put("projectName", last.path("name").asText()).put("logicId", last.path("logic_id").asText())
                        .put("projectScore", last.path("pro_defen").asText()).put("projectRisk", last.path("risk_warning_count").asText())
                        .put("projectWinIndex", last.path("Winindex").asText());
            }
            case "logiclist": {
                java.util.Collections.reverse(all);
                return Store.M.createArrayNode().addAll(all);
            }
            case "comparative_analysis": {
                ObjectNode one = store.get("analyse", r.s("logic_id_one")), two = store.get("analyse", r.s("logic_id_two"));
                if (one == null || two == null) throw new Api.Fail(0, "Choose two analyses", "");
                ObjectNode o = obj().put("title_one", one.path("logic_time_str").asText()).put("title_two", two.path("logic_time_str").asText());
                o.set("contrast", api.conf.path("compare_head").path("contrast").deepCopy());
                for (ObjectNode side : new ObjectNode[]{one, two}) {
                    ArrayNode groups = o.putArray(side == one ? "re_one_arr" : "re_two_arr");
                    ArrayNode sc = groups.addObject().put("name", "Score").putArray("data");
                    sc.addObject().put("key", "score").put("name", "Score").put("value", side.path("pro_defen").asText());
                    sc.addObject().put("key", "score").put("name", "Win index").put("value", side.path("Winindex").asText());
                    groups.addObject().put("name", "Situation").set("data", side.path("situ"));
                    groups.addObject().put("name", "Roles").set("data", side.path("roles"));
                }
                long from = Math.min(api.time(one, "analyse"), api.time(two, "analyse")), to = Math.max(api.time(one, "analyse"), api.time(two, "analyse"));
                ArrayNode ev = o.putArray("source_events");
                for (ObjectNode pl : store.all("actionplan")) if (pl.path("project_id").asText().equals(pid) && api.time(pl, "actionplan") >= from && api.time(pl, "actionplan") <= to) ev.add(pl);
                return o;
            }
            case "historical_trend_map": {
                ObjectNode o = obj();
                ArrayNode t = o.putArray("title"), v = o.putArray("win").addObject().put("name", "Win index").putArray("value");
                for (ObjectNode a : all) { t.add(a.path("logic_time_str").asText()); v.add(a.path("Winindex").asText()); }
                return o;
            }
            case "pro_an_situ": case "pro_an_goal": case "pro_an_role": {  // one part of an analysis (logic_id, else the latest): its items on a radar, each as a tip
                ObjectNode a = store.get("analyse", r.s("logic_id"));
                if (a == null || !a.path("project_id").asText().equals(pid)) a = last;
                ObjectNode o = obj();
                boolean situ = r.action.equals("pro_an_situ"), goal = r.action.equals("pro_an_goal");
                o.put("max", situ ? "100" : goal ? "2" : "1");
                ArrayNode d = o.putArray("drawing"), tips = o.putArray("tips");
                for (JsonNode e : a == null ? Store.M.createArrayNode() : a.path(situ ? "situ" : "roles")) {
                    String v = e.path(situ ? "score" : goal ? "goal" : "backs").asText();
                    d.addObject().put("name", e.path("name").asText()).put("value", v);
                    tips.add(e.path("name").asText() + ": " + (goal ? v + " of 2 goals met" : e.path("value").asText()));
                }
                return o;
            }
            case "winindex": {  // an analysis's parts (logic_id, else the latest) against the standard each should reach (conf win_index); the plan names the parts under it
                ObjectNode a = store.get("analyse", r.s("logic_id"));
                if (a == null || !a.path("project_id").asText().equals(pid)) a = last;
                JsonNode std = api.conf.path("win_index");
                ObjectNode o = obj().put("project_id", pid).put("max", "100").put("closerate", a == null ? "0" : a.path("Winindex").asText());
                o.set("sort_name", std.path("sort_name").deepCopy());
                ArrayNode info = o.putArray("indexinfo");
                StringBuilder weak = new StringBuilder();
                for (JsonNode part : std.path("parts")) {
                    int v = a == null ? 0 : a.path("percentage").path(part.path("key").asText()).path("percentage").asInt();
                    info.addObject().put("name", part.path("name").asText()).put("value", v).put("probability", v).put("setval", part.path("setval").asText()).set("sort", std.path("sort").deepCopy());
                    if (v < part.path("setval").asInt()) weak.append(weak.length() == 0 ? "Raise: " : ", ").append(part.path("name").asText());
                }
                return o.put("plan", weak.length() == 0 ? "Every part meets its standard" : weak.toString());
            }
            case "roleradar": {  // the project's key people on a radar (a person's risk opens it): each one's goals met plus 1 if they back us
                ObjectNode o = obj().put("project_id", pid).put("logic_id", last == null ? "" : last.get("id").asText());
                ArrayNode axes = o.putArray("roleEutcRadarParams");
                int max = 0;
                for (ObjectNode pe : store.all("people")) if (pe.path("project_id").asText().equals(pid)) {
                    int v = (pe.path("orgresult").asText().equals("1") ? 1 : 0) + (pe.path("personalwin").asText().equals("1") ? 1 : 0) + (pe.path("support").asText().equals("1") ? 1 : 0);
                    max = Math.max(max, v);
                    axes.addObject().put("name", pe.path("name").asText()).put("value", String.valueOf(v));
                }
                o.putArray("roleRadarParams").addObject().put("name", "Key people").put("value", String.valueOf(axes.size()));
                return o.put("max1", String.valueOf(max)).put("max2", String.valueOf(axes.size()));
            }
            case "get_plansuggestion": {  // the project's people in steps (win the support of those not backing us, then meet the goals of backers short of them, then keep the rest), each a point sized by goals met
                ObjectNode o = obj();
                ArrayNode people = o.putArray("people"), all2 = o.putArray("allarray");
                ArrayNode[] groups = new ArrayNode[3];
                float[] mm = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
                for (ObjectNode pe : store.all("people")) if (pe.path("project_id").asText().equals(pid)) {
                    int goal = (pe.path("orgresult").asText().equals("1") ? 1 : 0) + (pe.path("personalwin").asText().equals("1") ? 1 : 0);
                    boolean backs = pe.path("support").asText().equals("1");
                    int step = !backs ? 0 : goal < 2 ? 1 : 2;
                    float[] v = {pe.path("support").asInt(0), pe.path("engagement").asInt(0), goal};
                    for (int i = 0; i < 3; i++) { mm[2 * i] = Math.min(mm[2 * i], v[i]); mm[2 * i + 1] = Math.max(mm[2 * i + 1], v[i]); }
                    ObjectNode b = obj().put("id", pe.get("id").asText()).put("people_id", pe.get("id").asText()).put("name", pe.path("name").asText())
                            .put("plan_title", STEPS[step][0]).put("circle_color", backs ? "#25b673" : "#f15a4a").put("hierarchy", pe.path("level").asInt(0))
                            .put("circle_support", v[0]).put("circle_engagement", v[1]).put("circle_size", v[2]);
                    if (!pe.path("parentid").asText("").isEmpty()) b.put("parentid", pe.path("parentid").asText());
                    people.add(b);
                    if (groups[step] == null) groups[step] = Store.M.createArrayNode();
                    groups[step].add(b.deepCopy());
                }
                for (int i = 0; i < 3; i++) if (groups[i] != null) all2.addObject().put("name", STEPS[i][0]).set("value", groups[i]);
                if (people.size() > 0) o.putObject("parameter").put("support_min", mm[0]).put("support_max", mm[1]).put("engagement_min", mm[2]).put("engagement_max", mm[3])
                        .put("circle_size_min", mm[4]).put("circle_size_max", mm[5]).put("circle_color_min", mm[4]).put("circle_color_max", mm[5]);
                return o;
            }
            default: {  // index
                ObjectNode a = store.get("analyse", r.s("logic_id"));
                if (a == null || !a.path("project_id").asText().equals(pid)) a = last;
                if (a == null) return obj();
                return a.deepCopy().put("is_newest_proAn", a == last ? 1 : 0).put("realname", a.path("realname").asText());
            }
        }
    }

    /** Visits: a saved one takes the names of its project, client and type, its project's amount ("0" for none) and its date as text
     *  (visit_time keeps the seconds); getVisitBase answers the contacts and colleagues as lists, the detail and the list rows as names, the detail with the owner's rights;
     *  these answers carry the expert's and the resource type's names (the type row) and the expert's end time as text (end_date). */
    Object visit(Api.Req r) {
        if (r.action.equals("updatevisitready")) {  // one preparation section (catalog) of the visit
            ObjectNode v = api.find(r, true);
            v.with("ready").putObject(r.s("catalog")).put("content", r.s("content")).put("des", r.s("des"));
            store.put("visit", v);
            return "";
        }
        if (r.action.endsWith("rolesituation")) return roles(r, api.find(r, true));
        if (r.action.equals("getrellist")) {  // a record's visits (match=), split as getVisitList counts them: open, done (is_finish 1), late (2)
            ObjectNode o = Store.M.createObjectNode();
            ArrayNode zb = o.putArray("zblist"), wc = o.putArray("wclist"), tc = o.putArray("tclist");
            for (ObjectNode v : api.list(r, "visit")) { String f = v.path("is_finish").asText(""); (f.equals("1") ? wc : f.equals("2") ? tc : zb).add(api.typed(r, "visit", people(v.deepCopy(), false))); }
            return o.put("zb", zb.size()).put("wc", wc.size()).put("tc", tc.size());
        }
        if (r.action.equals("getvisitlist")) return api.shape(r, api.list(r, "visit").stream().map(v -> people(v.deepCopy(), false)).collect(java.util.stream.Collectors.toList()));
        if (!r.action.startsWith("get") && !r.action.equals("lookvisitready")) {
            ObjectNode v = api.update(r, true);
            ObjectNode p = store.get("project", v.path("prjid").asText(v.path("project_id").asText("")));
            if (p != null) v.put("project_id", p.get("id").asText()).put("project_name", p.path("name").asText())
                    .put("client_id", p.path("client_id").asText("")).put("client_name", api.typed(r, "project", p).path("client_name").asText(""));
            v.put("amount_str", p == null ? "0" : p.path("amount").asText("0"));
            for (JsonNode type : api.conf.path("action_type")) if (type.path("id").asText().equals(v.path("actiontype").asText())) v.put("actiontypename", type.path("name").asText());
            long t = v.path("visit_date").asLong(v.path("visit_time").asLong());
            v.put("visit_time", t).put("visit_date", java.time.Instant.ofEpochSecond(t).atZone(java.time.ZoneId.systemDefault())
                    .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            v.put("status", v.path("is_finish").asInt(0));
            store.put("visit", v);
            return api.out(r, v);
        }
        ObjectNode v = api.typed(r, "visit", people(api.find(r, true).deepCopy(), r.action.equals("getvisitbase")));
        long end = v.path("resource_end_time").asLong(-1);  // the expert's end time (-1: none) as the form shows it
        if (end > 0) v.put("end_date", java.time.Instant.ofEpochSecond(end).atZone(java.time.ZoneId.systemDefault()).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        if (r.action.equals("getvisitbase")) return v.put("visit_date", v.path("visit_time").asText());
        if (r.action.equals("lookvisitready")) return v.setAll(v.with("ready"));
        v.set("readyinfo", v.with("ready"));
        int own = v.path("userid").asText().equals(r.uid()) ? 1 : 0;
        boolean expert = !v.path("resource_user_id").asText("").isEmpty();  // an expert took part: the owner rates them once
        if (!v.has("is_add_user")) v.put("is_add_user", expert ? "1" : "0");
        v.put("is_show_pingjia", expert && own == 1 && !v.has("score") ? "1" : "0");
        ObjectNode auth = v.putObject("auth");
        for (String k : new String[]{"edit", "del", "look", "reopen", "yuyue", "sendsum", "sumreport", "readyreport", "complete"}) auth.put(k, own);
        return v;
    }

    /** A visit (a copy) with its contacts (vist_contacts) and colleagues (our_user) as visit_contacts and ouruser: lists (lists) or their names joined by commas. */
    ObjectNode people(ObjectNode v, boolean lists) {
        ArrayNode contacts = Store.M.createArrayNode(), users = Store.M.createArrayNode();
        for (JsonNode id : Api.decode(v.path("vist_contacts"))) {
            ObjectNode c = store.get("contact", id.asText());
            if (c != null) contacts.addObject().put("id", id.asText()).put("name", c.path("name").asText());
        }
        for (JsonNode id : Api.decode(v.path("our_user"))) {
            ObjectNode u = store.get("user", id.asText());
            if (u != null) users.addObject().put("id", id.asText()).put("userid", id.asText()).put("realname", u.path("realname").asText()).put("name", u.path("realname").asText());
        }
        if (lists) {
            v.set("visit_contacts", contacts);
            v.set("ouruser", users);
            return v;
        }
        StringBuilder cn = new StringBuilder(), un = new StringBuilder();
        contacts.forEach(c -> cn.append(cn.length() > 0 ? "," : "").append(c.path("name").asText()));
        users.forEach(u -> un.append(un.length() > 0 ? "," : "").append(u.path("realname").asText()));
        return v.put("visit_contacts", cn.toString()).put("ouruser", un.toString());
    }

    /** A visit's contacts with the role each was given (saveVisitRoleSituation's arr, by contact_id), the option lists of config visit_role. */
    Object roles(Api.Req r, ObjectNode v) {
        JsonNode lists = api.conf.path("visit_role");
        if (r.action.startsWith("save")) {
            for (JsonNode c : Api.decode(r.p.path("arr"))) v.with("roles").set(c.path("contact_id").asText(), c);
            store.put("visit", v);
            return "";
        }
        ObjectNode o = lists.deepCopy();
        ArrayNode info = o.putArray("contact_info");
        for (JsonNode id : Api.decode(v.path("vist_contacts"))) {
            ObjectNode c = store.get("contact", id.asText());
            if (c == null) continue;
            ObjectNode ci = info.addObject().put("contact_id", id.asText()).put("name", c.path("name").asText());
            lists.fieldNames().forEachRemaining(k -> {
                ci.put(k, v.path("roles").path(id.asText()).path(k).asText(""));
                for (JsonNode opt : lists.path(k)) if (opt.path("id").asText().equals(ci.get(k).asText())) ci.put(k + "name", opt.path("name").asText());
            });
        }
        return o;
    }

    /** Coaching: the company's licensed minutes (config consult_license_minute) less the minutes of the booked sessions; a booking is stored with its confirmation text. */
    Object consult(Api.Req r) {
        int total = api.conf.path("consult_license_minute").asInt(), used = 0;
        for (ObjectNode c : store.all("consult")) used += c.path("consult_minute").asInt(0);
        int left = Math.max(total - used, 0);
        switch (r.action) {
            case "whether_consult": return obj().put("time", left).put("re", "No coaching minutes left (" + used + " of " + total + " used)");
            case "booking_tutoring": {
                ObjectNode o = obj();
                o.putObject("assign_consult").put("license_minute", String.valueOf(total)).put("used_minute", String.valueOf(used)).put("left_minute", String.valueOf(left));
                o.putArray("member_list");
                return o;
            }
            case "consult_se": {  // with its chat: the project's group and the session's consultation topic
                ObjectNode c = api.find(r, true).deepCopy(), g = store.get("group", c.path("groupid").asText()), t = store.get("subgroup", c.path("sub_groupid").asText());
                boolean mine = c.path("userid").asText().equals(r.uid());
                if (g != null) c.putObject("group_info").put("groupid", g.get("id").asText()).put("group_name", g.path("group_name").asText());
                if (t != null) c.putObject("sub_group_info").put("groupid", t.get("id").asText()).put("group_name", t.path("title").asText());
                return c.put("nowtime", System.currentTimeMillis() / 1000).put("canEdit", mine).put("canCancel", mine).put("teacher_im_userid", c.path("teacher_id").asText()).put("consult_status", consultStatus(c));
            }
            default: {
                ObjectNode c = api.update(r, true);
                ObjectNode p = store.get("project", c.path("project_id").asText());
                ObjectNode teacher = store.get("user", c.path("teacher_id").asText());
                java.time.ZonedDateTime at = java.time.Instant.ofEpochSecond(c.path("begintimes").asLong()).atZone(java.time.ZoneId.systemDefault());
                c.put("project_name", p == null ? "" : p.path("name").asText()).put("teacher_realname", teacher == null ? "" : teacher.path("realname").asText())
                        .put("real_begintime", c.path("begintimes").asText()).put("begintime", c.path("begintimes").asLong()).put("consult_time_text", c.path("consult_minute").asText())
                        .put("teacher_sso_id", c.path("teacher_id").asText()).put("create_sso_id", c.path("userid").asText()).put("date", at.toLocalDate().toString()).put("md", at.format(java.time.format.DateTimeFormatter.ofPattern("MM-dd")))
                        .put("hi", at.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"))).put("consult_status_name", "booked");
                if (c.path("sub_groupid").asText("").isEmpty()) {  // its chat: a consultation topic in the project's group (made with the project's first session), the booker and the coach in both
                    String[] who = {r.uid(), c.path("teacher_id").asText()};
                    ObjectNode g = null;
                    for (ObjectNode o : store.all("group")) if (o.path("project_id").asText().equals(c.path("project_id").asText()) && o.path("is_delete").asInt() == 0) g = o;
                    if (g == null) g = insert(r, "group", obj().put("group_name", c.path("project_name").asText()).put("project_id", c.path("project_id").asText()).put("owner_id", r.uid())
                            .put("is_delete", 0).put("type", 0).put("updatetime", System.currentTimeMillis() / 1000).put("user_num", 2));
                    ObjectNode t = insert(r, "subgroup", obj().put("groupid", g.get("id").asText()).put("title", "Coaching: " + c.path("project_name").asText()).put("owner_id", r.uid())
                            .put("is_consult", 1).put("consult_id", c.get("id").asText()));
                    members(r, g.get("id").asText(), who, 0);
                    members(r, t.get("id").asText(), who, 0);
                    c.put("groupid", g.get("id").asText()).put("sub_groupid", t.get("id").asText());
                }
                store.put("consult", c);
                return obj().put("id", c.get("id").asText()).put("content", "Booked with " + c.path("teacher_realname").asText() + " for " + c.path("project_name").asText() + " on " + c.path("date").asText());
            }
        }
    }

    /** A session's state as its chat and detail read it: 6 ended (its topic finished), 5 running (from its start), 1 booked. */
    String consultStatus(ObjectNode c) {
        ObjectNode t = store.get("subgroup", c.path("sub_groupid").asText());
        return t != null && t.path("is_finish").asInt() == 1 ? "6" : c.path("begintimes").asLong() <= System.currentTimeMillis() / 1000 ? "5" : "1";
    }

    /** pp.appresource.resourcelist: the tab's requests (module: mine, awaiting review, reviewed), with the three tabs' counts in the page. */
    Object resources(Api.Req r) {
        if (r.action.equals("get_message_list")) {  // resource messages: one per request, newest first, unread (status 1)
            ArrayNode l = Store.M.createArrayNode();
            for (ObjectNode o : api.list(r, "resource"))
                l.addObject().put("id", o.get("id").asText()).put("resourceid", o.get("id").asText()).put("inputtime", o.path("addtime").asText())
                        .put("text", o.path("realname").asText() + " applied for a resource: " + o.path("note").asText()).put("status", "1").put("status_text", "unread")
                        .put("apply_text", o.path("status_name").asText("awaiting review")).put("begin", o.path("start_time").asText()).put("end", o.path("end_time").asText());
            ObjectNode o = obj().put("total", "1").put("p", Math.max(api.page(r), 1));
            o.set("list", api.page(r) > 1 ? Store.M.createArrayNode() : l);
            return o;
        }
        if (r.action.equals("getnewdetail")) {  // a request with the actions its state allows: review while open, rating once approved
            ObjectNode d = api.find(r, true).deepCopy();
            int st = d.path("audit_status").asInt(0);
            d.put("status_str", st == 2 ? "approved" : st == 3 ? "rejected" : "awaiting review");
            ArrayNode btn = d.putArray("btn");
            if (st != 2 && st != 3) btn.addObject().put("key", "auditBtnAgree").put("name", "Approve");
            if (st != 2 && st != 3) btn.addObject().put("key", "auditBtnOppose").put("name", "Reject");
            if (st == 2) btn.addObject().put("key", "eva").put("name", "Rate");
            if (d.path("userid").asText().equals(r.uid())) btn.addObject().put("key", "delete").put("name", "Delete");
            return d;
        }
        List<ObjectNode> mine = new java.util.ArrayList<>(), open = new java.util.ArrayList<>(), done = new java.util.ArrayList<>();
        for (ObjectNode o : api.list(r, "resource")) {
            o = request(r, o);
            int st = o.path("audit_status").asInt(0);
            if (o.path("userid").asText().equals(r.uid())) mine.add(o);
            (st == 2 || st == 3 ? done : open).add(o);
        }
        String m = r.s("module");
        List<ObjectNode> l = m.contains("uncheck") ? open : m.contains("checked") ? done : mine;
        ObjectNode o = obj();
        o.set("data", api.page(r) > 1 ? Store.M.createArrayNode() : Store.M.valueToTree(l));
        o.putObject("page").put("page_num", api.page(r)).put("p_count", 1).put("list_all_count", String.valueOf(l.size()))
                .put("mycreatetotal", String.valueOf(mine.size())).put("myunchecktotal", String.valueOf(open.size())).put("mychecktotal", String.valueOf(done.size()));
        return o;
    }

    /** A resource request (a copy) with what its row shows: the kind of its relation (pleasechoose's name), the project and client (the visit's or schedule's),
     *  the client's trade, the expert's name and the times as text. */
    ObjectNode request(Api.Req r, ObjectNode o) {
        ObjectNode d = api.typed(r, "resource", o), v = store.get("visit", o.path("visit_id").asText()), s = store.get("schedule", o.path("schedule_id").asText());
        for (ObjectNode k : store.all("pleasechoose")) if (!o.path(k.path("key").asText().replace("project", "pro") + "_id").asText("").isEmpty()) d.put("relation", k.path("name").asText());
        ObjectNode p = store.get("project", Api.first(o, "pro_id").isEmpty() ? Api.first(v != null ? v : s != null ? s : o, "project_id", "pro_id") : Api.first(o, "pro_id"));
        ObjectNode c = store.get("client", Api.first(o, "client_id").isEmpty() ? Api.first(p != null ? p : v != null ? v : s != null ? s : o, "client_id") : Api.first(o, "client_id"));
        ObjectNode e = store.get("user", o.path("expert_id").asText());
        return d.put("pro_name", p == null ? "" : p.path("name").asText()).put("name", c == null ? "" : c.path("client_name").asText())
                .put("trade_name", c == null ? "" : c.path("trade_name").asText()).put("expert_name", e == null ? "" : e.path("realname").asText());
    }

    /** Visit statistics per colleague (user_ids, dep_ids, start and end dates): visit_statistic the planned and completed visits,
     *  visit_eval the visits as bars and the completed share in percent as a line. */
    Object visitStats(Api.Req r) {
        List<String> users = java.util.Arrays.asList(r.s("user_ids").split(",")), deps = java.util.Arrays.asList(r.s("dep_ids").split(","));
        java.time.LocalDate from = date(r.s("start")), to = date(r.s("end"));
        ObjectNode o = obj();
        ArrayNode x = o.putArray("xAxis"), series = o.putArray("series");
        ArrayNode planned = series.addObject().put("name", "Planned").put("type", "bar").putArray("data");
        ArrayNode done = series.addObject().put("name", r.action.equals("visit_eval") ? "Completed %" : "Completed").put("type", r.action.equals("visit_eval") ? "line" : "bar").putArray("data");
        for (ObjectNode u : store.all("user")) {
            String id = u.get("id").asText();
            if (!r.s("user_ids").isEmpty() && !users.contains(id) || !r.s("dep_ids").isEmpty() && !deps.contains(u.path("dep_id").asText())) continue;
            int n = 0, finished = 0;
            for (ObjectNode v : store.all("visit")) {
                java.time.LocalDate day = java.time.Instant.ofEpochSecond(v.path("visit_time").asLong()).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
                if (!v.path("userid").asText().equals(id) || from != null && day.isBefore(from) || to != null && day.isAfter(to)) continue;
                n++;
                if (v.path("is_finish").asInt() == 1) finished++;
            }
            x.add(u.path("realname").asText());
            planned.add(n);
            done.add(r.action.equals("visit_eval") ? (n == 0 ? 0 : finished * 100 / n) : finished);
        }
        return o;
    }

    /** Whether a record's time (text yyyy-MM-dd..., or unix seconds) falls in the period: today, week, month, year; anything else is all. */
    static boolean inPeriod(String time, String period) {
        java.time.LocalDate day = time.matches("\\d{9,11}") ? java.time.Instant.ofEpochSecond(Long.parseLong(time)).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
                : date(time.length() >= 10 ? time.substring(0, 10) : time), now = java.time.LocalDate.now();
        if (day == null) return period.isEmpty() || period.equals("all");
        switch (period) {
            case "today": return day.equals(now);
            case "week": return day.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR) == now.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR) && day.getYear() == now.getYear();
            case "month": return day.getMonth() == now.getMonth() && day.getYear() == now.getYear();
            case "quarter": return (day.getMonthValue() - 1) / 3 == (now.getMonthValue() - 1) / 3 && day.getYear() == now.getYear();
            case "year": return day.getYear() == now.getYear();
            default: return true;
        }
    }

    /** pp.followup.ranking_new: colleagues (of dep_id / filter_dep_id / filter_member_id) by their follow-ups in the period (time_filter) of the type (class_id), most first. */
    Object ranking(Api.Req r) {
        List<ObjectNode> rows = new java.util.ArrayList<>();
        for (ObjectNode u : store.all("user")) {
            String id = u.get("id").asText(), dep = r.s("filter_dep_id", "dep_id"), member = r.s("filter_member_id"), type = r.s("class_id");  // "0": all
            if (!member.isEmpty() && !member.equals("0") && !member.equals(id) || !dep.isEmpty() && !dep.equals("0") && !dep.equals(u.path("dep_id").asText())) continue;
            int n = 0;
            for (ObjectNode f : store.all("followup"))
                if (f.path("userid").asText().equals(id) && inPeriod(f.path("addtime").asText(), r.s("time_filter"))
                        && (type.isEmpty() || type.equals("0") || java.util.Arrays.asList(f.path("classification").asText().split(",")).contains(type))) n++;
            rows.add(obj().put("id", id).put("name", u.path("realname").asText()).put("type", "user").put("count", n));
        }
        rows.sort((a, b) -> b.get("count").asInt() - a.get("count").asInt());
        return Store.M.valueToTree(rows);
    }

    /** A follow-up (a copy) with its note (sent Base64-encoded) as text, its types (classification's ids) and its comments. */
    ObjectNode comments(ObjectNode f) {
        f.put("activity_note", new String(java.util.Base64.getMimeDecoder().decode(f.path("encode_note").asText()), java.nio.charset.StandardCharsets.UTF_8));
        ArrayNode types = f.putArray("class_list");
        for (String id : f.path("classification").asText("").split(",")) if (store.get("followclass", id) != null) types.addObject().put("id", id).put("name", store.get("followclass", id).path("name").asText());
        List<String> reminded = new java.util.ArrayList<>(), contacts = new java.util.ArrayList<>();  // the names of the members reminded and of the contacts, joined from their ids
        for (String id : f.path("remind_user").asText("").split(",")) if (store.get("user", id) != null) reminded.add(store.get("user", id).path("realname").asText());
        for (JsonNode e : Api.decode(f.path("contacts"))) if (store.get("contact", Api.first(e, "id", "contact_id")) != null) contacts.add(store.get("contact", Api.first(e, "id", "contact_id")).path("name").asText());
        f.put("remind_user_name", String.join(",", reminded)).put("contactnames", String.join(",", contacts));
        ArrayNode c = f.putArray("comments");
        for (ObjectNode m : store.all("fcomment")) if (m.path("fo_id").asText().equals(f.get("id").asText()))
            c.add(m.deepCopy().put("create_realname", m.path("realname").asText()));
        return f;
    }

    /** A record's follow-ups (with their comments and rights) and new_message_total, the unread comments on them to the user; the *_my_follow_message lists give those comments (the
     *  follow-ups of the record id names, of any with none) as the follow-up message rows, and mark them read. */
    Object followMessages(Api.Req r) {
        boolean list = !r.action.contains("message");
        String key = r.action.contains("client") ? "client_id" : r.action.contains("contact") ? "contact_id" : "pro_id";
        List<ObjectNode> rows = new java.util.ArrayList<>();
        for (ObjectNode m : store.all("message")) {
            ObjectNode f = store.get("followup", m.path("rel_id").asText());
            if (!m.path("type").asText().equals("comment") || !m.path("to_userid").asText().equals(r.uid()) || f == null
                    || !r.s("id").isEmpty() && !f.path(key).asText().equals(r.s("id")) || list && !m.path("status").asText().equals("0")) continue;
            if (!list) store.put("message", m.put("status", "2").put("status_name", "read"));
            rows.add(m.deepCopy().put("fo_id", f.get("id").asText()).put("addtime", m.path("inputtime").asLong()).put("encode_note", f.path("encode_note").asText())
                    .put("encode_content", java.util.Base64.getEncoder().encodeToString(m.path("content").asText().getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        }
        if (!list) return rows;
        List<ObjectNode> l = new java.util.ArrayList<>();
        for (ObjectNode f : api.list(r, "followup")) {  // with their comments, deletable and editable by their author or an admin
            String may = api.holds(r, f, "owner|root") ? "1" : "0";
            l.add(comments(f.deepCopy()).put("followup_del", may).put("followup_save", may));
        }
        ObjectNode o = (ObjectNode) api.shape(r, l);
        return o.put("new_message_total", String.valueOf(rows.size()));
    }

    /** pp.module.get_list modules with handler=: comments (followups), missing (remedy_card, Work.missing), requests (the remedy requests as rows, Work.request), pool (the clue pool's rows), activity (fo_client_list), each colleague's visits and follow-ups in the period (time_filter) with their clients. */
    Object module(Api.Req r, String handler) {
        if (handler.equals("missing")) return api.shape(r, work.missing(r));
        if (handler.equals("requests")) {
            List<ObjectNode> l = api.list(r, api.collOf(r));
            String m = r.s("module");  // awaiting my review: another's, the approvers being the admins; reviewed: those I approved or rejected
            if (m.startsWith("unaudited")) l.removeIf(o -> !api.holds(r, o, "root&!owner"));
            if (m.startsWith("audited")) l.removeIf(o -> {
                for (JsonNode e : store.logs(api.collOf(r), o.get("id").asText())) if (e.path("action").asText().matches("approve|reject") && e.path("userid").asText().equals(r.uid())) return false;
                return true;
            });
            l.replaceAll(work::request);
            return api.shape(r, l);
        }
        if (handler.equals("pool")) {  // the pool's clues with their returns (how many, the last one's time) and the author of their latest follow-up
            List<ObjectNode> l = api.list(r, "clue");
            l.replaceAll(c -> {
                ObjectNode o = c.deepCopy().put("return_times", "0").put("last_man", "");
                for (JsonNode e : store.logs("clue", c.get("id").asText()))
                    if (e.path("action").asText().equals("return_gonghai")) o.put("return_times", String.valueOf(o.path("return_times").asInt() + 1)).put("return_time", e.path("addtime").asText());
                for (ObjectNode f : store.all("followup")) if (f.path("clue_id").asText().equals(c.get("id").asText())) o.put("last_man", work.name(f.path("userid").asText()));
                return o;
            });
            return api.shape(r, l);
        }
        if (handler.equals("comments")) {
            List<ObjectNode> l = api.list(r, "followup");
            l.replaceAll(f -> { String may = api.holds(r, f, "owner|root") ? "1" : "0"; return comments(f.deepCopy()).put("followup_del", may).put("followup_save", may); });  // deletable and editable by their author or an admin
            return api.shape(r, l);
        }
        String period = "";
        List<String> deps = new java.util.ArrayList<>();  // the departments picked in the filter (dep_id), with those under them
        for (JsonNode f : Api.decode(r.p.path("filter"))) {
            if (f.path("filter_key").asText().equals("time_filter")) period = f.path("filter_value").asText();
            JsonNode v = Api.decode(f.path("filter_value"));
            if (f.path("filter_key").asText().equals("dep_id")) for (JsonNode d : v.isArray() ? v : Store.M.createArrayNode().add(v)) deps.add(d.asText());
        }
        ArrayNode list = Store.M.createArrayNode();
        for (ObjectNode u : store.all("user")) {
            String id = u.get("id").asText();
            if (!deps.isEmpty() && deps.stream().noneMatch(d -> under(u.path("dep_id").asText(), d))) continue;
            ObjectNode row = list.addObject().put("userid", id).put("real_name", u.path("realname").asText()).put("dep_name", u.path("dep_name").asText());
            for (String[] kind : new String[][]{{"visit", "follow_visit"}, {"followup", "follow_phone"}}) {
                List<String> ids = new java.util.ArrayList<>();
                java.util.Set<String> clients = new java.util.HashSet<>();
                for (ObjectNode o : store.all(kind[0]))
                    if (o.path("userid").asText().equals(id) && inPeriod(o.path("addtime").asText(), period)) {
                        ids.add(o.get("id").asText());
                        if (!o.path("client_id").asText("").isEmpty()) clients.add(o.path("client_id").asText());
                    }
                row.put(kind[1] + "_count", String.valueOf(ids.size())).put(kind[1] + "_client_count", String.valueOf(clients.size())).put(kind[1] + "_ids", String.join(",", ids));
            }
        }
        ObjectNode o = obj(), d = o.putObject("data");
        d.set("list", api.page(r) > 1 ? Store.M.createArrayNode() : list);
        d.put("pageNum", api.page(r)).put("pageCount", 1).put("dataCount", String.valueOf(list.size())).put("total", list.size()).put("first_time", String.valueOf(System.currentTimeMillis() / 1000));
        o.putObject("count");
        return o;
    }

    /** The weekly drill-down and analysis charts: for the department asked (skip_value; all for none) its sub-departments and members,
     *  each with the figures of the week of query_time (and the week before, with the ids) and of its year, and for the four weeks up to it (the year to each week's end
     *  for this_year and annual keys) the key's figure (key_value: clients, follow-ups, visits, else projects). */
    private ObjectNode weeklyChart(Api.Req r) {
        long q = Api.seconds(r.s("query_time"));
        java.time.ZoneId z = java.time.ZoneId.systemDefault();
        java.time.LocalDate d = q < 0 ? java.time.LocalDate.now() : java.time.Instant.ofEpochSecond(q).atZone(z).toLocalDate();
        long week = d.minusDays(d.getDayOfWeek().getValue() - 1).atStartOfDay(z).toEpochSecond(), year = d.withDayOfYear(1).atStartOfDay(z).toEpochSecond();
        String dep = r.s("skip_value"), key = r.s("key_value");
        String coll = key.contains("client") ? "client" : key.contains("follow") ? "followup" : key.contains("visit") ? "visit" : "project";
        boolean toDate = key.startsWith("this_year") || key.startsWith("annual");
        ObjectNode o = obj();
        ArrayNode list = o.putArray("list");
        String[] colors = {"#4aceb7", "#4c84e3", "#edcf6f", "#9347cd", "#5fcd47"};
        for (ObjectNode g : store.all("department"))
            if (dep.isEmpty() ? g.path("parent_id").asText("0").equals("0") : g.path("parent_id").asText().equals(dep)) list.add(obj().put("type", "dep").put("id", g.get("id").asText()).put("name", g.path("dep_name").asText()));
        for (ObjectNode u : store.all("user"))
            if (!dep.isEmpty() && u.path("dep_id").asText().equals(dep)) list.add(obj().put("type", "member").put("id", u.get("id").asText()).put("name", u.path("realname").asText()).put("head", u.path("head").asText("")));
        for (int i = 0; i < list.size(); i++) {
            ObjectNode row = (ObjectNode) list.get(i);
            java.util.function.Predicate<ObjectNode> mine = rec -> row.get("type").asText().equals("member") ? row.get("id").asText().equals(rec.path("userid").asText()) : under(rec.path("dep_id").asText(), row.get("id").asText());
            row.put("color_str", colors[i % colors.length]);
            long lastYear = d.withDayOfYear(1).minusYears(1).atStartOfDay(z).toEpochSecond(), month = d.withDayOfMonth(1).atStartOfDay(z).toEpochSecond();
            double yearAmount = 0;  // this year's project amount, unrounded, for the annual rate
            for (String[] f : new String[][]{{"this_week", "" + week, "" + (week + 7 * 86400)}, {"last_week", "" + (week - 7 * 86400), "" + week},
                    {"this_year", "" + year, "" + (week + 7 * 86400)}, {"last_year", "" + lastYear, "" + year}}) {  // figures, their texts and the projects' ids
                long from = Long.parseLong(f[1]), to = Long.parseLong(f[2]);
                double[] p = figures("project", mine, from, to, "addtime");
                if (f[0].equals("this_year")) yearAmount = p[1];
                row.put(f[0] + "_project_count", (int) p[0]).put(f[0] + "_project_amount", (int) p[1]).put(f[0] + "_project_down_payment", (int) p[2])
                        .put(f[0] + "_project_count_str", "" + (int) p[0]).put(f[0] + "_project_amount_str", "" + (int) p[1])
                        .put(f[0] + "_project_down_payment_str", "" + (int) p[2]).put(f[0] + "_project_id_str", String.join(",", ids("project", mine, from, to, "addtime")));
            }
            ObjectNode t = store.get(row.get("type").asText().equals("member") ? "target" : "deptarget", row.get("id").asText());
            double plan = t == null ? 0 : t.path("planamount").asDouble(0);
            double monthPlan = t == null ? 0 : t.path(d.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH) + "_planamount").asDouble(0);
            int monthRate = monthPlan > 0 ? (int) Math.round(figures("project", mine, month, week + 7 * 86400, "addtime")[1] * 100 / monthPlan) : 0;
            row.put("annual_completion_rate", plan > 0 ? (int) Math.round(yearAmount * 100 / plan) : 0)  // amounts and targets in 10,000s
                    .put("is_planamount", plan > 0 ? "1" : "0").put("this_month_target", (int) monthPlan).put("this_month_target_str", "" + (int) monthPlan)
                    .put("this_month_completion_rate", monthRate).put("this_month_completion_rate_str", monthRate + "%")
                    .put("client_total", "" + (int) figures("client", mine, 0, Long.MAX_VALUE, "addtime")[0])
                    .put("all_project_count", "" + (int) figures("project", mine, 0, Long.MAX_VALUE, "addtime")[0]);
            row.put("annual_completion_rate_str", row.get("annual_completion_rate").asInt() + "%");
            for (int back = 0; back < 2; back++) {  // this week's and last week's figures (this week's with the ids that open them)
                long a = week - back * 7 * 86400L, b = a + 7 * 86400;
                String pre = back == 0 ? "this_week_" : "last_week_";
                for (String[] k : new String[][]{{"add_project", "project", "addtime"}, {"update_project", "project", "update_time"}, {"project_promotion", "project", "update_time"},
                        {"project_win_rate", "project", "update_time"}, {"add_followup", "followup", "addtime"}, {"client_newly", "client", "addtime"}}) {
                    List<String> ids = ids(k[1], rec -> mine.test(rec) && (!k[0].equals("project_promotion") || !rec.path("stage").asText("").isEmpty())
                            && (!k[0].equals("project_win_rate") || rec.path("is_finish").asText("").equals("1")), a, b, k[2]);
                    String name = k[1].equals("client") ? (back == 0 ? "" : "lastweek_") + k[0] : pre + k[0] + "_count";
                    row.put(name, "" + ids.size());
                    if (back == 0) row.put(k[1].equals("client") ? "client_newly_ids" : pre + k[0] + "_ids", String.join(",", ids));
                }
            }
            ArrayNode chart = row.putArray("analyze_line_chart");
            for (int w = 3; w >= 0; w--) {
                long from = week - w * 7 * 86400L;
                double[] p = figures(coll, mine, toDate ? year : from, from + 7 * 86400, "addtime");
                chart.addObject().put("week_num", java.time.Instant.ofEpochSecond(from).atZone(z).toLocalDate().toString().substring(5))
                        .put("count", String.valueOf((int) p[0])).put("amount", String.valueOf((int) p[1])).put("down_payment", String.valueOf((int) p[2]));
            }
        }
        return o;
    }

    /** PP.ReportChart.getReportChart: the contract amounts (field qianyue_*) or payments received (other fields) summed by the dimension
     *  (month: the record's month, dep: its department, else the record's field of that name); one shape serves the pie (name, count)
     *  and the bar and line charts (columns: name and the series). */
    private ObjectNode reportChart(Api.Req r) {
        boolean signed = r.s("field").isEmpty() || r.s("field").startsWith("qianyue");
        String coll = signed ? "contract" : "payment", amount = signed ? "contractamount" : "paymentmoney", caption = signed ? "合同金额" : "回款金额";
        java.util.Map<String, java.math.BigDecimal> sums = new java.util.TreeMap<>();
        for (ObjectNode rec : store.all(coll)) {
            String dim = r.s("dimension"), key;
            if (dim.equals("dep")) { ObjectNode d = store.get("department", rec.path("dep_id").asText("")); key = d == null ? "" : d.path("dep_name").asText(); }
            else if (dim.isEmpty() || dim.equals("month")) { long t = api.time(rec, coll); key = t < 0 ? "" : java.time.Instant.ofEpochSecond(t).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString().substring(0, 7); }
            else key = rec.path(dim).asText("");
            sums.merge(key, Business.num(rec.path(amount).asText()), java.math.BigDecimal::add);
        }
        ObjectNode o = obj();
        o.putArray("columns").add("name").add(caption);
        ArrayNode rows = o.putArray("rows");
        sums.forEach((k, v) -> rows.addObject().put("name", k).put("count", v.toPlainString()).put(caption, v.toPlainString()));
        return o;
    }

    /** pp.projectStatistics.bottleneck_analysis: the projects of the period picked by stage (in the order first met); for each later stage
     *  its count against the stage before (ratio) and its lost projects by loss reason (risk_number, with their ids). No stages, no stage list. */
    private ObjectNode bottleneck(Api.Req r) {
        ObjectNode o = obj();
        for (String k : new String[]{"week", "month", "quarter", "year"}) o.set("this_" + k, fill(Store.M.valueToTree("$now:" + k), r));
        java.util.Map<String, List<ObjectNode>> by = new java.util.LinkedHashMap<>();
        for (ObjectNode p : store.all("project")) if (api.holds(r, p, "@picked")) by.computeIfAbsent(Api.first(p, "stagename", "stage_name", "stage"), k -> new java.util.ArrayList<>()).add(p);
        if (by.isEmpty()) return o;
        ArrayNode stages = o.putArray("re_stage_arr"), disposes = o.putArray("dispose_arr");
        int prev = -1;
        for (java.util.Map.Entry<String, List<ObjectNode>> e : by.entrySet()) {
            int n = e.getValue().size();
            stages.addObject().put("name", e.getKey()).put("count", n);
            if (prev > 0) {
                java.util.Map<String, List<String>> lost = new java.util.LinkedHashMap<>();
                for (ObjectNode p : e.getValue()) if (p.path("close_status").asText().equals("2")) lost.computeIfAbsent(p.path("loss_reason").asText(""), k -> new java.util.ArrayList<>()).add(p.get("id").asText());
                ArrayNode risks = disposes.addObject().put("ratio", Math.round(n * 100f / prev)).put("under", 0).put("risk_number_name", "丢单原因").putArray("risk_number");
                lost.forEach((k, ids) -> risks.addObject().put("name", k).put("count", ids.size()).put("pro", String.join(",", ids)));
            }
            prev = n;
        }
        return o;
    }

    /** pp.index.completion_rate_more_member: each colleague's project amount added this year against the yearly target set for them
     *  (in 10,000s), best rate first; on top the user's target, rate, rank and what is left to reach it. */
    private ObjectNode completion(Api.Req r) {
        long year = java.time.LocalDate.now().withDayOfYear(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        ObjectNode o = obj(), top = o.putObject("top");
        List<ObjectNode> rows = new java.util.ArrayList<>();
        for (ObjectNode u : store.all("user")) {
            String id = u.get("id").asText();
            ObjectNode t = store.get("target", id);
            double plan = t == null ? 0 : t.path("planamount").asDouble(0), done = figures("project", rec -> id.equals(rec.path("userid").asText()), year, Long.MAX_VALUE, "addtime")[1];
            int rate = plan > 0 ? (int) Math.round(done * 100 / plan) : 0;
            rows.add(obj().put("type", "member").put("userid", id).put("realname", u.path("realname").asText()).put("head", u.path("head").asText(""))
                    .put("ismanager", u.path("is_manager").asText("0")).put("departmentid", u.path("dep_id").asText()).put("completion_rates", rate)
                    .put("isthis_dep", u.path("dep_id").asText().equals(r.user.path("dep_id").asText()) ? "1" : "0"));
            if (id.equals(r.uid())) top.put("userid", id).put("planamount", Business.round(plan) + "").put("departmentid", u.path("dep_id").asText()).put("head", u.path("head").asText(""))
                    .put("difference", Business.round(Math.max(0, plan - done)) + "").put("percentage", rate).put("ismanager", u.path("is_manager").asText("0"));
        }
        rows.sort((a, b) -> b.get("completion_rates").asInt() - a.get("completion_rates").asInt());
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).get("userid").asText().equals(r.uid())) top.put("ranking", i + 1);
        o.putArray("member").addAll(rows);
        return o;
    }

    /** The count and the amount and down_payment sums of the records of a collection meeting the test whose time field lies in [from, to). */
    private double[] figures(String coll, java.util.function.Predicate<ObjectNode> test, long from, long to, String field) {
        double[] f = new double[3];
        for (String id : ids(coll, test, from, to, field)) { ObjectNode rec = store.get(coll, id); f[0]++; f[1] += rec.path("amount").asDouble(0); f[2] += rec.path("down_payment").asDouble(0); }
        return f;
    }

    /** The ids of the records of a collection meeting the test whose time field lies in [from, to). */
    private List<String> ids(String coll, java.util.function.Predicate<ObjectNode> test, long from, long to, String field) {
        List<String> l = new java.util.ArrayList<>();
        for (ObjectNode rec : store.all(coll)) {
            long t = Api.seconds(rec.path(field).asText(""));
            if (t < 0) t = api.time(rec, coll);
            if (t >= from && t < to && test.test(rec)) l.add(rec.get("id").asText());
        }
        return l;
    }

    /** Whether department a is department b or lies under it. */
    boolean under(String a, String b) {
        for (int i = 0; i < 20 && !a.isEmpty() && !a.equals("0"); i++) {
            if (a.equals(b)) return true;
            ObjectNode g = store.get("department", a);
            a = g == null ? "" : g.path("parent_id").asText("");
        }
        return false;
    }

    /** pp.projectStatistics.business_statistics: per department the projects added month by month over the period picked (this year
     *  for none), as added (addition) and summed up to each month (accumulation), all or only those still open; the current period numbers. */
    private ObjectNode businessStats(Api.Req r) {
        java.time.ZoneId z = java.time.ZoneId.systemDefault();
        long[] span = api.picked(r);
        java.time.LocalDate now = java.time.LocalDate.now(), from = span == null ? now.withDayOfYear(1) : java.time.Instant.ofEpochSecond(span[0]).atZone(z).toLocalDate();
        long end = span == null || span[1] == Long.MAX_VALUE ? now.plusDays(1).atStartOfDay(z).toEpochSecond() : span[1];
        ObjectNode o = obj().put("this_week", String.valueOf(now.get(java.time.temporal.WeekFields.ISO.weekOfWeekBasedYear()))).put("this_month", String.valueOf(now.getMonthValue()))
                .put("this_quarter", String.valueOf((now.getMonthValue() + 2) / 3)).put("this_year", String.valueOf(now.getYear()));
        ObjectNode list = o.putObject("list");
        for (String part : new String[]{"all_ongoing_pro", "only_ongoing_pro"}) {
            ObjectNode p = list.putObject(part);
            ArrayNode add = p.putArray("addition"), sum = p.putArray("accumulation");
            List<String> ids = new java.util.ArrayList<>();
            for (ObjectNode d : store.all("department")) {
                ArrayNode a = add.addObject().put("dep_id", d.get("id").asText()).put("name", d.path("dep_name").asText()).putArray("list");
                ArrayNode c = sum.addObject().put("dep_id", d.get("id").asText()).put("name", d.path("dep_name").asText()).putArray("list");
                java.util.function.Predicate<ObjectNode> mine = rec -> d.get("id").asText().equals(rec.path("dep_id").asText()) && (part.startsWith("all") || !rec.path("is_finish").asText("").equals("1"));
                for (java.time.LocalDate m = from.withDayOfMonth(1); m.atStartOfDay(z).toEpochSecond() < end; m = m.plusMonths(1)) {
                    long a0 = Math.max(m.atStartOfDay(z).toEpochSecond(), from.atStartOfDay(z).toEpochSecond()), a1 = Math.min(m.plusMonths(1).atStartOfDay(z).toEpochSecond(), end);
                    double[] f = figures("project", mine, a0, a1, "addtime"), t = figures("project", mine, from.atStartOfDay(z).toEpochSecond(), a1, "addtime");
                    a.addObject().put("name", m.toString().substring(0, 7)).put("count", (int) f[0]).put("amount", f[1]).put("down_payment", f[2]).put("start_time", a0).put("end_time", a1 - 1);
                    c.addObject().put("name", m.toString().substring(0, 7)).put("count", (int) t[0]).put("amount", t[1]).put("down_payment", t[2]).put("start_time", a0).put("end_time", a1 - 1);
                }
                for (ObjectNode rec : store.all("project")) { long t = api.time(rec, "project"); if (t >= from.atStartOfDay(z).toEpochSecond() && t < end && mine.test(rec)) ids.add(rec.get("id").asText()); }
            }
            p.put("list", String.join(",", ids));
        }
        return o;
    }
}
