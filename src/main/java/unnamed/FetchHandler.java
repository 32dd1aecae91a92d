package unnamed;

/** A server answer with a result code ("000000" is success) and a URL. */
final class FetchHandler {
    /**
     * DownloadTask fetches url only when code is "000000".
     */
    String code, url;

    FetchHandler(String code, String url) {
        this.code = code;
        this.url = url;
    }
}
