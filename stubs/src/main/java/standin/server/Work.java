// Stand-in for the app's API server (it can't be had here): schedules, tasks, reports, attendance and voucher answers that the generic verbs can't shape (details with the user's action flags, invitations, messages).
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Work {
    private final Api api;
    private final Store store;

    Work(Api api) { this.api = api; this.store = api.store; }

    static String flag(boolean b) { return b ? "1" : "0"; }

    Object handle(Api.Req r) {
        switch (r.action) {
            case "schedule_add_or_save": invite(r, api.update(r, true)); return "";
            case "schedule_particulars": return schedule(r);
            case "schedule_achieve_or_reopen": {
                ObjectNode s = api.find(r, true);
                String done = flag(!"1".equals(s.path("is_achieve").asText()));
                s.put("is_achieve", done).put("is_finish", done);
                store.put("schedule", s);
                store.log("schedule", s.get("id").asText(), done.equals("1") ? "achieve" : "reopen", "", r.user);
                return "";
            }
            case "schedule_consent_or_refusal": {
                ObjectNode m = store.get("schedule_member", r.s("schedule_member_id"));
                if (m == null) throw new Api.Fail(0, "No such invitation", "");
                m.put("status", r.s("status")).put("reasons_refusal", r.s("reasons_refusal")).put("save_time", Store.now());
                store.put("schedule_member", m);
                ObjectNode o = Extras.obj();
                for (ObjectNode msg : messages(r, "schedule")) if (m.get("id").asText().equals(msg.path("schedule_member_id").asText())) {
                    msg.put("status", m.get("status").asText());
                    store.put("message", msg);
                    o.set("list", msg);
                }
                return o;
            }
            case "schedule_refusal_list": {
                List<ObjectNode> l = new ArrayList<>();
                for (ObjectNode m : store.all("schedule_member"))
                    if (m.path("userid").asText().equals(r.uid()) && m.path("status").asText().equals("3") && store.get("schedule", m.path("schedule_id").asText()) != null)
                        l.add(store.get("schedule", m.path("schedule_id").asText()));
                return api.shape(r, l);
            }
            case "schedule_log_list": return api.shape(r, messages(r, "schedule"));
            case "schedule_dep_member": {  // the schedule filter's choices: the members of the user's department, then the department; the whole organisation under more
                ObjectNode org = (ObjectNode) api.extras.org(r), o = Extras.obj();
                ArrayNode groups = o.putArray("dep_member");
                String dep = r.user.path("dep_id").asText();
                for (JsonNode u : org.path("member_list")) if (u.path("dep_id").asText().equals(dep)) groups.addObject().put("id", u.path("id").asText()).put("key", "member").put("name", u.path("realname").asText());
                for (JsonNode d : org.path("dep_list")) if (d.path("id").asText().equals(dep)) groups.addObject().put("id", dep).put("key", "dep").put("name", d.path("name").asText());
                o.set("list", types());
                o.putObject("more").setAll(org);
                return o;
            }
            case "schedule_dep_member_list": return ((ObjectNode) api.extras.org(r)).set("list", types());
            case "add_or_save_task": {
                String had = api.find(r, false) == null ? "" : api.find(r, false).path("task_userid").asText();
                ObjectNode t = api.update(r, true);
                String to = t.path("task_userid").asText("");
                if (!to.isEmpty() && !to.equals(r.uid()) && !to.equals(had))
                    message(r, "task", to, Extras.obj().put("task_id", t.get("id").asText()).put("title", t.path("title").asText())
                            .put("value", name(r.uid()) + " 指派给你任务：" + t.path("title").asText()).put("task_userid", to).put("task_add_userid", r.uid())
                            .put("end_time_str", date(t.path("end_time").asText())).put("send_or_receive", "receive").put("task_view", "0").put("task_view_name", "未读"));
                return api.out(r, t);
            }
            case "task_log_list": return api.shape(r, messages(r, "task"));
            case "updatetasklog": {
                for (ObjectNode m : messages(r, "task"))
                    if (m.path("task_id").asText().equals(r.s("taskid"))) store.put("message", m.put("task_view", "1").put("task_view_name", "已读").put("is_read", "1"));
                return "";
            }
            case "add_summery": {
                ObjectNode rep = api.create(r);
                store.put("summary", rep.put("reviewers", notice(r, "summary", "summary", rep, name(r.uid()) + " 提交了" + rep.path("date").asText() + "的汇报")));  // those it is submitted to
                return api.out(r, rep);
            }
            case "getsummerymessage": return api.shape(r, messages(r, "summary"));
            case "message_list": return api.shape(r, messages(r, "clock"));
            case "announce_list": {  // the company's announcements (published on the web console) reach each user as a message
                for (ObjectNode a : store.all("announce")) {
                    if (messages(r, "announce").stream().noneMatch(m -> m.path("rel_id").asText().equals(a.get("id").asText())))
                        message(r, "announce", r.uid(), ((ObjectNode) a.deepCopy().without("id")).put("rel_id", a.get("id").asText()).put("status", "1").put("status_text", "未读"));
                }
                return api.shape(r, messages(r, "announce"));
            }
            case "updatemessage": {
                ObjectNode m = store.get("message", r.s("messageid"));
                if (m == null && store.get("clue", r.s("messageid").split("-")[0]) != null && r.s("messageid").contains("-")) {  // a clue message (Extras cluemessages)
                    store.put("clueread", Extras.obj().put("id", r.s("messageid")));
                    return "";
                }
                if (m == null) return "";  // no such message (a detail opened from its list sends messageid "null"): nothing to mark read
                m.put("is_read", "1");
                if (!m.path("kind").asText().equals("schedule")) m.put("status", "2").put("status_text", "已读");
                store.put("message", m);
                return "";
            }
            case "leave_list": case "out_list": {
                List<ObjectNode> l = api.list(r, r.row.coll);
                l.replaceAll(this::request);
                return api.shape(r, l);
            }
            case "leave_add": case "out_add": {
                ObjectNode rec = api.create(r);
                if (rec.path("is_audit").asText().equals("1")) {
                    store.put(r.row.coll, rec.put("audit_status", "1"));
                    api.extras.auditTask(r, rec, r.row.coll.equals("leave") ? "clock_leave" : "clock_out");
                }
                return api.out(r, rec);
            }
            case "card_add": {
                String day = Store.now().substring(0, 10);
                boolean on = true;
                for (ObjectNode c : store.all("card")) on &= !(c.path("userid").asText().equals(r.uid()) && c.path("addtime").asText().startsWith(day));
                ObjectNode c = api.create(r);
                store.put("card", c.put("work_type", on ? "onWork1" : "offWork1"));
                return "";
            }
            case "card_view": {  // pp.clock.card_view: today's punches of the user, the day's first as on-work and a later one as off-work
                String day = Store.now().substring(0, 10);
                ObjectNode o = Extras.obj().put("is_work_day", java.time.LocalDate.now().getDayOfWeek().getValue() < 6 ? "1" : "0");
                for (String[] w : new String[][]{{"onWork1", "on_work"}, {"offWork1", "off_work"}}) {
                    ObjectNode p = null;
                    for (ObjectNode c : store.all("card"))
                        if (c.path("userid").asText().equals(r.uid()) && c.path("addtime").asText().startsWith(day) && c.path("work_type").asText().equals(w[0])) p = c;
                    boolean site = p != null && p.path("is_site").asText().equals("1");
                    o.putObject(w[1]).put("is_clock", p == null ? "0" : "1").put("clock_time", p == null ? "" : p.path("addtime").asText().substring(11, 16))
                            .put("clock_status", p == null ? "0" : site ? "1" : "2").put("msg", p == null ? "未打卡" : site ? "正常" : "外勤");
                }
                return o;
            }
            case "card_list": {
                List<ObjectNode> rows = new ArrayList<>();
                for (ObjectNode c : store.all("card")) if (c.path("userid").asText().equals(r.uid())) rows.add(punch(c));
                Collections.reverse(rows);
                return api.shape(r, rows);
            }
            case "audit_detail": {
                ObjectNode c = api.find(r, true);
                boolean own = c.path("userid").asText().equals(r.uid());
                String st = c.path("audit_status").asText("");
                ObjectNode a = Extras.obj().put("id", c.get("id").asText()).put("clock_id", c.get("id").asText()).put("latitude", c.path("latitude").asText())
                        .put("longitude", c.path("longitude").asText()).put("site", c.path("site_str").asText()).put("siteStr", c.path("site_str").asText())
                        .put("audit_status", st).put("inputtime", c.path("addtime").asText()).put("input_date_str", c.path("update_time").asText())
                        .put("work_type", c.path("work_type").asText()).put("audit_text", c.path("audit_text").asText()).put("audit_date_str", c.path("addtime").asText())
                        .put("create_realname", name(c.path("userid").asText())).put("re_submit", own && (st.equals("0") || st.equals("3")) ? "1" : "0");
                ObjectNode o = Extras.obj().put("is_create_user", own ? 1 : 0).put("project_node_type", "");
                o.set("clock_audit", a);
                flow(o, r, "card", c.get("id").asText(), st, own);
                if (own && st.equals("1")) o.putArray("approval_btn").addObject().put("key", "recall").put("name", "撤回");
                o.putArray("clock_list").addObject().put("key", c.path("work_type").asText()).put("id", c.get("id").asText()).put("clockId", c.get("id").asText())
                        .put("site", c.path("site_str").asText()).put("site_str", c.path("site_str").asText()).put("inputtime", c.path("addtime").asText())
                        .put("input_date_str", c.path("addtime").asText()).put("longitude", c.path("longitude").asDouble()).put("latitude", c.path("latitude").asDouble());
                return o;
            }
            case "task_detail": return task(r);
            case "summery_detail": return summary(r);
            case "leave_detail": return audited(r, "clock_leave");
            case "out_detail": return audited(r, "clock_out");
            case "week_next_task": return week(r);
            case "note_add_save": {
                ObjectNode rec = store.get(r.s("type"), r.s("type_id"));
                if (rec == null) throw new Api.Fail(0, "No such item", "");
                store.put(r.s("type"), rec.put("week_note", r.s("note")));
                return "";
            }
            case "verify_task_id": {
                ObjectNode t = store.get("task", r.s("task_id"));
                if (t == null) throw new Api.Fail(0, "No such task", "");
                return Extras.obj().put("type", "task").put("type_id", t.get("id").asText());
            }
            case "task_particulars": {
                ObjectNode t = Api.clean(api.find(r, true));
                boolean own = t.path("create_userid").asText().equals(r.uid());
                return t.put("task_id", t.get("id").asText()).put("content", t.path("more").asText()).put("add_userid", t.path("create_userid").asText())
                        .put("task_name", name(t.path("task_userid").asText())).put("save_task", flag(own)).put("del_task", flag(own))
                        .put("transform_task", flag(!"1".equals(t.path("is_finish").asText())));
            }
            case "detail": case "load_edit_data": {  // pp.custom_voucher: the form's fields with the voucher's values, its files, what its owner may do, its approval tasks and history (as pro_check_detail's)
                ObjectNode v = api.find(r, true), o = Extras.obj().put("form_key", v.path("form_key").asText());
                boolean own = v.path("userid").asText().equals(r.uid());
                String st = v.path("audit_status").asText("0");
                o.set("detail", (JsonNode) api.extras.fields(r));
                o.set("data", o.get("detail").deepCopy());
                o.set("files", v.path("files").isArray() ? v.get("files") : Store.M.createArrayNode());
                o.putObject("audit").put("canedit", own && !st.equals("1") && !st.equals("2")).put("canapply", own && (st.equals("0") || st.equals("3")))
                        .put("canrecall", own && st.equals("1")).put("candel", own && !st.equals("1")).set("audit_list", api.part(r, v, "audits"));
                ((ObjectNode) o.get("audit")).set("history", api.extras.history(r.row.coll, v.get("id").asText()));
                return o;
            }
            case "statistical_weekly": return statistics(r);
            case "suggest": {  // pp.weeklyAi.suggest: advice from the week (start_time..end_time, ms) of the member or department asked: projects added and their amount, tasks due
                long from = Long.parseLong("0" + r.s("start_time")) / 1000, to = Long.parseLong("0" + r.s("end_time")) / 1000;
                List<String> who = new ArrayList<>();
                for (ObjectNode u : store.all("user")) if (r.s("type").equals("dep") ? u.path("dep_id").asText().equals(r.s("dep_id")) : u.get("id").asText().equals(r.s("suggest_userid").isEmpty() ? r.uid() : r.s("suggest_userid"))) who.add(u.get("id").asText());
                int projects = 0, tasks = 0;
                double amount = 0;
                for (ObjectNode p : store.all("project")) {
                    long t = seconds(p.path("addtime").asText(""));
                    if (t >= from && t <= to && who.contains(p.path("create_userid").asText(p.path("userid").asText()))) { projects++; amount += p.path("amount").asDouble(0); }
                }
                for (ObjectNode t : store.all("task")) if (seconds(t.path("end_time").asText("")) >= from && seconds(t.path("end_time").asText("")) <= to && who.contains(t.path("task_userid").asText())) tasks++;
                return projects + " projects added this week, worth " + amount + "; " + tasks + " tasks due. "
                        + (projects == 0 ? "Add the opportunities you are working on as projects." : tasks == 0 ? "Plan the next steps of the new projects as tasks." : "Keep the pace.");
            }
            case "performance_review": {
                long from = weekStart(r), to = from + 7 * 86400;
                String who = who(r);
                List<String> ids = new ArrayList<>();
                double amount = 0;
                for (ObjectNode p : store.all("project")) {
                    long t = seconds(p.path("addtime").asText(""));
                    if (t >= from && t < to && who.equals(p.path("create_userid").asText(p.path("userid").asText()))) { ids.add(p.get("id").asText()); amount += p.path("amount").asDouble(0); }
                }
                ObjectNode t = store.get("target", who);  // the member's yearly target in 10,000s, as the rate editor saves it
                double target = t == null ? 0 : t.path("planamount").asDouble(0);
                ObjectNode o = Extras.obj().put("begin_time", from).put("end_time", to - 1).put("query_time", from)
                        .put("is_manager", r.user.path("is_manager").asText("0")).put("skip_type", "member").put("skip_value", who);
                ArrayNode list = o.putArray("list");
                list.addObject().put("name", "目标金额").put("value", String.valueOf(target)).put("key_value", "plan_amount").put("value_ids", "").put("is_planamount", "0");
                list.addObject().put("name", "新增项目金额").put("value", String.valueOf(amount)).put("key_value", "add_project_amount").put("value_ids", String.join(",", ids)).put("is_planamount", "1");
                list.addObject().put("name", "完成率").put("value", target > 0 ? Math.round(amount * 100 / target) + "%" : "0%").put("key_value", "rate").put("value_ids", String.join(",", ids)).put("is_planamount", "1");
                return o;
            }
            default: return "";
        }
    }

    /** The Monday 00:00 (epoch seconds) of the week holding the request's query_time, which_weeks (0 this, 1 next) weeks on. */
    static long weekStart(Api.Req r) {
        long q = r.s("query_time").isEmpty() ? System.currentTimeMillis() / 1000 : Long.parseLong(r.s("query_time"));
        java.time.LocalDate d = java.time.Instant.ofEpochSecond(q).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        d = d.minusDays(d.getDayOfWeek().getValue() - 1).plusWeeks(r.s("which_weeks").equals("1") ? 1 : 0);
        return d.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    /** A record's time in epoch seconds: digits as they are, "yyyy-MM-dd HH:mm:ss" as a local time, else -1. */
    static long seconds(String s) {
        if (s.matches("\\d{9,11}")) return Long.parseLong(s);
        try { return java.time.LocalDateTime.parse(s.replace(' ', 'T')).atZone(java.time.ZoneId.systemDefault()).toEpochSecond(); }
        catch (RuntimeException e) { return -1; }
    }

    /** The member a weekly view is about: the one asked for, else the user. */
    static String who(Api.Req r) { return r.s("inquire_member_id").isEmpty() ? r.uid() : r.s("inquire_member_id"); }

    /** pp.weekly.week_next_task: the member's tasks due, schedules starting and visits planned in the week, grouped by kind. */
    Object week(Api.Req r) {
        long from = weekStart(r), to = from + 7 * 86400;
        String who = who(r);
        ObjectNode o = Extras.obj().put("begin_time", from).put("end_time", to - 1).put("query_time", from).put("is_manager", r.user.path("is_manager").asText("0"));
        ArrayNode groups = o.putArray("list");
        String[][] kinds = {{"task", "任务", "end_time", "task_userid"}, {"schedule", "日程", "begin_time", "userid"}, {"visit", "拜访", "visit_date", "userid"}};
        for (String[] k : kinds) {
            ArrayNode items = Store.M.createArrayNode();
            int done = 0;
            for (ObjectNode rec : store.all(k[0])) {
                long t = seconds(rec.path(k[2]).asText(""));
                if (t < from || t >= to || !who.equals(rec.path(k[3]).asText())) continue;
                boolean finished = "1".equals(rec.path("is_finish").asText());
                if (finished) done++;
                items.addObject().put("type", k[0]).put("type_id", rec.get("id").asText()).put("type_name", k[1])
                        .put("title", rec.path("title").asText(rec.path("name").asText())).put("realname", name(rec.path(k[3]).asText()))
                        .put("status_name", finished ? "Done" : "Open").put("status_color", finished ? "#49bf86" : "#1E88E5")
                        .put("end_time_str", date(String.valueOf(t))).put("note", rec.path("week_note").asText("")).put("save_note", "1");
            }
            ObjectNode g = groups.addObject().put("type_id", k[0]).put("type_name", k[1])
                    .put("percentage_complete", items.size() == 0 ? "0%" : done * 100 / items.size() + "%");
            g.set("list", items);
        }
        return o;
    }

    /** pp.weekly.statistical_weekly: what the member (or the department asked, inquire_dep_id) added in the week, each figure with the ids that open its list. */
    Object statistics(Api.Req r) {
        long from = weekStart(r), to = from + 7 * 86400;
        String who = who(r), dep = r.s("inquire_dep_id");
        ObjectNode o = Extras.obj().put("begin_time", String.valueOf(from)).put("end_time", String.valueOf(to - 1)).put("query_time", String.valueOf(from))
                .put("is_manager", r.user.path("is_manager").asText("0")).put("skip_type", dep.isEmpty() ? "member" : "dep").put("skip_value", dep.isEmpty() ? who : dep);
        ArrayNode list = o.putArray("list");
        String[][] figures = {{"add_client", "新增客户", "client"}, {"add_project", "新增项目", "project"}, {"add_followup", "新增跟进", "followup"}, {"add_visit", "新增拜访", "visit"},
                {"transform_client_count", "线索转化客户", "client", "clue_id"}};  // a fourth part: the field the record must carry
        for (String[] f : figures) {
            List<String> ids = new ArrayList<>();
            for (ObjectNode rec : store.all(f[2])) {
                if (f.length > 3 && rec.path(f[3]).asText("").isEmpty()) continue;
                long t = seconds(rec.path("addtime").asText(""));
                if (t >= from && t < to && (dep.isEmpty() ? who.equals(rec.path("create_userid").asText(rec.path("userid").asText())) : api.extras.under(rec.path("dep_id").asText(), dep))) ids.add(rec.get("id").asText());
            }
            list.addObject().put("name", f[1]).put("value", String.valueOf(ids.size())).put("key_value", f[0]).put("value_ids", String.join(",", ids)).put("small_character", "");
        }
        return o;
    }

    /** A punch as a row of the attendance history: in range or field work, and what its button does (0 none, 2 explain, 1 under review, 3 approved, 4 rejected). */
    ObjectNode punch(ObjectNode c) {
        boolean site = c.path("is_site").asText().equals("1");
        String st = c.path("audit_status").asText("");
        int button = site ? 0 : st.equals("1") ? 1 : st.equals("2") ? 3 : st.equals("3") ? 4 : 2;
        String t = c.path("addtime").asText();
        return Extras.obj().put("id", c.get("id").asText()).put("work_type", c.path("work_type").asText()).put("type", 0)
                .put("date_str", t.substring(0, Math.min(16, t.length())) + (c.path("work_type").asText().equals("onWork1") ? " 上班" : " 下班"))
                .put("year", t.substring(0, 4)).put("month", t.substring(5, 7)).put("day", t.substring(8, 10))
                .put(c.path("work_type").asText().equals("onWork1") ? "on_work_1" : "off_work_1", t.substring(11, 16))
                .put("status_str", site ? "正常" : "外勤：" + c.path("site_str").asText()).put("is_normal", site ? "1" : "0").put("status", st)
                .put("button_status", String.valueOf(button)).put("button_status_str", new String[]{"", "审核中", "申请外勤", "已通过", "已驳回"}[button]);
    }

    /** pp.module.get_list remedy_card: the user's past days with a punch missing (a day with only one of its two punches), newest first; a remedy can be asked once a period. */
    List<ObjectNode> missing(Api.Req r) {
        java.util.TreeMap<String, List<ObjectNode>> days = new java.util.TreeMap<>(Collections.reverseOrder());
        String today = Store.now().substring(0, 10);
        for (ObjectNode c : store.all("card"))
            if (c.path("userid").asText().equals(r.uid()) && c.path("addtime").asText().compareTo(today) < 0)
                days.computeIfAbsent(c.path("addtime").asText().substring(0, 10), d -> new ArrayList<>()).add(c);
        List<ObjectNode> rows = new ArrayList<>();
        days.forEach((day, punches) -> {
            for (String[] p : new String[][]{{"onWork1", "上班"}, {"offWork1", "下班"}}) {
                if (punches.stream().anyMatch(c -> c.path("work_type").asText().equals(p[0]))) continue;
                boolean asked = store.all("remedy").stream().anyMatch(m -> m.path("userid").asText().equals(r.uid()) && m.path("date").asText().equals(day) && m.path("type_name").asText().equals(p[1]));
                rows.add(Extras.obj().put("id", punches.get(0).get("id").asText()).put("date", day).put("period", p[1]).put("type_name", p[1]).put("userid", r.uid())
                        .put("realname", name(r.uid())).put("dep_name", r.user.path("dep_name").asText()).put("dep_id", r.user.path("dep_id").asText())
                        .put("bn_number", r.user.path("bn_number").asText("")).put("is_leave", "否").put("button_add", asked ? 0 : 1).put("button_anomalous_add", 0)
                        .put("year", day.substring(0, 4)).put("month", day.substring(5, 7)).put("day", day.substring(8)));
            }
        });
        return rows;
    }

    /** A leave, trip or remedy request as a row of its list: its owner and department, its type, its span, whether the owner was on leave that day and its audit state. */
    ObjectNode request(ObjectNode rec) {
        ObjectNode o = rec.deepCopy(), u = store.get("user", rec.path("userid").asText());
        o.put("create_realname", name(rec.path("userid").asText())).put("dep_name", u == null ? "" : u.path("dep_name").asText())
                .put("bn_number", u == null ? "" : u.path("bn_number").asText("")).put("start_end_date", date(rec.path("start_time").asText()) + " ~ " + date(rec.path("end_time").asText()))
                .put("audit_status_str", new String[]{"未提交", "审核中", "已通过", "已驳回"}[Math.max(0, Math.min(3, rec.path("audit_status").asInt(0)))]);
        for (ObjectNode t : store.all("leave_type")) if (t.path("id").asText().equals(rec.path("type").asText())) o.put("type_name", t.path("name").asText());
        java.time.LocalDate day = Extras.date(rec.path("date").asText());
        boolean away = false;
        for (ObjectNode l : store.all("leave")) {
            java.time.LocalDate a = Extras.date(l.path("start_time").asText()), b = Extras.date(l.path("end_time").asText());
            away |= day != null && a != null && b != null && !day.isBefore(a) && !day.isAfter(b)
                    && l.path("userid").asText().equals(rec.path("userid").asText()) && l.path("audit_status").asText().equals("2");
        }
        return o.put("is_leave", away ? "是" : "否");
    }

    /** The messages of one kind sent to the user, newest first. */
    List<ObjectNode> messages(Api.Req r, String kind) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode m : store.all("message")) if (kind.equals(m.path("kind").asText()) && r.uid().equals(m.path("to_userid").asText())) l.add(m);
        Collections.reverse(l);
        return l;
    }

    ObjectNode message(Api.Req r, String kind, String to, ObjectNode fields) {
        fields.put("kind", kind).put("to_userid", to).put("create_time_str", Store.now()).put("is_read", "0");
        ObjectNode m = store.insert("message", fields);
        api.aliases(api.resolve("pp.appmessage.updatemessage"), m);
        store.put("message", m);
        return m;
    }

    /** A message of the kind to each manager of the company but the sender, about the record (type: what the app opens); the ids it went to, comma-separated. */
    String notice(Api.Req r, String kind, String type, ObjectNode rec, String text) {
        java.util.StringJoiner to = new java.util.StringJoiner(",");
        for (ObjectNode u : store.all("user"))
            if (!u.get("id").asText().equals(r.uid()) && (u.path("is_manager").asText().equals("1") || u.path("is_root").asText().equals("1")))
                to.add(message(r, kind, u.get("id").asText(), Extras.obj().put("type", type).put("rel_id", rec.get("id").asText()).put("rel_type", type)
                        .put("title", rec.path("title").asText(rec.path("name").asText(type))).put("text", text).put("status", "1").put("status_text", "未读")
                        .put("inputtime_str", Store.now()).put("realname", name(r.uid())).put("from_realname", name(r.uid()))).path("to_userid").asText());
        return to.toString();
    }

    String name(String uid) {
        ObjectNode u = store.get("user", uid);
        return u == null ? "" : u.path("realname").asText();
    }

    /** Each participant of a saved schedule other than its creator is invited once: a member row with status 1 (pending) and a message. */
    void invite(Api.Req r, ObjectNode s) {
        String sid = s.get("id").asText();
        for (String uid : s.path("participators").asText("").split(",")) {
            uid = uid.trim();
            if (uid.isEmpty() || uid.equals(s.path("userid").asText()) || member(sid, uid) != null) continue;
            ObjectNode m = store.insert("schedule_member", Extras.obj().put("schedule_id", sid).put("userid", uid).put("status", "1"));
            message(r, "schedule", uid, Extras.obj().put("schedule_id", sid).put("schedule_member_id", m.get("id").asText()).put("status", "1")
                    .put("userid", s.path("userid").asText()).put("schedule_userid", s.path("userid").asText()).put("schedule_create_realname", name(s.path("userid").asText()))
                    .put("value", s.path("title").asText()).put("begin_time_str", date(s.path("begin_time").asText())).put("type", "1").put("type_value", "invitation"));
        }
    }

    ObjectNode member(String sid, String uid) {
        for (ObjectNode m : store.all("schedule_member")) if (m.path("schedule_id").asText().equals(sid) && m.path("userid").asText().equals(uid)) return m;
        return null;
    }

    /** The schedule filter's second list: the stored schedule types. */
    ArrayNode types() {
        ArrayNode l = Store.M.createArrayNode();
        for (ObjectNode t : store.all("schedule_type")) l.addObject().put("id", t.get("id").asText()).put("title", t.path("name").asText());
        return l;
    }

    Object schedule(Api.Req r) {
        ObjectNode s = Api.clean(api.find(r, true));
        boolean own = s.path("userid").asText().equals(r.uid());
        s.put("save_status", flag(own)).put("del_status", flag(own)).put("save_achieve_status", flag(own))
                .put("is_achieve", s.path("is_achieve").asText("0")).put("add_realname", name(s.path("userid").asText()))
                .put("participator", s.path("participators").asText(""));
        for (ObjectNode t : store.all("schedule_type")) if (t.path("id").asText().equals(s.path("type_id").asText())) s.put("type", t.path("name").asText());
        ArrayNode names = s.putArray("participator_name");
        for (String uid : s.path("participators").asText("").split(",")) {
            if (uid.isBlank()) continue;
            ObjectNode m = member(s.get("id").asText(), uid.trim());
            names.addObject().put("userid", uid.trim()).put("id", uid.trim()).put("realname", name(uid.trim()))
                    .put("status", m == null ? "2" : m.path("status").asText()).put("reasons_refusal", m == null ? "" : m.path("reasons_refusal").asText());
        }
        ObjectNode mine = member(s.get("id").asText(), r.uid());
        s.put("participant_button_status", flag(mine != null && mine.path("status").asText().equals("1")));
        if (mine != null) s.put("schedule_member_id", mine.get("id").asText());
        return s;
    }

    /** pp.apptask.task_detail: the task, what it relates to (1 project, 2 client, 3 contact, 4 nothing), its log and the actions it offers. */
    Object task(Api.Req r) {
        ObjectNode t = Api.clean(api.find(r, true));
        ObjectNode d = t.deepCopy();
        ObjectNode pro = store.get("project", t.path("pro_id").asText()), client = store.get("client", t.path("client_id").asText()),
                contact = store.get("contact", t.path("contact_ids").asText().split(",")[0]);
        int related = pro != null ? 1 : client != null ? 2 : contact != null ? 3 : 4;
        boolean done = "1".equals(t.path("is_finish").asText());
        // userid and username are the assignee's, as the edit screen reads them back.
        d.put("name", t.path("title").asText()).put("content", t.path("more").asText()).put("endtime", date(t.path("end_time").asText()))
                .put("is_edit", flag(t.path("create_userid").asText().equals(r.uid()))).put("relatedstatus", related).put("userid", t.path("task_userid").asText())
                .put("statusname", done ? "Done" : "In progress").put("username", name(t.path("task_userid").asText()))
                .put("principalname", name(t.path("task_userid").asText())).put("createname", name(t.path("create_userid").asText())).put("clientname", client == null ? "" : client.path("name").asText())
                .put("contact_name", contact == null ? "" : contact.path("name").asText());
        ObjectNode rel = Extras.obj();
        ObjectNode src = pro != null ? pro : client != null ? client : contact;
        if (src != null) rel.setAll(Api.clean(src));
        rel.put("title", src == null ? "" : src.path("name").asText()).put("pro_id", t.path("pro_id").asText(""))
                .put("client_id", t.path("client_id").asText("")).put("clientname", d.path("clientname").asText())
                .put("contact_ids", t.path("contact_ids").asText("")).put("contactname", d.path("contact_name").asText());
        ObjectNode o = Extras.obj();
        o.set("detail", d);
        o.set("related", rel);
        ArrayNode log = o.putArray("log");
        for (JsonNode e : store.logs("task", t.get("id").asText()))
            log.addObject().put("head", "").put("opdate", e.path("addtime").asText()).put("operator", e.path("realname").asText() + " " + e.path("content").asText(e.path("action").asText()));
        ArrayNode more = o.putArray("more_btn");
        if (!done) {
            more.addObject().put("key", "schedule").put("name", "转日程");
            more.addObject().put("key", "visit").put("name", "转拜访");
        }
        return o;
    }

    /** pp.weekly.summery_detail: the report with what the user may do with it (audit_status 1 submitted, 2 approved, 3 rejected, 0 withdrawn);
     *  opened by another than its owner, it is read (view_status 1). Its labels are the type row's. */
    Object summary(Api.Req r) {
        ObjectNode rec = api.find(r, true);
        boolean own = rec.path("userid").asText().equals(r.uid());
        if (!own) store.put("summary", rec.put("view_status", "1"));
        ObjectNode s = api.typed(r, "summary", Api.clean(rec));
        int st = s.path("audit_status").asInt(1);
        s.put("realname", name(s.path("userid").asText())).put("addtime_str", s.path("addtime").asText()).put("update_time_str", s.path("update_time").asText())
                .put("view_status_str", s.path("viewStatusStr").asText("")).put("type_name", s.path("type").asText());
        s.put("can_edit", own && st != 2 ? 1 : 0).put("can_recall", own && st == 1 ? 1 : 0).put("can_submit", own && (st == 0 || st == 3) ? 1 : 0)
                .put("can_apply", !own && st == 1 ? 1 : 0).put("can_reject", !own && st == 1 ? 1 : 0);
        ArrayNode log = s.putArray("log");
        for (JsonNode e : store.logs("summary", s.get("id").asText()))
            log.addObject().put("text", e.path("realname").asText() + " " + e.path("action").asText()).put("reason", e.path("content").asText()).put("addtimeStr", e.path("addtime").asText());
        return s;
    }

    /** Leave and trip details: the request under its key, with the owner's buttons (apply while not submitted, recall while submitted). */
    Object audited(Api.Req r, String key) {
        ObjectNode rec = Api.clean(api.find(r, true));
        boolean own = rec.path("userid").asText().equals(r.uid());
        String st = rec.path("audit_status").asText(rec.path("is_audit").asText("0").equals("1") ? "1" : "0");
        rec.put("audit_status", st).put("start_date", date(rec.path("start_time").asText())).put("end_date", date(rec.path("end_time").asText()))
                .put("create_realname", name(rec.path("userid").asText())).put("input_date", rec.path("addtime").asText()).put("update_date", rec.path("update_time").asText())
                .put("inputtime", rec.path("addtime").asText()).put("updatetime", rec.path("update_time").asText());
        for (ObjectNode t : store.all("leave_type")) if (t.path("id").asText().equals(rec.path("type").asText())) rec.put("type_name", t.path("name").asText());
        if (!rec.path("pic").isArray()) rec.putArray("pic");
        ObjectNode o = Extras.obj();
        o.set(key, rec);
        o.put("is_edit", own && !st.equals("1") && !st.equals("2") ? 1 : 0).put("is_create_user", own ? 1 : 0).put("project_node_type", "");
        flow(o, r, r.row.coll, rec.get("id").asText(), st, own);
        ArrayNode btn = o.putArray("approval_btn");
        if (own && (st.equals("0") || st.equals("3"))) btn.addObject().put("key", "apply").put("name", "提交");
        if (own && st.equals("1")) btn.addObject().put("key", "recall").put("name", "撤回");
        return o;
    }

    /** An audit's one step: the company's managers, the request's log, and a manager's approve and reject while another's request is submitted. */
    void flow(ObjectNode o, Api.Req r, String coll, String id, String st, boolean own) {
        ObjectNode node = o.putArray("project_audit_flow").addObject().put("name", "审批");
        if (!own && st.equals("1") && (r.user.path("is_manager").asText().equals("1") || r.user.path("is_root").asText().equals("1")))
            node.putArray("approvalBtn").add(Extras.obj().put("key", "approve").put("name", "通过")).add(Extras.obj().put("key", "reject").put("name", "驳回"));
        for (ObjectNode u : store.all("user"))
            if (u.path("is_manager").asText().equals("1") || u.path("is_root").asText().equals("1"))
                node.withArray("child").addObject().put("userName", u.path("realname").asText()).put("status", st).put("templateId", "1");
        for (JsonNode e : store.logs(coll, id))
            node.withArray("log").addObject().put("statusname", e.path("action").asText()).put("addTimeStr", e.path("addtime").asText())
                    .put("checkRealname", e.path("realname").asText()).put("content", e.path("content").asText());
    }

    /** Epoch seconds as the app shows a time (yyyy-MM-dd HH:mm); other text as it is. */
    static String date(String s) {
        if (!s.matches("\\d{9,11}")) return s;
        return java.time.Instant.ofEpochSecond(Long.parseLong(s)).atZone(java.time.ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' ');
    }
}
