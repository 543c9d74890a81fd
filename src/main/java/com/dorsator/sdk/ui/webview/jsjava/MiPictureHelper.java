/*
 * Turns a picked picture's Uri into a file path. Any scheme other than content returns the Uri's
 * path. A content Uri first tries the MediaStore DATA column. When that column is missing or the
 * query fails, the content is copied to a new cache file.
 */
package com.dorsator.sdk.ui.webview.jsjava;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file path of a picked picture: a file uri's path, or for a content uri its _data column,
 * else a copy of its content in the cache folder.
 */
public class MiPictureHelper {

    public static String getPath(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String path = null;
        Cursor cursor = null;
        try {
            // Providers without a _data column either throw or return no row, and both cases fall
            // through to the copy.
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            // no _data column: copied below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path != null) {
            return path;
        }
        try {
            // The extension comes from the MIME type, for example image/jpeg gives jpg; an unknown
            // or missing type leaves the file without one.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            // Named IMG_ plus the current milliseconds, so each call writes a new file.
            File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext));
            // try-with-resources closes both streams, including when the copy fails.
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to open or copy the content gives null.
            return null;
        }
    }
}
