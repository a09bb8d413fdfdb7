// Replaces the maker's common library com.bravotix.android.common (stand-in written for this tree).
package com.bravotix.android.common.http.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files under the external storage root. */
public class FileUtils {

    public static boolean checkSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The absolute folder (created) for a folder relative to the storage root; an absolute folder stays as it is. */
    public static String getSavePath(String folder) {
        File dir = folder.startsWith(File.separator) ? new File(folder)
                : new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static File getSaveFile(String folder, String fileName) {
        return new File(getSavePath(folder), fileName);
    }

    public static boolean saveFileCache(byte[] data, String folder, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(getSaveFile(folder, fileName));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean bitmapToFile(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The file a gallery or file Uri stands for. */
    public static File uri2File(Activity activity, Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            Cursor cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return new File(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return new File(uri.getPath());
    }
}
