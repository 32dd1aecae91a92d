package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a track or playlist answer: "&code=...&url=...", text that stays valid when appended to a
 * URL.
 */
final class ResultParser {
    /** The answer, or null when it has no code. */
    FetchHandler parse(InputStream stream) throws IOException {
        // Fields are split on '&'. A missing url is passed on as null.
        Hashtable f = NetUtil.fields(NetUtil.readText(stream), '&');
        if (f.get("code") == null)
            return null;
        return new FetchHandler((String) f.get("code"), (String) f.get("url"));
    }
}
