package unnamed;

import java.util.Vector;

/** The queued downloads, each run once, one after another on a worker thread. */
public final class DownloadList implements Runnable {
    /** Downloads are turned off in the settings. */
    boolean offline;
    final Vector tasks = new Vector();
    private Thread worker;

    public boolean isOffline() {
        return offline;
    }

    /** Queues a task; false when downloads are off. */
    synchronized boolean add(DownloadTask task) {
        // Checked only when a task is added; tasks queued earlier still run.
        if (offline)
            return false;
        tasks.addElement(task);
        // At most one worker runs; a new one starts only when none is running.
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
        return true;
    }

    public void run() {
        while (true) {
            DownloadTask task;
            synchronized (this) {
                if (tasks.isEmpty()) {
                    // Cleared under the same lock add takes, so a task added after the last check
                    // starts a fresh worker instead of waiting unrun.
                    worker = null;
                    return;
                }
                task = (DownloadTask) tasks.elementAt(0);
                tasks.removeElementAt(0);
            }
            // Runs outside the lock, so add does not wait on a download.
            task.run();
        }
    }
}
