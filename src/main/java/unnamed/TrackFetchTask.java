/*
 * Fetches the screen's URL once and parses the body with the screen's ResultParser. On a code of
 * "000000" it hands a DownloadTask for the parsed url to NetUtil.enqueueDownload, then stores a
 * DownloadRecord keyed from the order URL. A failed fetch, another code or an IOException sets the
 * other dialog text. Paths that do not return early set a dialog, step 2, process state -2 and
 * AppState.finished, but leave the order set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thread that requests the download address and, on success, adds the order to the download list.
 */
final class TrackFetchTask implements Runnable {
    private final MusicOrder screen;

    TrackFetchTask(MusicOrder screen) {
        this.screen = screen;
    }

    public final void run() {
        HttpFetcher http = new HttpFetcher();
        InputStream stream = null;
        String dialogBody;
        try {
            http.fetchToBuffer(MusicOrder.getUrl(screen), AppState.fetchMode);
            if (http.isReady()) {
                // The parser is created on first use and then reused from the screen.
                if (MusicOrder.getResultParser(screen) == null) {
                    MusicOrder.setResultParser(screen, new ResultParser());
                }
                byte[] bytes = http.getData();
                stream = new ByteArrayInputStream(bytes);
                MusicOrder.setResponse(screen, MusicOrder.getResultParser(screen).parse(stream));
                stream.close();
                // Only a non-null response whose code equals "000000" takes the success path;
                // anything else sets the other dialog text.
                if (MusicOrder.getResponse(screen) != null && MusicOrder.getResponse(screen).code.equals("000000")) {
                    dialogBody = "\u041e\u0440\u0434\u0435\u043d \u0431\u044b\u043b \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0432 \u0441\u043f\u0438\u0441\u043e\u043a \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438.";
                    // For baseDir "e/", musicDir "m/" and fileName "3", the path is "e/m/3.mp3".
                    String audioPath = AppState.baseDir + AppState.musicDir
                            + MusicOrder.getOrder(screen).fileName + ".mp3";
                    // The download uses the URL from the parsed response, not the order URL.
                    DownloadTask task = new DownloadTask(MusicOrder.getResponse(screen).url, audioPath, false);
                    task.configure(MusicOrder.getOrder(screen).fileName,
                            MusicOrder.getOrder(screen).size,
                            MusicOrder.getOrder(screen).fontIndex,
                            MusicOrder.getOrder(screen).endTime);
                    // A refused task leaves without a dialog, and the parsed response stays on the
                    // screen because the clear below is skipped.
                    if (!NetUtil.enqueueDownload(AppState.downloads, task)) {
                        MusicOrder.setStep(screen, 2);
                        MusicOrder.resetProcessState(screen, -2);
                        AppState.finished = true;
                        return;
                    }
                    // The record is stored only after the task was accepted, and unlike the other
                    // tasks no local try surrounds it.
                    DownloadRecord rec = new DownloadRecord(
                            MusicOrder.getOrder(screen).url.substring(
                                    MusicOrder.getOrder(screen).url.indexOf("ID=") + 3,
                                    MusicOrder.getOrder(screen).url.indexOf("&packid")),
                            MusicOrder.getOrder(screen).songTitle + "",
                            MusicOrder.getOrder(screen).url,
                            MusicOrder.getOrder(screen).fileName, audioPath);
                    rec.store(rec);
                } else {
                    dialogBody = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c!";
                }
                http.clear();
                // Clearing the response lets the next run start with none.
                MusicOrder.setResponse(screen, null);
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
