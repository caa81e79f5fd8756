/*
 * Stand-in for Fresco's controller builder: takes the image request and the view's old
 * controller, and builds the controller; the old one is kept when it shows the same image.
 */
package com.facebook.drawee.controller;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public abstract class AbstractDraweeControllerBuilder {
    private ImageRequest imageRequest;
    private DraweeController oldController;

    public AbstractDraweeControllerBuilder setImageRequest(ImageRequest request) {
        this.imageRequest = request;
        return this;
    }

    /** Tap-to-retry is not offered here, so the switch is only taken. */
    public AbstractDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        return this;
    }

    public AbstractDraweeControllerBuilder setOldController(DraweeController controller) {
        this.oldController = controller;
        return this;
    }

    public DraweeController build() {
        if (oldController != null && oldController.uri.equals(imageRequest.uri)) {
            return oldController;
        }
        return new DraweeController(imageRequest.uri);
    }
}
