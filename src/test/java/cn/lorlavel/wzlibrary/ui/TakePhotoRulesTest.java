/*
 * Runs AbsTakePhotoActivity.processPhoto on a plain Color.DKGRAY 600×400 JPEG with three option
 * sets and then scans every pixel of the results. Plain options must leave all pixels gray. A tag
 * with a WaterMarkInfo may change pixels only in the bottom-left area. The watermark may change
 * pixels only in a horizontal band across the middle. Every result must also fit within
 * options.maxFileSize kilobytes.
 */
package cn.lorlavel.wzlibrary.ui;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.lorlavel.wzlibrary.WzActivity;
import cn.lorlavel.wzlibrary.model.WaterMarkInfo;
import testsupport.Page;

/**
 * Native graphics mode is needed here for real drawing and JPEG encoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a fresh WzActivity, used here as an AbsTakePhotoActivity, for each call; maxFileSize
     * is in kilobytes, so a limit of 200 allows 204800 bytes.
     */
    private Bitmap processed(AbsTakePhotoActivity.TakePhotoOptions options, File photo) throws Exception {
        AbsTakePhotoActivity screen = Robolectric.buildActivity(WzActivity.class).setup().get();
        File file = screen.processPhoto(options, photo);
        assertTrue(file.length() <= options.maxFileSize * 1024L);
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Color.DKGRAY is 0xFF444444, and the tolerance absorbs JPEG noise: red 68 passes, 57 to 79
     * pass, and 80 fails; blue is not checked.
     */
    private static boolean gray(int pixel) {
        return Math.abs(Color.red(pixel) - 0x44) < 12 && Math.abs(Color.green(pixel) - 0x44) < 12;
    }

    @Test
    public void theTagAndTheWaterMarkAreStampedWhereAsked() throws Exception {
        File photo = Page.jpeg(folder.newFile("p.jpg"), 600, 400, Color.DKGRAY);
        // The requested size equals the photo's own 600×400, so pixel positions line up across all
        // three results.
        AbsTakePhotoActivity.TakePhotoOptions plain = new AbsTakePhotoActivity.TakePhotoOptions(false, false).setSize(600, 400);
        Bitmap untouched = processed(plain, photo);
        Bitmap tagged = processed(new AbsTakePhotoActivity.TakePhotoOptions(false, false).setSize(600, 400)
                .setAddTag(true, new WaterMarkInfo("31.230400", "121.473700", "上海市黄浦区南京东路1号")), photo);
        Bitmap marked = processed(new AbsTakePhotoActivity.TakePhotoOptions(false, false).setSize(600, 400)
                .setWaterMark(true), photo);
        int taggedPixels = 0;
        int markedPixels = 0;
        // All 240000 pixels are checked, so any stray stamp outside its area fails the test.
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 400; y++) {
                assertTrue(gray(untouched.getPixel(x, y)));
                if (!gray(tagged.getPixel(x, y))) {
                    taggedPixels++;
                    // The bottom quarter (y above 300) and the left two thirds (x below 400).
                    assertTrue("the tag is in the bottom left", y > 300 && x < 400);
                }
                if (!gray(marked.getPixel(x, y))) {
                    markedPixels++;
                    // Marked pixels must lie in rows 151 to 209.
                    assertTrue("the mark is in the middle", y > 150 && y < 210);
                }
            }
        }
        // More than 200 changed pixels shows that the tag text was really drawn, not just a speck
        // of noise.
        assertTrue(taggedPixels > 200);
        assertNotEquals(0, markedPixels);
    }
}
