/*
 * Gives the screen's current order to NetUtil.enqueueDownload, first deciding whether an
 * AuthRequest is needed. When artistField or fontIndex is "0", the task targets filePath at once.
 * Otherwise a new session is authenticated and, if valid, the task targets an .mp3 path under the
 * music directory. Both successful paths also store a DownloadRecord. Paths that reach the end
 * clear the order, show a dialog and set step 2, process state -2 and AppState.finished.
 */
package unnamed;

/**
 * Thread that adds the current order to the download list, authenticating it first when needed.
 */
final class DownloadJob implements Runnable {
    private final MusicOrder screen;
    private final String filePath;

    DownloadJob(MusicOrder screen, String filePath) {
        this.screen = screen;
        this.filePath = filePath;
    }

    public final void run() {
        String dialogBody = null;
        // fontIndex must be non-null whenever artistField is not "0", because the short-circuit
        // then reaches its equals call.
        if ((MusicOrder.getOrder(screen).artistField != null && MusicOrder.getOrder(screen).artistField.equals("0"))
                || MusicOrder.getOrder(screen).fontIndex.equals("0")) {
            dialogBody = "\u041e\u0440\u0434\u0435\u043d \u0431\u044b\u043b \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0432 \u0441\u043f\u0438\u0441\u043e\u043a \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438.";
            // This branch downloads straight to filePath, not to the path built from fileName.
            DownloadTask task = new DownloadTask(MusicOrder.getOrder(screen).url, filePath, false);
            task.configure(MusicOrder.getOrder(screen).fileName, MusicOrder.getOrder(screen).size,
                    MusicOrder.getOrder(screen).fontIndex, MusicOrder.getOrder(screen).endTime);
            // When the task is refused, the screen state is reset and marked finished, but the
            // order stays set and no dialog is shown.
            if (!NetUtil.enqueueDownload(AppState.downloads, task)) {
                MusicOrder.setStep(screen, 2);
                MusicOrder.resetProcessState(screen, -2);
                AppState.finished = true;
                return;
            }
            try {
                // The record id is the text between "ID=" and "&packid" in the order URL. For
                // "x?ID=42&packid=7" this gives "42". Any failure while building or storing the
                // record is swallowed, so the dialog still reports success.
                DownloadRecord rec = new DownloadRecord(
                        MusicOrder.getOrder(screen).url.substring(
                                MusicOrder.getOrder(screen).url.indexOf("ID=") + 3,
                                MusicOrder.getOrder(screen).url.indexOf("&packid")),
                        MusicOrder.getOrder(screen).songTitle + "",
                        MusicOrder.getOrder(screen).url,
                        MusicOrder.getOrder(screen).fileName, filePath);
                rec.store(rec);
            } catch (Exception e) {
            }
        } else {
            AuthRequest session = new AuthRequest();
            session.authenticate(MusicOrder.getOrder(screen).startTime,
                    MusicOrder.getOrder(screen).showDialog);
            // A backCommand of 1 hands the new session to the content box instead of finishing
            // here. The order stays set, no dialog appears and AppState.finished is left
            // unchanged.
            if (MusicOrder.getOrder(screen).backCommand == 1) {
                screen.showContentBox(session);
                return;
            }
            if (session.isValid()) {
                try {
                    // In this branch the record is stored before the task is handed on, so a
                    // refused task still leaves a stored record.
                    DownloadRecord rec = new DownloadRecord(
                            MusicOrder.getOrder(screen).url.substring(
                                    MusicOrder.getOrder(screen).url.indexOf("ID=") + 3,
                                    MusicOrder.getOrder(screen).url.indexOf("&packid")),
                            MusicOrder.getOrder(screen).songTitle + "",
                            MusicOrder.getOrder(screen).url,
                            MusicOrder.getOrder(screen).fileName, filePath);
                    rec.store(rec);
                } catch (Exception e) {
                }
                dialogBody = "\u041e\u0440\u0434\u0435\u043d \u0431\u044b\u043b \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0432 \u0441\u043f\u0438\u0441\u043e\u043a \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438.";
                // For example, with baseDir "e/", musicDir "m/" and fileName "5", this gives
                // "e/m/5.mp3".
                String audioPath = AppState.baseDir + AppState.musicDir
                        + MusicOrder.getOrder(screen).fileName + ".mp3";
                DownloadTask task = new DownloadTask(MusicOrder.getOrder(screen).url, audioPath, false);
                task.configure(MusicOrder.getOrder(screen).fileName, MusicOrder.getOrder(screen).size,
                        MusicOrder.getOrder(screen).fontIndex, MusicOrder.getOrder(screen).endTime);
                if (!NetUtil.enqueueDownload(AppState.downloads, task)) {
                    MusicOrder.setStep(screen, 2);
                    MusicOrder.resetProcessState(screen, -2);
                    AppState.finished = true;
                    return;
                }
            } else {
                // An invalid session hands nothing on; only the dialog text differs from the
                // success path.
                dialogBody = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c!";
            }
        }
        // The order is cleared before the dialog is set up. The step, process state and finished
        // flag then follow in the same sequence the early-return paths use.
        MusicOrder.setOrder(screen, null);
        MusicOrder.setDialogBox(screen, new Dialog("- \u0421\u043e\u0432\u0435\u0442 -", dialogBody, "\u041e\u043a", null, 26));
        screen.showDialog = true;
        MusicOrder.setStep(screen, 2);
        MusicOrder.resetProcessState(screen, -2);
        AppState.finished = true;
    }
}
