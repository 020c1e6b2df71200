// Stand-in for the app's API server's database (the server can't be had here): JSON record collections with change logs, in memory or in JSON files.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final ObjectMapper M = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Path dir;
    private final Map<String, ObjectNode> colls = new HashMap<>();

    Store(Path dir) throws IOException {
        this.dir = dir;
        if (dir != null) Files.createDirectories(dir);
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    /** One collection: {seq, rows: {id: record}, logs: {id: [entry]}}, read from its file on first use. */
    private ObjectNode coll(String name) {
        return colls.computeIfAbsent(name, n -> {
            try {
                Path f = dir == null ? null : dir.resolve(n + ".json");
                if (f != null && Files.exists(f)) return (ObjectNode) M.readTree(f.toFile());
            } catch (IOException e) { throw new UncheckedIOException(e); }
            ObjectNode c = M.createObjectNode();
            c.put("seq", 0);
            c.putObject("rows");
            c.putObject("logs");
            return c;
        });
    }

    private void save(String name) {
        if (dir == null) return;
        try { M.writeValue(dir.resolve(name + ".json").toFile(), coll(name)); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    synchronized boolean isEmpty(String c) { return coll(c).get("rows").isEmpty(); }

    /** Inserts a record; a record without an "id" gets the next number. */
    synchronized ObjectNode insert(String c, ObjectNode rec) {
        String sc = c.equals("subgroup") ? "group" : c;  // the app keys groups and topics by one id: they share one sequence
        ObjectNode col = coll(c), seqs = coll(sc);
        long seq = seqs.get("seq").asLong();
        String id = rec.path("id").asText("");
        if (id.isEmpty()) id = String.valueOf(++seq);
        else if (id.matches("\\d{1,15}")) seq = Math.max(seq, Long.parseLong(id));
        seqs.put("seq", seq);
        rec.put("id", id);
        ((ObjectNode) col.get("rows")).set(id, rec);
        save(c);
        if (!sc.equals(c)) save(sc);
        return rec;
    }

    synchronized ObjectNode get(String c, String id) {
        JsonNode r = coll(c).get("rows").get(id == null ? "" : id);
        return r instanceof ObjectNode ? (ObjectNode) r : null;
    }

    synchronized List<ObjectNode> all(String c) {
        List<ObjectNode> out = new ArrayList<>();
        coll(c).get("rows").forEach(r -> out.add((ObjectNode) r));
        return out;
    }

    synchronized void put(String c, ObjectNode rec) {
        ((ObjectNode) coll(c).get("rows")).set(rec.get("id").asText(), rec);
        save(c);
    }

    synchronized boolean remove(String c, String id) {
        boolean had = ((ObjectNode) coll(c).get("rows")).remove(id) != null;
        if (had) save(c);
        return had;
    }

    /** Appends an entry to a record's change log. */
    synchronized void log(String c, String id, String action, String content, ObjectNode user) {
        ObjectNode logs = (ObjectNode) coll(c).get("logs");
        ArrayNode l = logs.has(id) ? (ArrayNode) logs.get(id) : logs.putArray(id);
        ObjectNode e = l.addObject();
        e.put("id", String.valueOf(l.size())).put("action", action).put("content", content)
                .put("addtime", now()).put("create_time", now())
                .put("userid", user == null ? "" : user.path("id").asText())
                .put("realname", user == null ? "" : user.path("realname").asText());
        save(c);
    }

    synchronized ArrayNode logs(String c, String id) {
        JsonNode l = coll(c).get("logs").get(id == null ? "" : id);
        return l == null ? M.createArrayNode() : ((ArrayNode) l).deepCopy();
    }
}
