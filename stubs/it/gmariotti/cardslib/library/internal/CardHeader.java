/*
 * Stand-in for the cardslib card header: a title and the layout that shows it. The card view
 * inflates the layout and hands it to setupInnerViewElements(View) to fill.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public String mTitle;
    private final int innerLayout;

    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setupInnerViewElements(View view) {
    }
}
