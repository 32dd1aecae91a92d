package unnamed;

/** The order server's reply to an order request, one "name=value" line per field. */
final class OrderReply {
    /**
     * Fields stay null when their line is missing, except content and fontIndex, which default to
     * "", and the two ints, which default to 0.
     */
    String resultCode, url, prefix, songTitle, artistName, price, payload, errorMessage, content;
    /**
     * What the download tasks and the payment check read: the file name, size, price flags
     * (fontIndex, artistField), times and id (showDialog) of the order.
     */
    String fileName, size, fontIndex, endTime, artistField, startTime, showDialog;
    /** backCommand 1: the order's content is shown before it is paid. */
    int actionType, backCommand;
}
