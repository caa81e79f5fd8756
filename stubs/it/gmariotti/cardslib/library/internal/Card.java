/* Stand-in for the cardslib card, which no registry serves: a card knows the context it is shown in. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private final Context cardContext;

    public Card(Context context) {
        this.cardContext = context;
    }

    public Context getContext() {
        return cardContext;
    }
}
