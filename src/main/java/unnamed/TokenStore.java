package unnamed;

/**
 * The user's token from the page; ApiClient sends it with every request.
 */
public class TokenStore {
    private static volatile String token;

    public static void save(String value) {
        token = value;
    }

    public static String get() {
        return token;
    }
}
