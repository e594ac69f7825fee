package com.soltador.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class ImageHelper {

    private ImageHelper() {
    }

    /**
     * A file name inside the app's files directory. An absolute path is returned unchanged.
     */
    public static String generateFullPath(Context context, String fileName) {
        if (fileName == null || new File(fileName).isAbsolute()) {
            return fileName;
        }
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static Bitmap readBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getImage(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG bytes of the bitmap, or null for no bitmap.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
