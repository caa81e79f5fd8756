/*
 * Stand-in for the cardslib card with a list: a header and one row per child. init() builds the
 * header and the children; the card view lays them out, one getChildLayoutId() layout per row
 * filled by setupChildView(child, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    /** A list row. */
    public interface ListObject {
    }

    /** Called with the row that was tapped. */
    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    /** A row of a card, with its tap listener. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener onItemClick;

        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClick = listener;
        }

        public OnItemClickListener getOnItemClickListener() {
            return onItemClick;
        }
    }

    private CardHeader cardHeader;
    private List<ListObject> children;
    private boolean swipeable = true;

    public CardWithList(Context context) {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(ListObject object, View view);

    public void init() {
        cardHeader = initCardHeader();
        initCard();
        children = initChildren();
    }

    /** Whether the card may be swiped away; this stand-in keeps every card in place. */
    protected void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public CardHeader getCardHeader() {
        return cardHeader;
    }

    public List<ListObject> getChildren() {
        return children;
    }
}
