/*
 * Stand-in for the cardslib card header (shrunk name i): a title and the layout that shows it.
 * The card view inflates the layout and hands it to a(View) to fill.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    private final int innerLayout;

    public i(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    public void a(String title) {
        this.A = title;
    }

    public void a(View view) {
    }
}
