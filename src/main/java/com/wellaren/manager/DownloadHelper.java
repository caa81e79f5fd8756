/*
 * Names download files and resolves them to file Uris in the public Downloads folder.
 */
package com.wellaren.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/** Where downloads go: the device's download folder. */
public final class DownloadHelper {
    private File folder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public void prepareDownloadFolder() {
        // The result is ignored; mkdirs also returns false when the folder already exists.
        folder().mkdirs();
    }

    public String getFileName(String contentDisposition, String url, String mimeType) {
        // URLUtil takes the URL first, so the arguments are reordered here.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getFileUri(String fileName) {
        return Uri.fromFile(new File(folder(), fileName));
    }
}
