package unnamed;

import java.util.TimerTask;

/** Ends an order request that does not come back in time. */
final class TimeoutTask extends TimerTask {
    private final MusicOrder order;

    TimeoutTask(MusicOrder order) {
        this.order = order;
    }

    public void run() {
        // -3 marks a timed-out order, and repaintNeeded lets the screen show it.
        order.status = -3;
        order.connector.closeConnection();
        order.busy = false;
        AppState.repaintNeeded = true;
    }
}
