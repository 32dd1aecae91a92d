/*
 * Makes two requests for the screen's URL. The first body, decoded as UTF-8, is appended to the
 * URL and fetched again. Only if that second fetch succeeds is the first body parsed by the
 * screen's ResultParser. A code of "000000" hands a DownloadTask for the parsed url to
 * NetUtil.enqueueDownload and stores a DownloadRecord. Paths that do not return early end with a
 * dialog, step 2, process state -2 and AppState.finished set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thread that fetches the parameters to append to the URL, requests it again and, when that
 * succeeds, parses the result and adds the order to the download list.
 */
final class PlaylistFetchTask implements Runnable {
    private final MusicOrder screen;

    PlaylistFetchTask(MusicOrder screen) {
        this.screen = screen;
    }

    public final void run() {
        HttpFetcher http = new HttpFetcher();
        InputStream stream = null;
        String dialogBody;
        try {
            // AppState.fetchMode becomes HttpFetcher's mode, where 1 means a direct request.
            http.fetchToBuffer(MusicOrder.getUrl(screen), AppState.fetchMode);
            if (http.isReady()) {
                byte[] bytes = http.getData();
                // The local reference keeps these bytes after clear, so they are still available
                // for parsing after the second fetch replaces data.
                http.clear();
                String body = new String(bytes, "UTF-8");
                http.fetchToBuffer(MusicOrder.getUrl(screen) + body, AppState.fetchMode);
                if (http.isReady()) {
                    // The parser is created once and kept on the screen for later runs.
                    if (MusicOrder.getResultParser(screen) == null) {
                        MusicOrder.setResultParser(screen, new ResultParser());
                    }
                    // The first request's response is what is parsed.
                    stream = new ByteArrayInputStream(bytes);
                    MusicOrder.setResponse(screen, MusicOrder.getResultParser(screen).parse(stream));
                    stream.close();
                    // A null response, or any code other than "000000", leads to the other dialog
                    // text.
                    if (MusicOrder.getResponse(screen) != null && MusicOrder.getResponse(screen).code.equals("000000")) {
                        dialogBody = "\u041e\u0440\u0434\u0435\u043d \u0431\u044b\u043b \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0432 \u0441\u043f\u0438\u0441\u043e\u043a \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438.";
                        String audioPath = AppState.baseDir + AppState.musicDir
                                + MusicOrder.getOrder(screen).fileName + ".mp3";
                        // The download uses the parsed url, while the record below keeps the order
                        // URL and the same audio path.
                        DownloadTask task = new DownloadTask(MusicOrder.getResponse(screen).url, audioPath, false);
                        task.configure(MusicOrder.getOrder(screen).fileName,
                                MusicOrder.getOrder(screen).size,
                                MusicOrder.getOrder(screen).fontIndex,
                                MusicOrder.getOrder(screen).endTime);
                        // A refused task ends the thread without a dialog and without clearing the
                        // fetcher or the response.
                        if (!NetUtil.enqueueDownload(AppState.downloads, task)) {
                            MusicOrder.setStep(screen, 2);
                            MusicOrder.resetProcessState(screen, -2);
                            AppState.finished = true;
                            return;
                        }
                        try {
                            // Record failures are ignored so that the dialog still appears.
                            DownloadRecord rec = new DownloadRecord(
                                    MusicOrder.getOrder(screen).url.substring(
                                            MusicOrder.getOrder(screen).url.indexOf("ID=") + 3,
                                            MusicOrder.getOrder(screen).url.indexOf("&packid")),
                                    MusicOrder.getOrder(screen).songTitle + "",
                                    MusicOrder.getOrder(screen).url,
                                    MusicOrder.getOrder(screen).fileName, audioPath);
                            rec.store(rec);
                        } catch (Exception e) {
                        }
                    } else {
                        dialogBody = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c!";
                    }
                    http.clear();
                    // The response is cleared after use; the order itself stays set.
                    MusicOrder.setResponse(screen, null);
                } else {
                    dialogBody = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c!";
                }
            } else {
                dialogBody = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c!";
            }
        } catch (IOException e) {
            e.printStackTrace();
            dialogBody = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c!";
        }
        MusicOrder.setDialogBox(screen, new Dialog("- \u0421\u043e\u0432\u0435\u0442 -", dialogBody, "\u041e\u043a", null, 26));
        screen.showDialog = true;
        MusicOrder.setStep(screen, 2);
        MusicOrder.resetProcessState(screen, -2);
        AppState.finished = true;
    }
}
