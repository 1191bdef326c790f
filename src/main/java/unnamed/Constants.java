package unnamed;

/**
 * Request codes and the result key of the QR scan screen.
 */
public class Constants {
    public static final int REQUEST_PERMISSION_LOCATION = 1001;
    public static final int REQUEST_PERMISSION_ALBUM = 1002;
    public static final int REQUEST_SCAN = 1003;
    public static final String EXTRA_RESULT = "scan_result";
}
