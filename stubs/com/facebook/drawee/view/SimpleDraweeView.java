/*
 * Stand-in for Fresco's SimpleDraweeView: shows its controller's image, a res:/// drawable at
 * once or an http(s) image fetched off the UI thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return controller;
    }

    /**
     * Unlike Fresco, which accepts a null controller, this stub throws on null, and it fetches
     * every http image anew without Fresco's cache.
     */
    public void setController(final DraweeController controller) {
        this.controller = controller;
        if ("res".equals(controller.uri.getScheme())) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
            return;
        }
        setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(controller.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (SimpleDraweeView.this.controller == controller) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ex) {
                    android.util.Log.w("SimpleDraweeView", "Image not loaded: " + controller.uri, ex);
                }
            }
        }).start();
    }
}
