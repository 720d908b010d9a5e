package app.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for loading, scaling, and flipping Bitmap images.
 * Supports loading from assets with scaling and flipping capabilities.
 */
public class BitmapLoader {

    /**
     * Computes the largest Rect that fits within (w,h) while preserving aspect ratio.
     *
     * @param currentWidth  Current width of the image.
     * @param currentHeight Current height of the image.
     * @param targetWidth   Target width to fit.
     * @param targetHeight  Target height to fit.
     * @return Rect representing the fitting dimensions while preserving aspect ratio.
     */
    private static Rect computeFitRect(int currentWidth, int currentHeight, int targetWidth, int targetHeight) {
        // The result is width-bound when the image is relatively wider than the target: 400x200
        // into 300x300 gives 300x150. Otherwise it is height-bound: 200x400 gives 150x300.
        float aspectRatio = (float) currentWidth / currentHeight;

        if (aspectRatio > (float) targetWidth / targetHeight) {
            return new Rect(0, 0, targetWidth, (int) (targetWidth / aspectRatio));
        } else {
            return new Rect(0, 0, (int) (targetHeight * aspectRatio), targetHeight);
        }
    }

    /**
     * Calculates the sample size for bitmap scaling.
     */
    private static int computeSampleSize(int currentWidth, int currentHeight, int targetWidth, int targetHeight) {
        float imageRatio = (float) currentWidth / currentHeight;
        float targetRatio = (float) targetWidth / targetHeight;

        // Uses the bounding dimension with integer division: 4000x3000 into 1000x1000 gives 4. A
        // result below 1 decodes at full size, and the decoder rounds other values down to a power
        // of two, so 3 acts as 2.
        if (imageRatio > targetRatio) {
            return currentWidth / targetWidth;
        } else {
            return currentHeight / targetHeight;
        }
    }

    /**
     * Scales a Bitmap to fit the target dimensions.
     *
     * @param original     The original Bitmap.
     * @param targetWidth  The target width.
     * @param targetHeight The target height.
     * @return The scaled Bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap original, int targetWidth, int targetHeight) {
        Rect srcRect = new Rect(0, 0, original.getWidth(), original.getHeight());
        Rect destRect = computeFitRect(original.getWidth(), original.getHeight(), targetWidth, targetHeight);

        Bitmap scaledBitmap = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Filtering smooths the resample. The original bitmap is left untouched and still belongs
        // to the caller.
        canvas.drawBitmap(original, srcRect, destRect, paint);
        return scaledBitmap;
    }

    /**
     * Flips a Bitmap horizontally or vertically.
     *
     * @param original       The original Bitmap.
     * @param flipHorizontal Flip horizontally if true.
     * @param flipVertical   Flip vertically if true.
     * @return The flipped Bitmap.
     */
    public static Bitmap flipBitmap(Bitmap original, boolean flipHorizontal, boolean flipVertical) {
        Matrix matrix = new Matrix();
        // Scaling by -1 around the centre mirrors the image in place, so it keeps the same width
        // and height.
        matrix.postScale(flipHorizontal ? -1.0f : 1.0f, flipVertical ? -1.0f : 1.0f, original.getWidth() / 2f, original.getHeight() / 2f);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Loads a Bitmap from assets and stretches it to the target dimensions.
     *
     * @param assets       The AssetManager.
     * @param folder       The asset folder.
     * @param filePath     The path to the file within the asset folder.
     * @param targetWidth  The target width.
     * @param targetHeight The target height.
     * @return The loaded and scaled Bitmap.
     * @throws IOException If there is an error loading the file.
     */
    public static Bitmap loadScaledAsset(AssetManager assets, String folder, String filePath, int targetWidth, int targetHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds pass gives the size that the sample size is computed from.
        options.inJustDecodeBounds = true;
        InputStream inputStream = openStream(assets, folder, null, true, filePath);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;

        inputStream = openStream(assets, folder, null, true, filePath);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Stretched to exactly the target size, ignoring aspect ratio.
        Rect destRect = new Rect(0, 0, targetWidth, targetHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);

        // The decoded source is recycled, so only the stretched copy survives.
        bitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Returns the aspect ratio of a Bitmap without loading the full Bitmap.
     *
     * @param assets  The AssetManager.
     * @param folder  The asset folder.
     * @param filePath The file path.
     * @return The aspect ratio (width / height).
     * @throws IOException If there is an error loading the file.
     */
    public static float getAspectRatio(AssetManager assets, String folder, String filePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = assets.open(folder + "/" + filePath);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        // A bounds-only decode reads the header and allocates no pixels.
        return (float) options.outWidth / options.outHeight;
    }

    /**
     * Loads a Bitmap scaled to the given height.
     */
    public static Bitmap loadBitmap(AssetManager assets, String folder, String filePath, int targetHeight) throws IOException {
        // Passed with byWidth false, so the value sets the height and the width follows the
        // aspect ratio.
        return loadBitmapInternal(assets, true, folder, null, filePath, targetHeight, false);
    }

    /**
     * Opens a stream from assets or internal file system.
     */
    private static InputStream openStream(AssetManager assets, String folder, String cacheFolder, boolean assetsOnly, String filePath) throws IOException {
        // assetsOnly reads from assets only. Otherwise an existing cache file is used, and a
        // failed open falls back to assets.
        if (assetsOnly) {
            return assets.open(folder + "/" + filePath);
        } else {
            File cachedFile = new File(cacheFolder, filePath);
            if (cachedFile.exists()) {
                try {
                    return new FileInputStream(cachedFile);
                } catch (IOException ignored) {
                    // In case of an error, fall back to assets
                }
            }
            return assets.open(folder + "/" + filePath);
        }
    }

    /**
     * Loads a Bitmap scaled to the given width.
     */
    public static Bitmap loadBitmapByWidth(AssetManager assets, String folder, String filePath, int targetWidth) throws IOException {
        // Passed with byWidth true, so the value sets the width and the height follows the aspect
        // ratio.
        return loadBitmapInternal(assets, true, folder, null, filePath, targetWidth, true);
    }

    /**
     * Loads a Bitmap with options for scaling.
     *
     * @param assets       The AssetManager.
     * @param assetsOnly   Whether to read only from assets, skipping the cache folder.
     * @param folder       The folder.
     * @param cacheFolder  The cache folder.
     * @param filePath     The file path.
     * @param targetSize   The target width or height (depending on byWidth).
     * @param byWidth      True when targetSize is the width, false when it is the height.
     * @return The loaded and scaled Bitmap.
     * @throws IOException If there is an error loading the file.
     */
    public static Bitmap loadBitmapInternal(AssetManager assets, boolean assetsOnly, String folder, String cacheFolder, String filePath, int targetSize, boolean byWidth) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream inputStream = openStream(assets, folder, cacheFolder, assetsOnly, filePath);
        BitmapFactory.decodeStream(inputStream, null, options);

        int width = options.outWidth;
        int height = options.outHeight;

        // An undecodable header retries straight from assets, skipping the cache file. When it
        // was read from assets already, there is nothing left to try.
        if (width == -1 || height == -1) {
            inputStream.close();
            if (assetsOnly) {
                throw new IOException("Cannot decode " + folder + "/" + filePath);
            }
            return loadBitmapInternal(assets, true, folder, cacheFolder, filePath, targetSize, byWidth);
        }

        boolean needsScaling = false;
        int finalWidth = width;
        int finalHeight = height;

        if (byWidth) {
            // targetSize is the width
            if (targetSize != width) {
                // 800x600 with targetSize 400 gives 400x300.
                needsScaling = true;
                float ratio = (float) height / width;
                finalWidth = targetSize;
                finalHeight = Math.round(targetSize * ratio);
            }
        } else {
            // targetSize is the height
            if (targetSize != height) {
                // 800x600 with targetSize 300 gives 400x300.
                needsScaling = true;
                float ratio = (float) width / height;
                finalHeight = targetSize;
                finalWidth = Math.round(targetSize * ratio);
            }
        }

        // The bounds pass consumed the stream, so it is closed and reopened for the pixel decode.
        inputStream.close();

        options.inJustDecodeBounds = false;
        // For 800x600 to 400x300 this gives 2, so the decoder already produces 400x300 and the
        // later scale pass copies at the same size.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, finalWidth, finalHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;

        inputStream = openStream(assets, folder, cacheFolder, assetsOnly, filePath);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        // A failed pixel decode also retries from assets, unless it was read from there.
        if (bitmap == null) {
            inputStream.close();
            if (assetsOnly) {
                throw new IOException("Cannot decode " + folder + "/" + filePath);
            }
            return loadBitmapInternal(assets, true, folder, cacheFolder, filePath, targetSize, byWidth);
        }

        if (needsScaling) {
            Bitmap scaledBitmap = scaleBitmap(bitmap, finalWidth, finalHeight);
            // The intermediate decode is recycled, so only the scaled copy is returned.
            bitmap.recycle();
            inputStream.close();
            return scaledBitmap;
        }

        inputStream.close();
        return bitmap;
    }
}
