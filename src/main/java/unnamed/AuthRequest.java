package unnamed;

/** A payment, or a check that an order is paid, at the billing service. */
public final class AuthRequest {
    private boolean paid;

    /** Pays for the text with the account key. */
    public void send(String key, String text) {
        request("pay?key=" + NetUtil.encode(key) + "&text=" + NetUtil.encode(text));
    }

    /**
     * Both checks report the last request's answer, whichever kind it was.
     */
    public boolean isSuccess() {
        return paid;
    }

    /** Asks whether the order named by the two values is paid. */
    public void authenticate(String time, String id) {
        request("auth?time=" + NetUtil.encode("" + time) + "&id=" + NetUtil.encode("" + id));
    }

    public boolean isValid() {
        return paid;
    }

    private void request(String query) {
        HttpFetcher fetcher = new HttpFetcher();
        fetcher.fetchToBuffer(AppState.billingUrl + query, AppState.fetchMode);
        // Paid only when the trimmed body is exactly "paid". A failed fetch or an empty answer
        // gives false, and each request overwrites the previous result.
        paid = fetcher.isReady() && fetcher.getData() != null && "paid".equals(new String(fetcher.getData()).trim());
    }
}
