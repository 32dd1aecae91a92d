package unnamed;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

/** Downloads one song into a file on the card. */
final class DownloadTask implements Runnable {
    final String url;
    /** Card path without the file:/// scheme. */
    String path;
    /** False: when the file is taken, the song goes under a free name beside it. */
    private final boolean replace;
    /** The order's file name, size, price flag and end time. */
    String name, size, price, endTime;

    DownloadTask(String url, String path, boolean replace) {
        this.url = url;
        this.path = path;
        this.replace = replace;
    }

    void configure(String name, String size, String price, String endTime) {
        this.name = name;
        this.size = size;
        this.price = price;
        this.endTime = endTime;
    }

    public void run() {
        try {
            // The path must have a '.' after its last '/'. Without one, substring throws and the
            // catch below ends the task.
            int dot = path.lastIndexOf('.'), slash = path.lastIndexOf('/') + 1;
            // Keeps folder and suffix and takes a free base name: "e/music/song.mp3" splits into
            // "e/music/", "song" and ".mp3".
            if (!replace)
                path = path.substring(0, slash) + PathBuilder.buildPath("file:///" + path.substring(0, slash),
                        path.substring(slash, dot), path.substring(dot)) + path.substring(dot);
            // The whole song is held in memory before it is written.
            byte[] data = NetUtil.readBytes(new HttpFetcher().openAudioStream(url, AppState.fetchMode));
            // The order URL of a track or playlist bought before answers with the song's address.
            if (data.length > 0 && data[0] == '&') {
                FetchHandler answer = new ResultParser().parse(new ByteArrayInputStream(data));
                // Only the result code "000000" leads to the second fetch.
                if (answer != null && "000000".equals(answer.code))
                    data = NetUtil.readBytes(new HttpFetcher().openAudioStream(answer.url, AppState.fetchMode));
            }
            // path has no scheme, so it is added here.
            FileConnection file = PathBuilder.create("file:///" + path);
            OutputStream out = file.openOutputStream();
            out.write(data);
            out.close();
            file.close();
        } catch (Exception e) {
            // A failure ends only this task; the list goes on to the next.
            e.printStackTrace();
        }
    }
}
