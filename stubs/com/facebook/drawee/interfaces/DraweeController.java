/* Stand-in for Fresco's controller: which image a SimpleDraweeView shows. */
package com.facebook.drawee.interfaces;

import android.net.Uri;

public final class DraweeController {
    public final Uri uri;

    public DraweeController(Uri uri) {
        this.uri = uri;
    }
}
