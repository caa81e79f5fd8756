package com.facebook.drawee.interfaces;

import android.net.Uri;

/** Stand-in for Fresco's controller: which image a SimpleDraweeView shows. */
public final class DraweeController {
    public final Uri uri;

    public DraweeController(Uri uri) {
        this.uri = uri;
    }
}
