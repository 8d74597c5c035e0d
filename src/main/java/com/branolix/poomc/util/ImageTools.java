/*
 * Prepares photos and videos for display and upload. revitionImageSize loads a photo at reduced
 * size, getBitmapDegree reads its EXIF angle in the form rotateBitmapByDegree expects, and
 * savePhotoToSDCard writes a Bitmap as JPEG. imageToBase64 turns any stored file into one line of
 * text. The methods share no state beyond the MAX_SIDE limit.
 */
package com.branolix.poomc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** Photo helpers: load reduced, turn upright, save as JPEG, Base64, and video thumbnails. */
public class ImageTools {

    /** Longest side a loaded photo keeps at most (halved until it fits). */
    private static final int MAX_SIDE = 1000;

    /** First frame of the video at url, scaled and cropped to width x height; null if it can't be read. */
    public static Bitmap createVideoThumbnail(String url, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The header-map overload takes a URL, so remote videos as well as local ones can be
            // read.
            retriever.setDataSource(url, new HashMap<String, String>());
            Bitmap frame = retriever.getFrameAtTime();
            // OPTIONS_RECYCLE_INPUT frees the full frame once the thumbnail is cut, so only the
            // width x height copy is kept.
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (RuntimeException e) {
            // setDataSource reports a bad source with IllegalArgumentException, which is a
            // RuntimeException, so any unreadable video ends as null.
            return null;
        } finally {
            try {
                // release sits in finally so the native retriever is freed on every path,
                // including the early returns.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /** Decodes the image at path, halving its size until both sides are at most MAX_SIDE. */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and decodes no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // A 4000 x 3000 photo tries 1 (4000 > 1000), then 2 (2000 > 1000), then 4, where 1000 x
        // 750 no longer exceeds MAX_SIDE, so it loads at about 1000 x 750; the decoder works in
        // powers of two, so doubling keeps the chosen value exact.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        // The file is opened a second time because the first stream has already been read; this
        // pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Rotation recorded in the image's EXIF data: 0, 90, 180 or 270. */
    public static int getBitmapDegree(String path) {
        try {
            // A missing tag counts as normal, and flipped or transposed orientations fall to the
            // default and give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            // An unreadable file also gives 0, so the image is left as it is.
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Matrix matrix = new Matrix();
        // Positive degrees turn clockwise, matching the EXIF angles; a 90-degree turn swaps width
        // and height.
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels; bm itself is not changed, though it may be
        // returned as is when nothing changes.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /** Writes the bitmap as path + photoName + ".jpg", creating the folder. */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        // mkdirs creates any missing parents and does nothing when the folder exists; its result
        // is not checked.
        new File(path).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(path, photoName + ".jpg"))) {
            // Quality 100 keeps the most detail at the largest file size.
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's bytes in Base64 (one line); null if it can't be read. */
    public static String imageToBase64(String path) {
        // The buffer is sized from the file length, and readFully either fills it exactly or
        // throws, so a short read gives null rather than partial text.
        byte[] bytes = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(bytes);
            // NO_WRAP leaves out line breaks, so the text can be sent as a single form value.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
