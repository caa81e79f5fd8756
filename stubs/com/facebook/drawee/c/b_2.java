/*
 * Stand-in for Fresco's controller builder (shrunk name b_2): takes the image request and the
 * view's old controller, and builds the controller; the old one is kept when it shows the same
 * image. d_3 is the tap-to-retry switch, which this stand-in does not offer.
 */
package com.facebook.drawee.c;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public abstract class b_2 {
    public boolean d_3;
    private ImageRequest imageRequest;
    private DraweeController oldController;

    public b_2 a(ImageRequest request) {
        this.imageRequest = request;
        return this;
    }

    public b_2 a(DraweeController controller) {
        this.oldController = controller;
        return this;
    }

    public DraweeController c() {
        if (oldController != null && oldController.uri.equals(imageRequest.uri)) {
            return oldController;
        }
        return new DraweeController(imageRequest.uri);
    }
}
