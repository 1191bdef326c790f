package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import testsupport.Page;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndMoneyRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void amountsInHundredthsAndNumberComparisons() {
        assertEquals("123.45", MoneyUtils.divide("12345", "100", 2));
        assertEquals("0.05", MoneyUtils.divide("5", "100", 2));
        assertEquals("0.01", MoneyUtils.divide("1", "150", 2));
        assertEquals("", MoneyUtils.divide(null, "100", 2));
        assertEquals("", MoneyUtils.divide("12", "0", 2));
        assertTrue(MoneyUtils.isEqual("0", "0.00"));
        assertFalse(MoneyUtils.isEqual("12345", "0"));
        assertFalse(MoneyUtils.isEqual(null, "0"));
        assertTrue(MoneyUtils.isNumeric("12345"));
        assertFalse(MoneyUtils.isNumeric("12.5"));
        assertFalse(MoneyUtils.isNumeric(""));
        assertFalse(MoneyUtils.isNumeric(null));
    }

    @Test
    public void theExifDegreeTurnsThePhotoUpright() throws Exception {
        File photo = Page.jpeg(folder.newFile("p.jpg"), 40, 20, Color.RED);
        assertEquals(0, ImageUtils.readPictureDegree(photo.getPath()));
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ImageUtils.readPictureDegree(photo.getPath()));
        assertEquals(0, ImageUtils.readPictureDegree(folder.getRoot() + "/missing.jpg"));
        Bitmap upright = ImageUtils.rotateBitmap(90, ImageUtils.decodeSampledBitmap(context, Uri.fromFile(photo), 40, 20));
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void decodingHalvesWhileBothSidesStayAtLeastTheAskedSize() throws Exception {
        Uri photo = Uri.fromFile(Page.jpeg(folder.newFile("big.jpg"), 4000, 3000, Color.BLUE));
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(context, photo, 1000, 1000);
        assertEquals(2000, bitmap.getWidth());
        assertEquals(1500, bitmap.getHeight());
        assertEquals(4000, ImageUtils.decodeSampledBitmap(context, photo, 3000, 3000).getWidth());
        assertEquals(null, ImageUtils.decodeSampledBitmap(context, Uri.fromFile(folder.newFile("empty.jpg")), 10, 10));
    }

    @Test
    public void compressionLowersTheQualityUntilTheFileFits() {
        Bitmap noise = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[600 * 600];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        noise.setPixels(pixels, 0, 600, 0, 0, 600, 600);
        File best = ImageUtils.compressToFile(context, noise, 4096);
        File fitted = ImageUtils.compressToFile(context, noise, 150);
        assertTrue(fitted.length() <= 150 * 1024);
        assertTrue(best.length() > fitted.length());
        // At quality 10 it stops, whatever the size.
        assertTrue(ImageUtils.compressToFile(context, noise, 1).length() > 1024);
    }
}
