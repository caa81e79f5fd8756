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

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.getCardHeader().getInnerLayout(), this, false);
        card.getCardHeader().a(headerView);
        addView(headerView);
        for (final a_2.c child : card.getChildren()) {
            View row = card.a(child, inflater.inflate(card.d(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    a_2.d listener = ((a_2.a_3) child).getOnItemClickListener();
                    if (listener != null) {
                        listener.a(child);
                    }
                }
            });
            addView(row);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
