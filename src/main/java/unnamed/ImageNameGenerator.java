package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names for photos: the time they were taken and a counter, so two in one millisecond differ.
 */
public class ImageNameGenerator {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static String generate() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + "_" + COUNTER.incrementAndGet();
    }
}
