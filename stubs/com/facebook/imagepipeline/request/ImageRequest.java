package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for Fresco's image request: the Uri of the image to show. */
public final class ImageRequest {
    public final Uri uri;

    ImageRequest(Uri uri) {
        this.uri = uri;
    }
}
