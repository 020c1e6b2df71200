// Stand-in for the business-card recognition service (an outside OCR server that can't be had here): it reads the card's vCard text carried in the uploaded image (e.g. a JPEG comment) instead of recognizing printed text.
package standin.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class CardScan {
    private CardScan() { }

    /** POST ...BCR_VCF2?size=n with the image as the multipart part "upfile": the card's fields as the service's JSON, or an empty body when none are found. */
    static byte[] scan(byte[] body, String type, Map<String, String> query) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (byte[] part : Main.split(body, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
            int h = Main.indexOf(part, "\r\n\r\n".getBytes(), 0);
            if (h < 0 || !new String(part, 0, h, StandardCharsets.UTF_8).contains("name=\"upfile\"")) continue;
            int end = part.length - (part.length >= 2 && part[part.length - 2] == '\r' ? 2 : 0);
            String image = new String(part, h + 4, Math.max(0, end - h - 4), StandardCharsets.UTF_8);
            if (!String.valueOf(end - h - 4).equals(query.get("size"))) return new byte[0];
            int from = image.indexOf("BEGIN:VCARD"), to = image.indexOf("END:VCARD", Math.max(from, 0));
            if (from < 0 || to < 0) return new byte[0];
            ObjectNode card = Store.M.createObjectNode();
            for (String line : image.substring(from, to).split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String[] key = line.substring(0, colon).split(";");
                String[] v = line.substring(colon + 1).split(";", -1);
                ObjectNode item = Store.M.createObjectNode();
                switch (key[0].toUpperCase()) {
                    case "FN": add(card, "formatted_name").put("item", v[0]); break;
                    case "TITLE": add(card, "title").put("item", v[0]); break;
                    case "EMAIL": add(card, "email").put("item", v[0]); break;
                    case "ORG":
                        add(card, "organization").set("item", item.put("name", v[0]).put("unit", v.length > 1 ? v[1] : ""));
                        break;
                    case "TEL":
                        ArrayNode types = item.put("number", v[0]).putArray("type");
                        for (int i = 1; i < key.length; i++) types.add(key[i].replaceFirst("(?i)^TYPE=", "").toLowerCase());
                        if (types.isEmpty()) types.add("voice");
                        add(card, "telephone").set("item", item);
                        break;
                    case "ADR":  // post box; extended; street; locality; region; postal code; country
                        add(card, "address").set("item", item.put("street", v.length > 2 ? v[2] : "").put("locality", v.length > 3 ? v[3] : "")
                                .put("postal_code", v.length > 5 ? v[5] : "").put("country", v.length > 6 ? v[6] : ""));
                        break;
                    default:
                }
            }
            return card.isEmpty() ? new byte[0] : card.toString().getBytes(StandardCharsets.UTF_8);
        }
        return new byte[0];
    }

    private static ObjectNode add(ObjectNode card, String field) {
        return (card.has(field) ? (ArrayNode) card.get(field) : card.putArray(field)).addObject();
    }
}
