// Stand-in for the app's API server (it can't be had here): the business-flow answers (home totals, write-offs, payment actions) an activity's detail and the performance charts, computed from the stored records.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

final class Business {
    private final Api api;

    Business(Api api) { this.api = api; }

    Object handle(Api.Req r) {
        switch (r.action) {
            case "businessflow": return flow(r);
            case "get_paymentwriteoff_list": return writeoffs(r);
            case "payment_writeoff": return writeoff(r);
            case "get_payment_data": return payment(r);
            case "getactivity": return activity(r);
            case "get_chart_data": return performance(r);
            case "getinvoicelist": return invoices(r);
            default: return "";
        }
    }

    /** The first day of the period a searchid names (1 this month, 2 this year), "" for all time. */
    static String since(String searchid) {
        LocalDate d = LocalDate.now();
        return searchid.equals("1") ? d.withDayOfMonth(1).toString() : searchid.equals("2") ? d.withDayOfYear(1).toString() : "";
    }

    static BigDecimal sum(List<ObjectNode> recs, String since, String field) {
        BigDecimal s = BigDecimal.ZERO;
        for (ObjectNode o : recs)
            if (o.path("addtime").asText("").compareTo(since) >= 0) try { s = s.add(new BigDecimal(o.path(field).asText("0").trim())); } catch (NumberFormatException ignored) { }
        return s;
    }

    static String text(BigDecimal d) { return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString(); }

    /** PP.AppIndex.BusinessFlow: the totals of the period's contracts, payments, projects and invoices, and the payments not yet written off. */
    Object flow(Api.Req r) {
        String since = since(r.s("searchid"));
        List<ObjectNode> payments = api.store.all("payment");
        BigDecimal contracts = sum(api.store.all("contract"), since, "contractamount"), paid = sum(payments, since, "paymentmoney");
        int count = 0, open = 0;
        for (ObjectNode p : payments) {
            if (p.path("addtime").asText("").compareTo(since) >= 0) count++;
            if (!p.path("witeoff_status").asText("").equals("1")) open++;
        }
        ObjectNode o = Extras.obj();
        o.putObject("allstatistical").put("contract", text(contracts)).put("payment", text(paid))
                .put("project", text(sum(api.store.all("project"), since, "amount"))).put("invoice", text(sum(api.store.all("invoice"), since, "iamount")));
        o.putObject("paymentcount").put("count", String.valueOf(count)).put("total", text(contracts))
                .put("paymentmoney", text(paid)).put("unpaymentmoney", text(contracts.subtract(paid)));
        o.putObject("cancellist").put("count", open);
        o.set("searchlist", api.conf.path("business_periods").deepCopy());
        return o;
    }

    /** The write-off list: type 2 the payments not written off, 3 those written off, with both counts. */
    Object writeoffs(Api.Req r) {
        boolean done = r.s("type").equals("3");
        int yes = 0, no = 0;
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode p : api.list(r, "payment")) {
            boolean off = p.path("witeoff_status").asText("").equals("1");
            if (off) yes++; else no++;
            if (off == done) rows.add(p.deepCopy().put("iamount", p.path("iamount").asInt(0)));
        }
        ObjectNode o = (ObjectNode) api.shape(r, rows);
        return o.put("writeofftotal", String.valueOf(yes)).put("unwriteofftotal", String.valueOf(no));
    }

    /** PP.AppPaymentWriteoff.payment_writeoff: each payment of paymentdata:[{paymentid}] marked written off for its whole amount. */
    Object writeoff(Api.Req r) {
        int n = 0;
        for (JsonNode e : Api.decode(r.p.path("paymentdata"))) {
            ObjectNode p = api.store.get("payment", e.path("paymentid").asText(""));
            if (p == null) continue;
            p.put("witeoff_status", "1").put("writeoff", p.path("paymentmoney").asText("0")).put("writeofftime", Store.now());
            api.store.put("payment", p);
            api.store.log("payment", p.get("id").asText(), "writeoff", "written off", r.user);
            n++;
        }
        if (n == 0) throw new Api.Fail(0, "请选择要核销的回款", "");
        return "";
    }

    /** A payment's detail with the actions its approval state allows (more_button; is_more 0 when there are any). */
    Object payment(Api.Req r) {
        ObjectNode d = (ObjectNode) api.detail(r);
        int st = d.path("audit_status").asInt(0);
        ArrayNode b = Store.M.createArrayNode();
        if (st == 0) b.addObject().put("key", "submitreceivable").put("name", "提交审核");
        if (st == 1) {
            b.addObject().put("key", "receivable").put("name", "回款");
            b.addObject().put("key", "unreceivable").put("name", "驳回");
        }
        d.set("more_button", b);
        d.put("is_more", b.size() > 0 ? 0 : 1).put("paymentid", d.path("id").asText())
                .put("witeoff_status", d.path("witeoff_status").asText("2"));
        return d;
    }

    /** pp.activity.getActivity: the activity with its creator's rights, its shown fields and its partners. */
    Object activity(Api.Req r) {
        ObjectNode d = (ObjectNode) api.detail(r);
        String own = d.path("userid").asText().equals(r.uid()) || r.user.path("is_root").asText().equals("1") ? "1" : "0";
        d.put("save_auth", own).put("del_auth", own).put("add_link", own);
        ArrayNode f = d.putArray("field");
        f.addObject().put("type", "activityaddr").put("name", "活动地址").put("value", d.path("activityaddr").asText("")).put("is_show", 1);
        for (String k : new String[]{"starttime", "endtime"}) {
            String t = d.path(k).asText("");
            LocalDate day = t.matches("\\d+") ? java.time.Instant.ofEpochSecond(Long.parseLong(t)).atZone(java.time.ZoneId.systemDefault()).toLocalDate() : Extras.date(t);
            d.put(k + "_str", day == null ? "" : day.toString());
            f.addObject().put("type", k).put("name", k.equals("starttime") ? "开始时间" : "结束时间").put("value", d.path(k + "_str").asText()).put("is_show", 1);
        }
        ArrayNode partners = d.putArray("partnersinfo");
        for (String id : d.path("partners").asText("").split(",")) {
            ObjectNode u = id.isBlank() ? null : api.store.get("user", id.trim());
            if (u != null) partners.addObject().put("userid", id.trim()).put("realname", u.path("realname").asText()).put("head", u.path("head").asText(""));
        }
        return d;
    }

    /** The records of a collection added in the months [from, to] ("yyyy-MM"), of the user or department asked for. */
    List<ObjectNode> of(String coll, String from, String to, Api.Req r) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode o : api.store.all(coll)) {
            String m = o.path("addtime").asText("");
            m = m.length() >= 7 ? m.substring(0, 7) : m;
            if (m.compareTo(from) >= 0 && m.compareTo(to) <= 0 && (r.s("post_user_id").isEmpty() || r.s("post_user_id").equals(o.path("userid").asText()))
                    && (r.s("post_dep_id").isEmpty() || r.s("post_dep_id").equals(o.path("dep_id").asText()))) l.add(o);
        }
        return l;
    }

    /** pp.appperformancechart.get_chart_data: each indicator for the whole span (cur_value) and month by month (cur_data), against the configured targets. */
    Object performance(Api.Req r) {
        String to = r.s("end_month").isEmpty() ? LocalDate.now().toString().substring(0, 7) : r.s("end_month");
        String from = r.s("begin_month").isEmpty() ? LocalDate.parse(to + "-01").minusMonths(5).toString().substring(0, 7) : r.s("begin_month");
        double users = Math.max(1, r.s("post_user_id").isEmpty() ? api.store.all("user").size() : 1);
        java.util.Map<String, ToDoubleFunction<String[]>> ks = new java.util.LinkedHashMap<>();
        ks.put("sales_income", m -> sum(of("contract", m[0], m[1], r), "", "contractamount").doubleValue());
        ks.put("people_production_avg", m -> sum(of("contract", m[0], m[1], r), "", "contractamount").doubleValue() / users);
        ks.put("production_unit", m -> sum(of("contract", m[0], m[1], r), "", "contractamount").doubleValue() / Math.max(1, of("contract", m[0], m[1], r).size()));
        ks.put("win_rate", m -> share(of("project", m[0], m[1], r), "is_finish"));
        ks.put("sales_round", m -> of("followup", m[0], m[1], r).size() / (double) Math.max(1, of("project", m[0], m[1], r).size()));
        ks.put("visit_avg", m -> of("visit", m[0], m[1], r).size() / (double) Math.max(1, of("project", m[0], m[1], r).size()));
        ks.put("business_analysis_ratio", m -> of("analyse", m[0], m[1], r).size() / (double) Math.max(1, of("project", m[0], m[1], r).size()));
        ks.put("role_count_avg", m -> of("people", m[0], m[1], r).size() / (double) Math.max(1, of("project", m[0], m[1], r).size()));
        ks.put("appointment_agree_rate", m -> share(of("visit", m[0], m[1], r), "is_finish"));
        ks.put("p_visit_count_avg", m -> of("visit", m[0], m[1], r).size() / users);
        ObjectNode o = Extras.obj();
        for (java.util.Map.Entry<String, ToDoubleFunction<String[]>> k : ks.entrySet()) {
            ObjectNode c = o.putObject(k.getKey());
            double target = api.conf.path("performance_targets").path(k.getKey()).asDouble(0);
            c.put("cur_value", round(k.getValue().applyAsDouble(new String[]{from, to}))).put("target_value", target);
            c.putArray("legend").add("实际").add("目标");
            ArrayNode x = c.putArray("xAxis"), cur = c.putArray("cur_data"), tg = c.putArray("target_data");
            for (LocalDate d = LocalDate.parse(from + "-01"); d.toString().substring(0, 7).compareTo(to) <= 0; d = d.plusMonths(1)) {
                String m = d.toString().substring(0, 7);
                x.add(m);
                cur.add(round(k.getValue().applyAsDouble(new String[]{m, m})));
                tg.add(target);
            }
        }
        ArrayNode cur = (ArrayNode) o.path("sales_income").path("cur_data");
        double first = cur.size() > 0 ? cur.get(0).asDouble() : 0, last = cur.size() > 0 ? cur.get(cur.size() - 1).asDouble() : 0;
        o.putObject("sales_grow").put("cur_value", first == 0 ? 0.0 : round((last - first) * 100 / first));
        return o;
    }

    /** The percentage of the records whose flag is 1. */
    static double share(List<ObjectNode> l, String flag) {
        int n = 0;
        for (ObjectNode o : l) if (o.path(flag).asText("").equals("1")) n++;
        return l.isEmpty() ? 0 : n * 100.0 / l.size();
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    /** The invoice tabs: the user's requests, those awaiting approval (ismyapproveun) and those decided (ismyapprove), with the three counts. */
    Object invoices(Api.Req r) {
        List<ObjectNode> mine = new ArrayList<>(), open = new ArrayList<>(), done = new ArrayList<>();
        for (ObjectNode i : api.list(r, "invoice")) {
            int st = i.path("audit_status").asInt(0);
            if (i.path("userid").asText().equals(r.uid())) mine.add(i);
            if (st == 1) open.add(i);
            if (st == 2 || st == 3) done.add(i);
        }
        ObjectNode o = (ObjectNode) api.shape(r, r.s("ismyapproveun").equals("1") ? open : r.s("ismyapprove").equals("1") ? done : mine);
        return o.put("myApply", mine.size()).put("UnCheckList_re", open.size()).put("CheckList_re", done.size());
    }
}
