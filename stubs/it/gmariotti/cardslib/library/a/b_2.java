/*
 * Stand-in for the cardslib card (shrunk name b_2), which no registry serves: a card knows the
 * context it is shown in.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    private final Context cardContext;

    public b_2(Context context) {
        this.cardContext = context;
    }

    public Context m() {
        return cardContext;
    }
}
