/*
 * Stand-in for the cardslib card view: shows the card's header, then one row per child; a
 * tapped row calls that child's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * The cardslib view is a CardView whose setCard takes any Card; this stub is a plain vertical
 * LinearLayout with no card frame, and its setCard takes only a CardWithList.
 */
public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.getCardHeader().getInnerLayout(), this, false);
        card.getCardHeader().setupInnerViewElements(headerView);
        addView(headerView);
        for (final CardWithList.ListObject child : card.getChildren()) {
            View row = card.setupChildView(child, inflater.inflate(card.getChildLayoutId(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardWithList.OnItemClickListener listener = ((CardWithList.DefaultListObject) child).getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(child);
                    }
                }
            });
            addView(row);
        }
    }

    /** Replaces the card shown. */
    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
