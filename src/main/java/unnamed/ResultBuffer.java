/*
 * Keeps the text of an order reply read from a stream and turns its '\n'-separated name=value
 * fields into an OrderReply. read fills the text that parse works on, so it must come first; parse
 * returns null rather than a partial reply when resultCode is missing or a number field does not
 * parse.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/** Reads an order reply ("name=value" lines) and turns it into an OrderReply. */
final class ResultBuffer {
    private String text = "";

    void read(InputStream stream) throws IOException {
        text = NetUtil.readText(stream);
    }

    /** The reply, or null when the text is not an order reply. */
    OrderReply parse() {
        Hashtable f = NetUtil.fields(text, '\n');
        OrderReply r = new OrderReply();
        r.resultCode = (String) f.get("resultCode");
        // resultCode is what marks the text as an order reply; without it no other field is read.
        if (r.resultCode == null)
            return null;
        // Both numbers default to "0" when absent, but a non-numeric value rejects the whole
        // reply.
        try {
            r.actionType = Integer.parseInt(NetUtil.field(f, "actionType", "0"));
            r.backCommand = Integer.parseInt(NetUtil.field(f, "backCommand", "0"));
        } catch (NumberFormatException e) {
            return null;
        }
        // Missing fields stay null here, unlike content and fontIndex, which default to "" so
        // readers can use them without a null check.
        r.url = (String) f.get("url");
        r.prefix = (String) f.get("prefix");
        r.songTitle = (String) f.get("songTitle");
        r.artistName = (String) f.get("artistName");
        r.price = (String) f.get("price");
        r.payload = (String) f.get("payload");
        r.errorMessage = (String) f.get("errorMessage");
        r.content = NetUtil.field(f, "content", "");
        r.fileName = (String) f.get("fileName");
        r.size = (String) f.get("size");
        r.fontIndex = NetUtil.field(f, "fontIndex", "");
        r.endTime = (String) f.get("endTime");
        r.artistField = (String) f.get("artistField");
        r.startTime = (String) f.get("startTime");
        r.showDialog = (String) f.get("showDialog");
        return r;
    }
}
