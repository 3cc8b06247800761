/*
 * Loads and resizes images in two stages. decodeResource first reads only the image bounds, then
 * decodes with a subsampling factor chosen for the target size and scaling mode.
 * createScaledBitmap then draws the chosen source rectangle into a destination rectangle with
 * bitmap filtering. CROP cuts the source rectangle to the target aspect, while FIT shrinks the
 * destination rectangle instead.
 */
package popups.app.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtils {

    /**
     * CROP fills the destination and cuts off what does not fit; FIT keeps the whole picture
     * inside the destination.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Returns null if the file cannot be decoded; the result is only roughly the target size and
     * needs createScaledBitmap for exact dimensions.
     */
    public static Bitmap decodeResource(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        // BitmapFactory rounds inSampleSize down to a power of two, so a computed 7 decodes at
        // 1/4.
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth,
                dstHeight, scalingLogic);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * For FIT the returned bitmap can be smaller than requested on one side: a 400x300 source into
     * 100x100 gives 100x75.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        Rect srcRect = calculateSrcRect(srcWidth, srcHeight, dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(srcWidth, srcHeight, dstWidth, dstHeight, scalingLogic);

        // The output is sized by dstRect, not by dstWidth and dstHeight directly.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Example: a 4000x3000 source into 400x400 has aspect 1.33 > 1, so CROP uses 3000/400 = 7 and
     * FIT uses 4000/400 = 10.
     */
    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // Guards against division by zero; an unreadable file reports non-positive bounds and gets
        // no subsampling.
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return 1;
        }
        float srcAspect = (float) srcWidth / (float) srcHeight;
        float dstAspect = (float) dstWidth / (float) dstHeight;

        int sampleSize;
        if (scalingLogic == ScalingLogic.FIT) {
            // The limiting side decides how much can be dropped
            sampleSize = srcAspect > dstAspect ? srcWidth / dstWidth : srcHeight / dstHeight;
        } else {
            // Keep enough pixels on the side that will be cropped least
            sampleSize = srcAspect > dstAspect ? srcHeight / dstHeight : srcWidth / dstWidth;
        }
        // Integer division gives 0 when the source is smaller than the target, and a sample size
        // below 1 is not meaningful.
        return Math.max(1, sampleSize);
    }

    /**
     * CROP example: a 400x300 source into 100x100 keeps a 300-wide strip starting at x=50, giving
     * Rect(50, 0, 350, 300).
     */
    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // A zero height would divide by zero, so it falls through to the full source.
        if (scalingLogic == ScalingLogic.CROP && srcHeight > 0 && dstHeight > 0) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // Math.max(1, ...) keeps the rectangle from collapsing to zero width for extreme
                // aspect ratios.
                int srcRectWidth = Math.max(1, (int) (srcHeight * dstAspect));
                int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                int srcRectHeight = Math.max(1, (int) (srcWidth / dstAspect));
                int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    /**
     * FIT fits the whole source aspect inside the target, leaving the shorter side below the
     * requested size.
     */
    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT && srcHeight > 0 && dstHeight > 0) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
