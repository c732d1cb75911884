/*
 * Fills the game detail description view from a GameItemWithDetail: a rating bar, the title,
 * developer and publisher labels, and a block of name-value detail lines. onCreateViewHolder
 * inflates the layout and onBindViewHolder fills it for each item, attaching on each bind the
 * rating listener given at construction.
 */
package com.lorririo.retro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;

import java.util.List;

class DetailsDescriptionPresenter extends Presenter {

    final RatingBar.OnRatingBarChangeListener fRatingListener;

    DetailsDescriptionPresenter(RatingBar.OnRatingBarChangeListener pRatingListener) {
        fRatingListener = pRatingListener;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {

        RatingBar ratingBar = vh.view.findViewById(R.id.ratingBar);

        TextView label1 = vh.view.findViewById(R.id.primary_text);
        TextView label2 = vh.view.findViewById(R.id.secondary_text_first);
        TextView label3 = vh.view.findViewById(R.id.secondary_text_second);
        TextView label4 = vh.view.findViewById(R.id.extra_text);

        GameItemWithDetail game = (GameItemWithDetail) item;

        if (! FirebaseAuthManager.sIsAvailable()) {
            ratingBar.setVisibility(View.GONE);
        } else {
            Number value = game.fGameItem.mRating;
            // A missing rating shows as 0 stars.
            ratingBar.setRating((value != null) ? value.floatValue() : 0.0F);

            ratingBar.setOnRatingBarChangeListener(fRatingListener);
        }

        label1.setText(game.fGameItem.mTitle);

        String label3text = null;
        // When developer and publisher match, label3 is set to null so the same name is not shown
        // twice.
        if (CommonUtils.sSafeEquals(game.fGameItem.mDeveloper, game.fGameItem.mPublisher)) {
            label2.setText(game.fGameItem.mDeveloper);
        } else {
            label2.setText(game.fGameItem.mDeveloper);
            label3text = game.fGameItem.mPublisher;
        }
        label3.setText(label3text);

        // Only name-value entries are shown, one per line as "name: value", or just "name" when
        // the value is null; other entry kinds are skipped.
        StringBuilder so = new StringBuilder();
        List<GameDetailEntry> detailEntries = Utils_GameStuff.sGameDetailEntriesFromGameItemAndDetail(game.fGameItem, game.fGameDetail, true);
        for (GameDetailEntry gde : detailEntries) {
            if (gde instanceof GameDetailEntry_NameValue) {
                GameDetailEntry_NameValue gdenv = (GameDetailEntry_NameValue) gde;
                so.append(gdenv.fName);
                if (gdenv.fValue != null) {
                    so.append(": ");
                    so.append(gdenv.fValue);
                }
                so.append("\n");
            }
        }
        label4.setText(so.toString());
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_tv_gamedetail, null);

        return new Presenter.ViewHolder(v);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }
}
