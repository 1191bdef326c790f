package unnamed;

/**
 * Request codes of the main screen; the QR ones are the scan screen's own.
 */
public class RequestCodes {
    public static final int LOCATION = 2001;
    public static final int CAMERA = 2002;
    public static final int SCAN_OIL_PIC = 2003;
    public static final int SCAN_DASH_BOARD = 2004;
    public static final int SCAN_PLATE_NUMBER = 2005;
    public static final int CAPITAL_APPLY = 2006;
    public static final int APP_INSTALL = 2007;
    public static final int QR_CODE = Constants.REQUEST_SCAN;
    public static final String QR_CODE_RESULT_EXTRA = Constants.EXTRA_RESULT;
}
