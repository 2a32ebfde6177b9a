/*
 * Builds the intent for a card's full book list, carrying the card type id and the title to show
 * as string extras.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** A card's whole book list, a screen of the wider app that this one only opens. */
public class NewBookListActivity extends Activity {
    public static final String EXTRA_CARD_TYPE_ID = "cardTypeId";
    public static final String EXTRA_TITLE = "title";

    public static Intent createIntent(Context context, String cardTypeId, String title) {
        // The card type id travels as a String, as HotModelByCardTitle keeps it.
        return new Intent(context, NewBookListActivity.class).putExtra(EXTRA_CARD_TYPE_ID, cardTypeId)
                .putExtra(EXTRA_TITLE, title);
    }
}
