package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/** File names and files on the card. */
final class PathBuilder {
    /** A name in the folder that no file with the extension takes yet: name, name_1, name_2... */
    static String buildPath(String dirUrl, String name, String ext) {
        // Tries name, then name_1, name_2 and so on, until one has no file with the extension.
        String candidate = name;
        for (int i = 1; exists(dirUrl + candidate + ext); i++)
            candidate = name + "_" + i;
        return candidate;
    }

    /**
     * Any IOException on opening, such as a malformed URL, reads as absent.
     */
    static boolean exists(String url) {
        try {
            FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
            try {
                return file.exists();
            } finally {
                file.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Opens a new empty file, making its folders first; the caller closes it. */
    static FileConnection create(String url) throws IOException {
        for (int i = url.indexOf('/', "file:///".length()); i > 0; i = url.indexOf('/', i + 1)) {
            FileConnection dir = (FileConnection) Connector.open(url.substring(0, i + 1));
            if (!dir.exists())
                dir.mkdir();
            dir.close();
        }
        FileConnection file = (FileConnection) Connector.open(url);
        // An existing file is emptied rather than recreated, so the caller always writes from byte
        // 0.
        if (file.exists())
            file.truncate(0);
        else
            file.create();
        return file;
    }
}
