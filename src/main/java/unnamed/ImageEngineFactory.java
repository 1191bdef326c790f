/*
 * Gives PictureSelector an ImageEngine that decodes pictures itself, at a reduced size, on the
 * calling thread. Every load goes through load with a target size: 1080 for a full picture and 200
 * for album covers and grid cells. pauseRequests and resumeRequests do nothing, since no load is
 * queued.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;

import java.io.File;

/**
 * PictureSelector's image loading, done with the platform's decoder: the album shows local pictures only.
 */
public class ImageEngineFactory {
    public static ImageEngine create() {
        return new ImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // These sizes are the smallest the decoded picture is kept at when it is reduced
                // by powers of two, not exact output sizes.
                load(context, url, imageView, 1080, 1080);
            }

            @Override
            public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
                load(context, url, imageView, maxWidth, maxHeight);
            }

            @Override
            public void loadAlbumCover(Context context, String url, ImageView imageView) {
                load(context, url, imageView, 200, 200);
            }

            @Override
            public void loadGridImage(Context context, String url, ImageView imageView) {
                load(context, url, imageView, 200, 200);
            }

            @Override
            public void pauseRequests(Context context) {
            }

            @Override
            public void resumeRequests(Context context) {
            }
        };
    }

    static void load(Context context, String url, ImageView imageView, int width, int height) {
        Uri uri = PictureMimeType.isContent(url) ? Uri.parse(url) : Uri.fromFile(new File(url));
        imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(context, uri, width, height));
    }
}
