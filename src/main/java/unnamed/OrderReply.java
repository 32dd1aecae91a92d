package unnamed;

/**
 * The order server's reply to an order request. The fields keep the names the order tasks read;
 * the reply text is one "name=value" line per field.
 */
final class OrderReply {
    String resultCode, url, prefix, songTitle, artistName, price, payload, errorMessage, content;
    /** What the download tasks read: the file name, size, price flags and times of the order. */
    String orderMode, busy, fontIndex, endTime, artistField, startTime, showDialog;
    int actionType, backCommand;
}
