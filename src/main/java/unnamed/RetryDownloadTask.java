/*
 * Continues an order with the session held by its CommandHandler. A valid session stores a
 * DownloadRecord and hands a DownloadTask for the order URL and an .mp3 path to
 * NetUtil.enqueueDownload; an invalid one only changes the dialog text. The text travels through
 * the handler's message field. The run ends by clearing the order, showing the dialog, resetting
 * the screen state and switching the display back to the full-screen main canvas.
 */
package unnamed;

import kg.KuGouPlayer;

/**
 * Download thread started by a command: once authentication passes, it adds the order to the
 * download list.
 */
final class RetryDownloadTask implements Runnable {
    private final CommandHandler owner;

    RetryDownloadTask(CommandHandler owner) {
        this.owner = owner;
    }

    public final void run() {
        if (CommandHandler.getSession(owner).isValid()) {
            CommandHandler.setMessage(owner, "\u041e\u0440\u0434\u0435\u043d \u0431\u044b\u043b \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0432 \u0441\u043f\u0438\u0441\u043e\u043a \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438.");
            // The same path goes to both the record and the task.
            String audioPath = AppState.baseDir + AppState.musicDir
                    + MusicOrder.getOrder(CommandHandler.getScreen(owner)).fileName + ".mp3";
            // The record is stored before the task is handed on, and any exception while building
            // or storing it is ignored.
            try {
                DownloadRecord rec = new DownloadRecord(
                        MusicOrder.getOrder(CommandHandler.getScreen(owner)).url.substring(
                                MusicOrder.getOrder(CommandHandler.getScreen(owner)).url.indexOf("ID=") + 3,
                                MusicOrder.getOrder(CommandHandler.getScreen(owner)).url.indexOf("&packid")),
                        MusicOrder.getOrder(CommandHandler.getScreen(owner)).songTitle + "",
                        MusicOrder.getOrder(CommandHandler.getScreen(owner)).url,
                        MusicOrder.getOrder(CommandHandler.getScreen(owner)).fileName, audioPath);
                rec.store(rec);
            } catch (Exception e) {
            }
            DownloadTask task = new DownloadTask(
                    MusicOrder.getOrder(CommandHandler.getScreen(owner)).url, audioPath, false);
            task.configure(MusicOrder.getOrder(CommandHandler.getScreen(owner)).fileName,
                    MusicOrder.getOrder(CommandHandler.getScreen(owner)).size,
                    MusicOrder.getOrder(CommandHandler.getScreen(owner)).fontIndex,
                    MusicOrder.getOrder(CommandHandler.getScreen(owner)).endTime);
            // A refused task returns at once. The order stays set, no dialog is shown, and the
            // display is not switched back to the main canvas.
            if (!NetUtil.enqueueDownload(AppState.downloads, task)) {
                MusicOrder.setStep(CommandHandler.getScreen(owner), 2);
                MusicOrder.resetProcessState(CommandHandler.getScreen(owner), -2);
                AppState.finished = true;
                return;
            }
        } else {
            CommandHandler.setMessage(owner, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c!");
        }
        MusicOrder.setOrder(CommandHandler.getScreen(owner), null);
        MusicOrder.setDialogBox(CommandHandler.getScreen(owner),
                new Dialog("- \u0421\u043e\u0432\u0435\u0442 -", CommandHandler.getMessage(owner), "\u041e\u043a", null, 26));
        CommandHandler.getScreen(owner).showDialog = true;
        MusicOrder.setStep(CommandHandler.getScreen(owner), 2);
        MusicOrder.resetProcessState(CommandHandler.getScreen(owner), -2);
        AppState.finished = true;
        // Returning to the full-screen main canvas last matches what the Back command does in
        // CommandHandler.
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        KuGouPlayer.mainCanvas.setFullScreenMode(true);
    }
}
