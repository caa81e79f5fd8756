/*
 * Stand-in for the cardslib card with a list (shrunk name a_2): a header and one row per child.
 * A() builds the header and the children; the card view lays them out, one d() layout per row
 * filled by a(child, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** A list row. */
    public interface c {
    }

    /** Called with the row that was tapped. */
    public interface d {
        void a(c object);
    }

    /** A row of a card, with its tap listener. */
    public static class a_3 implements c {
        private d onItemClick;

        public a_3(b_2 parentCard) {
        }

        public void a(d listener) {
            this.onItemClick = listener;
        }

        public d getOnItemClickListener() {
            return onItemClick;
        }
    }

    private i cardHeader;
    private List<c> children;
    private boolean swipeable = true;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    public abstract int d();

    public abstract View a(c object, View view);

    public void A() {
        cardHeader = a();
        b();
        children = c();
    }

    /** Whether the card may be swiped away; this stand-in keeps every card in place. */
    protected void a(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public i getCardHeader() {
        return cardHeader;
    }

    public List<c> getChildren() {
        return children;
    }
}
