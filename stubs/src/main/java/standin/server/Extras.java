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
                u.put("im_userid", r.uid()).put("im_token", "");
                return u;
            }
            default: return "";
        }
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

    static int count(List<ObjectNode> l) { return l.size(); }
}
