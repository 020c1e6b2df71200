// Stand-in for the app's API server (it can't be had here): the business-flow answers (home totals, write-offs, payment actions, contract attachments, invoice and payment forms with their product lines, the income reports), an activity's detail, its links and their clues, the performance charts and smart recommendations, computed from the stored records.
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
            case "get_report": return report(r);
            case "get_depreport": return depRows(r.p.path("param").path("d_id").asText("0"), Api.decode(r.p.path("filter")));  // the rows under a department row the table opens
            case "get_statement_barchart": case "get_statement_piechart": case "total_barchart": return statement(r);
            case "activity_get_clue": {  // a captured clue with its sign-up fields as rows
                ObjectNode d = (ObjectNode) api.detail(r);
                ArrayNode f = d.putArray("field");
                String[][] rows = {{"name", "姓名"}, {"corp_name", "公司"}, {"phone", "电话"}};
                for (String[] k : rows) f.addObject().put("type", k[0]).put("name", k[1]).put("value", d.path(k[0]).asText("")).put("filedType", "text");
                return d;
            }
            case "get_activity_link_clue": {  // the clues that signed up through the link
                ArrayNode a = Store.M.createArrayNode();
                for (ObjectNode c : api.store.all("clue")) if (c.path("linkid").asText().equals(r.s("linkid")))
                    a.addObject().put("clue_id", c.path("id").asText()).put("clue_name", c.path("name").asText("")).put("clue_phone", c.path("phone").asText("")).put("clue_company_name", c.path("corp_name").asText(""));
                return a;
            }
            case "getlink": {  // a link with its template's name (among the templates addLink offers) and the address of its sign-up page
                ObjectNode d = (ObjectNode) api.detail(r);
                String template = templateName(api.store, d);
                if (!template.isEmpty()) d.put("templatename", template);
                return d.put("linkurl", r.base + "link/" + d.path("id").asText());
            }
            case "get_chart_data": return performance(r);
            case "getinvoicelist": return invoices(r);
            case "contractinvoicelist": {  // a contract's invoices, each row as the invoice list gives it
                List<ObjectNode> l = new ArrayList<>();
                for (ObjectNode x : api.list(r, "invoice")) l.add(invoiceRow(x));
                return api.shape(r, l);
            }
            case "contractdetail": return contract(r);
            case "get_invoice": return invoice(r);
            case "searchindex": return Extras.obj().put("iscancel", "1").set("search", api.conf.path("business_search").deepCopy());
            case "searchlist": return search(r);
            case "update_payment_show": {  // the payment with its client's name; each product row as its line stood before this payment
                ObjectNode p = (ObjectNode) api.detail(r), o = Extras.obj();
                o.set("paymentdata", p.deepCopy().put("paymentid", p.path("id").asText()).put("project_name", p.path("proname").asText("")).put("client_name", p.path("clientname").asText("")));
                boolean project = !p.path("proid").asText("").isEmpty();
                ArrayNode lines = productLines(project, p.path(project ? "proid" : "contractid").asText(), "payment", "payment_money", "unpayment_money"), rows = o.putArray("payment_productdata");
                for (JsonNode e : Api.decode(p.path("productdata"))) for (JsonNode l : lines) if (l.path("id").asText().equals(e.path("type_id").asText())) {
                    BigDecimal own = num(e.path("this_payment_money").asText());
                    rows.add(((ObjectNode) l).put("this_payment_money", text(own)).put("payment_money", text(num(l.path("payment_money").asText()).subtract(own)))
                            .put("unpayment_money", text(num(l.path("unpayment_money").asText()).add(own))));
                }
                return o;
            }
            case "receivablelist": return receivables(r);
            case "get_invoiceaddr": {  // a client's mailing addresses, with the client's and the regions' names
                ArrayNode a = Store.M.createArrayNode();
                for (ObjectNode x : api.list(r, "invoiceaddr")) {
                    ObjectNode o = a.addObject().setAll(x);
                    for (String[] k : new String[][]{{"client", "clientid", "clientname", "client_name"}, {"province", "provinceid", "provincename", "name"}, {"city", "cityid", "cityname", "name"}, {"area", "areaid", "areaname", "name"}}) {
                        ObjectNode y = api.store.get(k[0], x.path(k[1]).asText());
                        if (y != null) o.put(k[2], y.path(k[3]).asText());
                    }
                }
                return a;
            }
            case "get_payment_detail": {  // a receivable by its list id
                ObjectNode x = api.store.get(r.s("id").startsWith("c") ? "contract" : "invoice", r.s("id").substring(Math.min(1, r.s("id").length())));
                return x == null ? Extras.obj() : receivable(x, r.s("id").startsWith("c"), api.store.all("payment"));
            }
            case "get_pro_product": return projectProducts(r);
            case "get_con_pro_product": return productLines(r.s("type").equals("project"), r.s("id"), "invoice", "invoice_money", "noinvoice_money");
            case "new_getall_payment_product": return productLines(r.s("type").equals("project"), r.s("id"), "payment", "payment_money", "unpayment_money");
            case "get_payment_related_data": {  // a payment's project and its product rows, each with what the payment brought of it
                ObjectNode p = api.store.get("payment", r.s("paymentid")), o = Extras.obj(), pro = p == null ? null : api.store.get("project", p.path("proid").asText());
                ArrayNode products = o.putArray("productdata");
                o.putArray("projectdata").addAll(pro == null ? List.of() : List.of(pro));
                for (JsonNode e : p == null ? products : Api.decode(p.path("productdata"))) products.add(((ObjectNode) e.deepCopy()).put("returned_money", e.path("this_payment_money").asText()));
                return o;
            }
            case "update_invoice_show": return invoiceForm(r);
            case "get_con_gather": return contractForm(r);
            case "getcontractlist": {  // the contracts with their client's name
                List<ObjectNode> l = new ArrayList<>();
                for (ObjectNode c : api.list(r, "contract")) l.add(c.deepCopy().put("clientname", clientName(c)));
                return api.shape(r, l);
            }
            case "getrealtionmsg": {  // a contract's product rows with the name of the product each names (type_id) and the amount posted
                ObjectNode o = ((ObjectNode) api.sub(r)).deepCopy();
                for (JsonNode e : o.path("productdata")) {
                    ObjectNode p = api.store.get("product", e.path("type_id").asText());
                    ((ObjectNode) e).put("product_name", p == null ? "" : p.path("name").asText()).put("total_price", e.path("money").asText());
                }
                return o;
            }
            case "con_uploadfile": {  // a contract's attachments are their own records
                for (JsonNode f : Api.decode(r.p.path("files"))) api.store.insert("contractfile", ((ObjectNode) f.deepCopy()).put("contractid", r.s("contractid")));
                return "";
            }
            case "getfilesmsg_ajax": {
                ObjectNode o = Extras.obj();
                ArrayNode docs = o.putArray("documents"), files = o.putArray("files");
                for (ObjectNode f : api.store.all("contractfile"))
                    if (f.path("contractid").asText().equals(r.s("contractid"))) (f.has("file_name") ? docs : files).add(f);
                return o;
            }
            case "uploadfile_del": api.store.remove("contractfile", r.s("fileid")); return "";
            case "get_invoicemsg": {  // a client's billing titles, each with the client's name
                ArrayNode a = Store.M.createArrayNode();
                for (ObjectNode m : api.list(r, "invoicemsg")) {
                    ObjectNode c = api.store.get("client", m.path("clientid").asText());
                    a.add(m.deepCopy().put("clientname", c == null ? "" : c.path("client_name").asText("")));
                }
                return a;
            }
            case "recommend_project_list": {
                ArrayNode a = Store.M.createArrayNode();
                for (JsonNode rule : api.conf.path("recommend_rules"))
                    if (rule.path("cate").asText().equals(r.s("cate_id")) && !advice(r, rule).isEmpty()) a.addObject().put("uuid", rule.path("uuid").asText()).put("name", rule.path("name").asText());
                return a;
            }
            case "recommend_message_list_new": return adviceList(r);
            case "recommend_message_cancel": {
                api.extras.insert(r, "recommend_cancel", Extras.obj().put("relation_id", r.s("relation_id")).put("rule_id", r.s("rule_id")));
                return "";
            }
            default: return "";
        }
    }

    /** The name of a link's template, among the templates addLink offers. */
    static String templateName(Store store, ObjectNode link) {
        for (ObjectNode a : store.all("addlink")) for (JsonNode t : a.path("templates")) if (t.path("id").asText().equals(link.path("templateid").asText())) return t.path("name").asText();
        return "";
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

    /** PP.AppContract.get_pro_product: the product lines of the project (projectid), as the rows a contract is made for (their prices, in 元, as 万). */
    Object projectProducts(Api.Req r) {
        ObjectNode p = api.store.get("project", r.s("projectid"));
        ArrayNode a = Store.M.createArrayNode();
        for (JsonNode e : p == null ? Store.M.createArrayNode() : Api.decode(p.path("product_line")))
            a.addObject().put("type_id", e.path("id").asText()).put("type", e.path("id").asText()).put("type_name", e.path("products").asText())
                    .put("amount", text(linePrice(e))).put("number", p.path("id").asText()).put("realname", p.path("realname").asText(""))
                    .put("create_name", p.path("realname").asText("")).put("addtime_str", p.path("addtime").asText("")).put("audittime_str", "");
        return a;
    }

    /** PP.AppInvoice.get_con_pro_product, PP.AppInvoicePayment.new_getall_payment_product: a project's product lines (type project) or a contract's
     *  products (a project line's price, in 元, as 万), each with what the invoices (payments) of it took so far (this_invoice_money / this_payment_money of their products) and what is left. */
    ArrayNode productLines(boolean project, String owner, String coll, String done, String left) {
        ObjectNode rec = api.store.get(project ? "project" : "contract", owner);
        ArrayNode a = Store.M.createArrayNode();
        for (JsonNode e : rec == null ? a : Api.decode(rec.path(project ? "product_line" : "productdata"))) {
            String id = e.path(project ? "id" : "type_id").asText(), name = e.path(project ? "products" : "type_name").asText();
            BigDecimal took = BigDecimal.ZERO, amount = project ? linePrice(e) : num(e.path("money").asText());
            for (ObjectNode i : api.store.all(coll))
                if (i.path(project ? "proid" : "contractid").asText().equals(owner))
                    for (JsonNode p : Api.decode(i.path("productdata"))) if (p.path("type_id").asText().equals(id)) took = took.add(num(p.path("this_" + done).asText()));
            a.addObject().put("id", id).put("type", id).put("name", name).put("type_name", name).put("num", rec.path("id").asText())
                    .put("amount", text(amount)).put(done, text(took)).put(left, text(amount.subtract(took)));
        }
        return a;
    }

    /** The name of the invoice's type (its types id among getinvoicetype's). */
    String typeName(ObjectNode i) {
        return optionName("getinvoicetype", i.path("types").asText());
    }

    /** PP.AppInvoice.update_invoice_show: the invoice as its edit form reads it: the record, its product lines, items, billing info and address. */
    Object invoiceForm(Api.Req r) {
        ObjectNode i = (ObjectNode) api.detail(r), o = Extras.obj(), pro = api.store.get("project", i.path("proid").asText()), client = api.store.get("client", i.path("clientid").asText());
        String fptype = typeName(i);
        o.set("invoicedata", i.deepCopy().put("invoiceid", i.path("id").asText()).put("pro_id", i.path("proid").asText()).put("fptype", fptype).put("iamount", num(i.path("iamount").asText()))
                .put("project_name", pro == null ? "" : pro.path("name").asText()).put("client_name", pro != null ? pro.path("client_name").asText() : client != null ? client.path("client_name").asText() : ""));
        ArrayNode products = o.putArray("invoice_productdata");
        for (JsonNode p : Api.decode(i.path("productdata"))) products.add(((ObjectNode) p.deepCopy()).put("id", p.path("type_id").asText()).put("type_name", p.path("name").asText()));
        JsonNode items = Api.decode(i.path("itemdata"));
        o.set("invoicedata_item", items.isArray() ? items : Store.M.createArrayNode());
        ObjectNode msg = api.store.get("invoicemsg", i.path("invoicemsgid").asText()), addr = api.store.get("invoiceaddr", i.path("addrid").asText());
        o.putArray("invoicedata_msgshot").addAll(msg == null ? List.of() : List.of(msg));
        o.putArray("invoicedata_addrshot").addAll(addr == null ? List.of() : List.of(addr));
        o.putArray("paymentdata");
        return o;
    }

    /** PP.commList.get_report, the income reports: contract amounts and payments received per top department (income_express_dep...)
     *  or per product line (income_express_product...), from the stored contracts and payments. */
    Object report(Api.Req r) {
        boolean byProduct = r.s("module").startsWith("income_express_product");
        JsonNode filter = Api.decode(r.p.path("filter"));
        ObjectNode o = Extras.obj().put("filter_module", r.s("module"));
        ArrayNode cols = o.putArray("cols"), data = o.putArray("data");
        String[][] heads = {{"name", byProduct ? "产品" : "部门"}, {"contractamount", "合同金额(万元)"}, {"paymentmoney", "回款金额(万元)"}};
        for (String[] h : heads) cols.addObject().put("field", h[0]).put("caption", h[1]).put("visible", 1).putArray("child");
        if (!byProduct) data.addAll(depRows("0", filter));
        else for (ObjectNode row : incomes("product", "", filter).values()) data.add(row.put("is_open", "0"));
        return o.put("count", data.size());
    }

    /** The departments under a parent ("0": the top ones) with the contract amounts and payments of their whole subtree; is_open "1"
     *  where departments lie under one, so the table can open it (PP.commList.get_depreport). */
    ArrayNode depRows(String parent, JsonNode filter) {
        ArrayNode a = Store.M.createArrayNode();
        for (ObjectNode d : api.store.all("department")) {
            if (!d.path("parent_id").asText("0").equals(parent)) continue;
            String id = d.get("id").asText();
            ObjectNode row = a.addObject().put("id", id).put("d_id", id).put("d_name", d.path("dep_name").asText()).put("name", d.path("dep_name").asText())
                    .put("parentid", parent).put("is_open", api.store.all("department").stream().anyMatch(s -> s.path("parent_id").asText().equals(id)) ? "1" : "0");
            String[][] sources = {{"contract", "contractamount"}, {"payment", "paymentmoney"}};
            for (String[] src : sources) {
                BigDecimal sum = BigDecimal.ZERO;
                for (ObjectNode rec : api.store.all(src[0])) if (picked(rec, filter) && api.extras.under(rec.path("dep_id").asText(""), id)) sum = sum.add(num(rec.path(src[1]).asText()));
                row.put(src[1], text(sum));
            }
            row.putArray("child");
        }
        return a;
    }

    /** The income flash report's charts (pp.commlist.get_statement_*, total_barchart): the contract amounts and payments of the period
     *  (search: month, quarter, year) per department, trade or product line (type); the total chart sums them in one bar. */
    Object statement(Api.Req r) {
        LocalDate d = LocalDate.now();
        String s = r.s("search"), since = s.equals("month") ? d.withDayOfMonth(1).toString() : s.equals("quarter")
                ? d.withDayOfMonth(1).withMonth((d.getMonthValue() - 1) / 3 * 3 + 1).toString() : s.equals("year") ? d.withDayOfYear(1).toString() : "";
        java.util.Map<String, ObjectNode> rows = incomes(r.s("type"), since, Store.M.createArrayNode());
        boolean pie = r.action.equals("get_statement_piechart"), total = r.action.equals("total_barchart");
        ObjectNode o = Extras.obj(), amount = o.putObject("amount");
        ArrayNode cols = amount.putArray("columns").add("name").add("合同金额"), out = amount.putArray("rows");
        if (!pie) cols.add("回款金额");
        BigDecimal c = BigDecimal.ZERO, p = BigDecimal.ZERO;
        for (ObjectNode row : rows.values()) {
            c = c.add(num(row.path("contractamount").asText()));
            p = p.add(num(row.path("paymentmoney").asText()));
            if (!total) out.addObject().put("name", row.path("name").asText()).put("合同金额", num(row.path("contractamount").asText())).put("回款金额", num(row.path("paymentmoney").asText()));
        }
        if (total) out.addObject().put("name", "合计").put("合同金额", c).put("回款金额", p);
        return o;
    }

    /** Contract amounts and payments received since a day ("" for all), per department (dim dep), product line (product) or trade,
     *  of the records holding the values a report filter picked (filter_key = filter_value, or one of a JSON list of them). */
    /** Whether the record holds the values picked in the report's filter (a list value: any of them). */
    private static boolean picked(ObjectNode rec, JsonNode filter) {
        boolean picked = true;
        for (JsonNode f : filter) {
            JsonNode v = Api.decode(f.path("filter_value"));
            String have = rec.path(f.path("filter_key").asText()).asText("");
            picked &= v.isArray() ? v.toString().contains("\"" + have + "\"") : v.asText().equals(have);
        }
        return picked;
    }

    java.util.Map<String, ObjectNode> incomes(String dim, String since, JsonNode filter) {
        java.util.Map<String, ObjectNode> rows = new java.util.LinkedHashMap<>();
        String[][] sources = {{"contract", "contractamount", "money"}, {"payment", "paymentmoney", "this_payment_money"}};
        for (String[] src : sources) for (ObjectNode rec : api.store.all(src[0])) {
            if (rec.path("addtime").asText("").compareTo(since) < 0) continue;
            if (!picked(rec, filter)) continue;
            if (dim.equals("product")) { for (JsonNode e : Api.decode(rec.path("productdata"))) add(rows, e.path("type_name").asText(""), src[1], num(e.path(src[2]).asText())); continue; }
            ObjectNode dep = api.store.get("department", rec.path("dep_id").asText(""));
            add(rows, dim.equals("trade") ? rec.path("trade_name").asText("未分类") : dep == null ? "" : dep.path("dep_name").asText(), src[1], num(rec.path(src[1]).asText()));
        }
        return rows;
    }

    private static void add(java.util.Map<String, ObjectNode> rows, String key, String field, BigDecimal v) {
        ObjectNode row = rows.computeIfAbsent(key, k -> Extras.obj().put("id", k).put("name", k).put("contractamount", "0").put("paymentmoney", "0"));
        row.put(field, text(num(row.path(field).asText()).add(v)));
    }

    static BigDecimal num(String s) { try { return new BigDecimal(s.trim()); } catch (NumberFormatException e) { return BigDecimal.ZERO; } }

    /** A project product line's price (元, as the project form posts it) in 万, the unit of the business forms' rows. */
    static BigDecimal linePrice(JsonNode e) { return num(e.path("price").asText()).movePointLeft(4); }

    /** PP.AppContract.get_con_gather: the contract (contractdata), its payment plan (gatherdata, a list) and its product rows with their amounts. */
    Object contractForm(Api.Req r) {
        ObjectNode c = (ObjectNode) api.detail(r), o = Extras.obj();
        o.set("contractdata", c);
        ArrayNode g = o.putArray("gatherdata"), products = o.putArray("productdata");
        JsonNode gather = Api.decode(c.path("gatherdata"));
        if (gather.isArray()) g.addAll((ArrayNode) gather); else if (gather.size() > 0) g.add(gather);
        for (JsonNode e : Api.decode(c.path("productdata"))) products.add(((ObjectNode) e.deepCopy()).put("amount", e.path("money").asText()));
        return o;
    }

    /** The write-off list: type 2 the payments not written off, 3 those written off, with both counts (writeofftotal those not
     *  written off, unwriteofftotal those written off, as the list's tabs read them). */
    Object writeoffs(Api.Req r) {
        boolean done = r.s("type").equals("3");
        int writtenOff = 0, notWrittenOff = 0;
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode p : api.list(r, "payment")) {
            boolean off = p.path("witeoff_status").asText("").equals("1");
            if (off) writtenOff++; else notWrittenOff++;
            if (off == done) rows.add(p.deepCopy().put("iamount", p.path("iamount").asInt(0)));
        }
        ObjectNode o = (ObjectNode) api.shape(r, rows);
        return o.put("writeofftotal", String.valueOf(notWrittenOff)).put("unwriteofftotal", String.valueOf(writtenOff));
    }

    /** PP.AppPaymentWriteoff.payment_writeoff: each payment of paymentdata:[{paymentid}] marked written off for its whole amount. */
    Object writeoff(Api.Req r) {
        int n = 0;
        for (JsonNode e : Api.decode(r.p.path("paymentdata"))) {
            ObjectNode p = api.store.get("payment", e.path("paymentid").asText(""));
            if (p == null) continue;
            p.put("witeoff_status", "1").put("writeoff", "1").put("writeofftime", Store.now());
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
        d.put("is_more", b.size() > 0 ? 0 : 1).put("paymentid", d.path("id").asText()).put("payment_status", new String[]{"待提交", "审核中", "已通过", "已驳回"}[Math.min(3, Math.max(0, st))])
                .put("witeoff_status", d.path("witeoff_status").asText("2"));
        String way = optionName("getreceivableways", d.path("payment_mode").asText(), "pay_id", "pay_name");  // the way's name (its pay_id among getreceivableways')
        if (!way.isEmpty()) d.put("payment_mode", way);
        for (JsonNode e : api.store.logs("payment", d.path("id").asText())) d.put("edit_user_name", e.path("realname").asText());  // who made the last change (edittime)
        ObjectNode pro = api.store.get("project", d.path("proid").asText());
        if (pro != null && Api.first(d, "unpaymentallmoney").isEmpty()) {  // the project's unpaid amount: its product lines (元, as 万) less its payments
            BigDecimal left = BigDecimal.ZERO;
            for (JsonNode e : Api.decode(pro.path("product_line"))) left = left.add(linePrice(e));
            for (ObjectNode p : api.store.all("payment")) if (p.path("proid").asText().equals(pro.get("id").asText())) left = left.subtract(num(p.path("paymentmoney").asText()));
            d.put("unpaymentallmoney", text(left));
        }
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
        ArrayNode links = d.putObject("linkData").putArray("list");
        for (ObjectNode k : api.store.all("link")) if (k.path("activityid").asText().equals(d.path("id").asText())) links.add(k.deepCopy().put("creadate", k.path("addtime").asText("")));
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
        String to = r.s("end_month").isEmpty() ? LocalDate.now().toString().substring(0, 7) : month(r.s("end_month"));
        String from = r.s("begin_month").isEmpty() ? LocalDate.parse(to + "-01").minusMonths(5).toString().substring(0, 7) : month(r.s("begin_month"));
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
            double target = api.conf.path("performance_targets").path(k.getKey()).asDouble(0), sum = 0;
            boolean set = k.getKey().equals("sales_income") && !targets(r).isEmpty();  // the sales targets set for the months
            c.putArray("legend").add("实际").add("目标");
            ArrayNode x = c.putArray("xAxis"), cur = c.putArray("cur_data"), tg = c.putArray("target_data");
            for (LocalDate d = LocalDate.parse(from + "-01"); d.toString().substring(0, 7).compareTo(to) <= 0; d = d.plusMonths(1)) {
                String m = d.toString().substring(0, 7), month = d.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
                double t = 0;
                for (ObjectNode g : targets(r)) t += g.path(month + "_planamount").asDouble(0);
                x.add(m);
                cur.add(round(k.getValue().applyAsDouble(new String[]{m, m})));
                tg.add(set ? t : target);
                sum += t;
            }
            c.put("cur_value", round(k.getValue().applyAsDouble(new String[]{from, to}))).put("target_value", set ? round(sum) : target);
        }
        ArrayNode cur = (ArrayNode) o.path("sales_income").path("cur_data");
        double first = cur.size() > 0 ? cur.get(0).asDouble() : 0, last = cur.size() > 0 ? cur.get(cur.size() - 1).asDouble() : 0;
        o.putObject("sales_grow").put("cur_value", first == 0 ? 0.0 : round((last - first) * 100 / first));
        return o;
    }

    /** A month the performance filter sends (its picker's month, MM, of this year) as yyyy-MM. */
    static String month(String m) {
        return m.length() > 2 ? m : LocalDate.now().getYear() + "-" + (m.length() < 2 ? "0" : "") + m;
    }

    /** The stored targets the chart is about: the member's (post_user_id), the department's (post_dep_id), else every department's. */
    List<ObjectNode> targets(Api.Req r) {
        if (!r.s("post_user_id").isEmpty()) return api.store.get("target", r.s("post_user_id")) == null ? List.of() : List.of(api.store.get("target", r.s("post_user_id")));
        if (!r.s("post_dep_id").isEmpty()) return api.store.get("deptarget", r.s("post_dep_id")) == null ? List.of() : List.of(api.store.get("deptarget", r.s("post_dep_id")));
        return api.store.all("deptarget");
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
        String type = Api.decode(Store.M.valueToTree(r.s("filter"))).path("types").asText("");  // the filter screen sends the type's name
        for (ObjectNode x : api.list(r, "invoice")) {
            ObjectNode i = invoiceRow(x);
            if (!type.isEmpty() && !type.equals(typeName(i))) continue;
            int st = i.path("audit_status").asInt(0);
            if (i.path("userid").asText().equals(r.uid())) mine.add(i);
            if (st == 1) open.add(i);
            if (st == 2 || st == 3) done.add(i);
        }
        ObjectNode o = (ObjectNode) api.shape(r, r.s("ismyapproveun").equals("1") ? open : r.s("ismyapprove").equals("1") ? done : mine);
        return o.put("myApply", mine.size()).put("UnCheckList_re", open.size()).put("CheckList_re", done.size());
    }

    /** An invoice list row: the number and state its detail shows. */
    static ObjectNode invoiceRow(ObjectNode x) {
        return x.deepCopy().put("name", invoiceNum(x)).put("kpstatus", kpStatus(x));
    }

    /** What is still to be received: each contract's amount less its payments, each invoice's amount less the payments against it. */
    Object receivables(Api.Req r) {
        List<ObjectNode> contracts = new ArrayList<>(), invoices = new ArrayList<>();
        List<ObjectNode> payments = api.store.all("payment");
        for (ObjectNode c : api.list(r, "contract")) contracts.add(receivable(c, true, payments));
        for (ObjectNode i : api.list(r, "invoice")) invoices.add(receivable(i, false, payments));
        List<ObjectNode> all = new ArrayList<>(contracts);
        all.addAll(invoices);
        ObjectNode o = (ObjectNode) api.shape(r, r.s("type").equals("contract") ? contracts : r.s("type").equals("invoice") ? invoices : all);
        return o.put("total", all.size()).put("contracttotal", contracts.size()).put("invoicetotal", invoices.size());
    }

    /** A contract's or invoice's receivable (id c or i and its own id): its amount, what its payments brought, what is left. */
    ObjectNode receivable(ObjectNode x, boolean contract, List<ObjectNode> payments) {
        String id = x.get("id").asText(), k = contract ? "contract_" : "invoice_";
        BigDecimal paid = BigDecimal.ZERO;
        for (ObjectNode p : payments)  // a payment made from a receivable's detail names the contract's project (proid), not the contract
            if (p.path(contract ? "contractid" : "invoice_id").asText().equals(id) || contract && Api.first(p, "contractid", "invoice_id").isEmpty() && !x.path("proid").asText("").isEmpty()
                    && p.path("proid").asText().equals(x.path("proid").asText())) paid = paid.add(sum(List.of(p), "", "paymentmoney"));
        BigDecimal amount = sum(List.of(x), "", contract ? "contractamount" : "iamount"), left = amount.subtract(paid);
        int st = paid.signum() == 0 ? 1 : left.signum() > 0 ? 2 : 3;
        ObjectNode pro = api.store.get("project", x.path("proid").asText()), dep = api.store.get("department", x.path("dep_id").asText()),
                owner = api.store.get("user", x.path("principalid").asText(x.path("userid").asText()));
        String proname = pro == null ? x.path("proname").asText("") : pro.path("name").asText(), day = contract ? "contime" : "invoicetime";
        ObjectNode row = x.deepCopy().put("id", (contract ? "c" : "i") + id).put("type", contract ? "1" : "2").put(k + "id", id).put(k + "received", text(paid))
                .put(k + "receivable", text(amount)).put(k + "uncalled", text(left)).put("client_name", clientName(x)).put("clientname", clientName(x)).put("pro_name", proname).put("proname", proname)
                .put("depmame", dep == null ? "" : dep.path("dep_name").asText()).put(day, x.path(day).asText(x.path("addtime").asText("").replaceAll(" .*", "")))
                .put("payment_status", String.valueOf(st)).put("payment_status_name", new String[]{"无回款", "未全部回款", "全部回款"}[st - 1]);
        if (owner != null) row.put("realname", owner.path("realname").asText());
        return contract ? row : row.put("invoicenum", x.path("name").asText(""));
    }

    /** A recommendation rule's messages: each record of its collection with no record of the other collection pointing at it, less those dismissed. */
    List<ObjectNode> advice(Api.Req r, JsonNode rule) {
        String coll = rule.path("coll").asText(), uuid = rule.path("uuid").asText();
        String[] without = rule.path("without").asText().split(":");
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode rec : api.store.all(coll)) {
            String id = rec.get("id").asText();
            boolean has = false;
            for (ObjectNode o : api.store.all(without[0])) has |= o.path(without[1]).asText().equals(id);
            for (ObjectNode c : api.store.all("recommend_cancel")) has |= c.path("relation_id").asText().equals(id) && c.path("rule_id").asText().equals(uuid);
            if (has) continue;
            String name = rec.path(rule.path("title").asText("name")).asText("");
            out.add(Extras.obj().put("id", uuid + "-" + id).put("uuid", uuid + "-" + id).put("project_uuid", uuid).put("rule_uuid", uuid)
                    .put("cate_uuid", rule.path("cate").asText()).put("rule_name", rule.path("name").asText()).put("name", name)
                    .put("origin_content", name + rule.path("content").asText()).put("content", name + rule.path("content").asText())
                    .put("relation_id", id).put("relation_type", coll.equals("project") ? "1" : "2").put("proid", rec.path(coll.equals("project") ? "id" : "proid").asText(""))
                    .put("client_id", rec.path("client_id").asText(rec.path("clientid").asText(""))).put("clientname", rec.path("clientname").asText("")));
        }
        return out;
    }

    /** PP.Recommend.recommend_message_list_new: a page (p from 1, count a page) of one rule's messages. */
    Object adviceList(Api.Req r) {
        List<ObjectNode> all = new ArrayList<>();
        for (JsonNode rule : api.conf.path("recommend_rules")) if (rule.path("uuid").asText().equals(r.s("project_uuid"))) all = advice(r, rule);
        int count = Math.max(1, r.p.path("count").asInt(5)), pages = Math.max(1, (all.size() + count - 1) / count), p = Math.min(Math.max(1, r.p.path("p").asInt(1)), pages);
        ObjectNode o = Extras.obj();
        ArrayNode list = o.putArray("list");
        for (int i = (p - 1) * count; i < Math.min(all.size(), p * count); i++) list.add(all.get(i));
        o.putObject("pages").put("p", String.valueOf(p)).put("p_count", String.valueOf(pages)).put("list_all_count", String.valueOf(all.size())).put("page_count", String.valueOf(count));
        return o;
    }

    /** PP.AppContract.ContractDetail: the contract under data, with the actions its lock and status allow (morebutton). */
    Object contract(Api.Req r) {
        ObjectNode c = (ObjectNode) api.detail(r), o = Extras.obj();
        boolean locked = c.path("islock").asText("").equals("1"), valid = !c.path("status").asText("").equals("0");
        c.put("statusname", valid ? "执行中" : "已作废").put("lockname", locked ? "已锁定" : "未锁定").put("unedit", locked ? 1 : 0).put("is_more", "0");
        ObjectNode owner = api.store.get("user", c.path("principalid").asText(c.path("userid").asText()));
        if (owner != null) c.put("principalname", owner.path("realname").asText());
        o.set("data", c);
        ArrayNode b = o.putArray("morebutton");
        b.addObject().put("key", locked ? "unlock" : "lock").put("name", locked ? "解锁" : "锁定");
        if (!locked) b.addObject().put("key", "changeprincipal").put("name", "变更负责人");
        if (!locked && valid) b.addObject().put("key", "applyinvoice").put("name", "申请开票");
        if (!locked && valid) b.addObject().put("key", "invalid").put("name", "作废");
        return o.put("is_more", 0).put("is_uplode", 1);
    }

    /** PP.AppInvoice.get_invoice: the invoice (with the names its type row joins, its type's name and its mailing address) in each group (invoicedata, addrdata, paymentdata, msgdata) and the actions its approval and lock states allow (as the contract's). */
    Object invoice(Api.Req r) {
        ObjectNode i = (ObjectNode) api.detail(r), o = Extras.obj();
        int st = i.path("audit_status").asInt(0);
        boolean locked = i.path("islock").asText("").matches("1|lock"), valid = !i.path("status").asText("").equals("0");  // the detail locks with "lock"
        i.put("invoiceid", i.path("id").asText()).put("kpstatus", kpStatus(i)).put("status_name", locked ? "已锁定" : "未锁定");
        ObjectNode owner = api.store.get("user", i.path("principalid").asText(i.path("userid").asText()));
        if (owner != null) i.put("principalname", owner.path("realname").asText());
        i.put("fptype", typeName(i));
        ObjectNode contract = api.contractOf(i);
        if (Api.first(i, "contractnum").isEmpty() && contract != null) i.put("contractnum", contract.path("contractnum").asText(""));  // one posted without a contract number names the contract it belongs to
        i.put("invoicenum", invoiceNum(i));
        for (String[] k : new String[][]{{"type_number", "title_type"}, {"fptype_number", "types"}})  // the tab reads them as numbers: none where none is stored
            if (!Api.first(i, k[1]).isEmpty()) i.put(k[0], Api.first(i, k[1]));
        ObjectNode addr = api.store.get("invoiceaddr", i.path("addrid").asText());
        if (addr != null) {  // the mailing address: its regions' names and the street
            StringBuilder a = new StringBuilder();
            for (String k : new String[]{"province", "city", "area"}) { ObjectNode g = api.store.get(k, addr.path(k + "id").asText()); if (g != null) a.append(g.path("name").asText()); }
            i.put("address", a.append(addr.path("addrmsg").asText("")).toString());
        }
        for (String k : new String[]{"invoicedata", "addrdata", "paymentdata", "msgdata"}) o.set(k, i.deepCopy());
        ArrayNode b = o.putArray("morebutton");
        if (st == 0 || st == 3) b.addObject().put("key", "submitinvoice").put("name", "提交");
        if (st == 1) {
            b.addObject().put("key", "pass").put("name", "通过");
            b.addObject().put("key", "rejected").put("name", "驳回");
            b.addObject().put("key", "backout").put("name", "撤回");
        }
        b.addObject().put("key", locked ? "unlock" : "lock").put("name", locked ? "解锁" : "锁定");
        if (!locked) b.addObject().put("key", "changeprincipal").put("name", "变更负责人");
        if (!locked && valid) b.addObject().put("key", "invalid").put("name", "作废");
        return o.put("is_more", 0).put("canedit", st == 0 || st == 3 ? 0 : 1).put("status", 1);
    }

    /** An invoice's number: the one posted (invoicenum, name), else, for one made through its form, by its day and id, as the number rule does. */
    static String invoiceNum(ObjectNode i) {
        String n = Api.first(i, "invoicenum", "name");
        return !n.isEmpty() ? n : "KP" + i.path("addtime").asText("").replaceAll(" .*", "").replace("-", "") + String.format("%04d", i.path("id").asInt());
    }

    /** The name of an invoice's approval state. */
    static String kpStatus(ObjectNode i) {
        return new String[]{"待提交", "待审核", "已通过", "已驳回"}[Math.min(3, Math.max(0, i.path("audit_status").asInt(0)))];
    }

    /** The name of an id among an options collection's (getinvoicetype, getcontractstatus, getinvoicestatus). */
    String optionName(String coll, String id) {
        return optionName(coll, id, "id", "name");
    }

    /** The same, for an options collection whose entries name their id and name fields otherwise (getreceivableways: pay_id, pay_name). */
    String optionName(String coll, String id, String idKey, String nameKey) {
        for (ObjectNode t : api.store.all(coll)) for (JsonNode e : t.path("data")) if (e.path(idKey).asText().equals(id)) return e.path(nameKey).asText();
        return "";
    }

    /** A contract's client's name: its client record's (clientid), else the name it was saved with. */
    String clientName(ObjectNode contract) {
        ObjectNode client = api.store.get("client", contract.path("clientid").asText());
        return client == null ? contract.path("clientname").asText("") : client.path("client_name").asText();
    }

    /** PP.AppSearch.SearchList: the contracts (searchid 1, name their client's), invoices (2), payments (3) and written-off payments (4, with iscancel 1)
     *  holding the keyword, contracts and invoices with their status's name; all kinds for no searchid. */
    Object search(Api.Req r) {
        String id = r.s("searchid"), kw = r.s("keyword");
        ObjectNode o = Extras.obj();
        ArrayNode c = o.putArray("contract"), i = o.putArray("invoice"), p = o.putArray("payment"), w = o.putArray("cancel");
        for (ObjectNode x : api.store.all("contract")) if ((id.isEmpty() || id.equals("1")) && x.toString().contains(kw))
            c.add(x.deepCopy().put("name", clientName(x)).put("statusname", optionName("getcontractstatus", x.path("status").asText())));
        for (ObjectNode x : api.store.all("invoice")) if ((id.isEmpty() || id.equals("2")) && x.toString().contains(kw))
            i.add(x.deepCopy().put("invoicenum", x.path("name").asText("")).put("statusname", optionName("getinvoicestatus", x.path("audit_status").asText("0"))));
        for (ObjectNode x : api.store.all("payment")) {
            if (!x.toString().contains(kw)) continue;
            ObjectNode y = x.deepCopy().put("time", x.path("payment_date").asText("")).put("newproname", x.path("proname").asText(""));
            if (id.isEmpty() || id.equals("3")) p.add(y);
            if ((id.isEmpty() || id.equals("4")) && r.s("iscancel").equals("1") && x.path("witeoff_status").asText("").equals("1")) w.add(y);
        }
        return o.put("iscancel", r.s("iscancel"));
    }
}
