package unnamed;

/** The user's payment account, from the settings. */
public final class PaymentInfo {
    /**
     * Both are set once by the constructor and never change.
     */
    private final String key, name;

    PaymentInfo(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
