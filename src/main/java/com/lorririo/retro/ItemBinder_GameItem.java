/*
 * Binds GameItem entries to list rows or grid cells for the mva3 adapter. createViewHolder picks
 * the grid or list layout from mIsGrid. Each ViewHolder looks up its child views once and sends
 * taps and D-pad center presses to onItemClick. bindViewHolder fills in the title, a
 * developer/publisher line, the platform icon, the cover image, the rating and the last-played
 * text. The optional parts are hidden when the item has no value for them.
 */
package com.lorririo.retro;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mva3.adapter.ItemViewHolder;

class ItemBinder_GameItem extends mva3.adapter.ItemBinder<GameItem, ItemBinder_GameItem.ViewHolder> {
    private final String TAG = "ItemBinder_GameItem";
    /**
     * Read only when a holder is created, so changing it affects new holders while existing ones
     * keep their layout.
     */
    public boolean mIsGrid = false;
    /**
     * Passed to each ViewHolder this binder creates.
     */
    final Fragment_GameList fFGL;

    ItemBinder_GameItem(Fragment_GameList fgl) {
        fFGL = fgl;
    }

    @Override
    public boolean canBindData(Object item) {
        // The adapter uses this check to send GameItem instances to this binder.
        return item instanceof GameItem;
    }

    static class ViewHolder extends ItemViewHolder<GameItem> {

        private final TextView cartName;
        private final TextView lineTwo;
        private final ImageView gameImage;
        private final ImageView platformImage;
        private final TextView lastPlayed;
        private final RatingBar ratingBar;
        private final View recommended;
        private final Fragment_GameList fFGL;

        public ViewHolder(View itemView, Fragment_GameList fgl) {
            super(itemView);
            fFGL = fgl;
            // The listener is set once per holder and reused across binds, so the position check
            // runs at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the item exists in the adapter and has not been removed
                    if (RecyclerView.NO_POSITION != getAbsoluteAdapterPosition()) {
                        onItemClick();
                    }
                }
            });
            cartName = itemView.findViewById(R.id.gameName);
            lineTwo = itemView.findViewById(R.id.publisher);
            gameImage = itemView.findViewById(R.id.thumbImage);
            platformImage = itemView.findViewById(R.id.icon_platform);
            lastPlayed = itemView.findViewById(R.id.lastPlayed);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            recommended = itemView.findViewById(R.id.recommended);
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Click only on the first key-down; repeats and key-up are consumed
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            onItemClick();
                        }
                        return true;
                    } else {
                        // Returning false leaves other keys, such as the D-pad arrows, to normal
                        // focus handling.
                        return false;
                    }
                }
            });
        }

        public TextView getCartName() {
            return cartName;
        }

        public ImageView getGameImage() {
            return gameImage;
        }

        public TextView getLastPlayed() {
            return lastPlayed;
        }

        public TextView getLineTwo() {
            return lineTwo;
        }

        public ImageView getPlatformImage() {
            return platformImage;
        }

        public RatingBar getRatingBar() {
            return ratingBar;
        }

        public View getRecommended() {
            return recommended;
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Binding allows the recommended view to be missing from the inflated layout, so the two
        // layouts need not both contain it.
        if (mIsGrid) {
            return new ViewHolder(inflate(parent, R.layout.entry_gameitem_ingrid), fFGL);
        } else {
            return new ViewHolder(inflate(parent, R.layout.entry_gameitem_inlist), fFGL);
        }
    }

    @Override
    public void bindViewHolder(ViewHolder holder, GameItem gameItem) {
        holder.getCartName().setText(gameItem.mTitle);
        // findViewById returned null if the inflated layout has no recommended view.
        if (holder.getRecommended() != null) {
            if (gameItem.mRecommended > 0.0) {
                holder.getRecommended().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space, so rows with and without the marker
                // line up.
                holder.getRecommended().setVisibility(View.INVISIBLE);
            }
        }

        // Example: developer A and publisher B give A/B. A developer equal to the publisher, or an
        // empty or null developer, gives just the publisher. Developer A with no publisher gives
        // A.
        if (gameItem.mDeveloper != null
                && !gameItem.mDeveloper.isEmpty()
                && !gameItem.mDeveloper.equals(gameItem.mPublisher)) {
            if (gameItem.mPublisher != null && !gameItem.mPublisher.isEmpty()) {
                holder.getLineTwo().setText(gameItem.mDeveloper + "/" + gameItem.mPublisher);
            } else {
                holder.getLineTwo().setText(gameItem.mDeveloper);
            }
        } else {
            holder.getLineTwo().setText(gameItem.mPublisher);
        }
        // Holders are recycled, so both images are cleared first; otherwise the previous item's
        // images would show until the new ones are set.
        holder.getPlatformImage().setImageDrawable(null);
        holder.getGameImage().setImageDrawable(null);

        final Drawable d = Utils_GameStuff.sGetIconDrawableFromPlatform(holder.getCartName().getContext(), gameItem.mPlatform);
        // The platform icon is looked up now but is set only when sSetDrawableForList runs this
        // callback.
        final Runnable r = () -> holder.getPlatformImage().setImageDrawable(d);
        Utils_GameStuff.sSetDrawableForList(holder.getGameImage(), gameItem, r);
        // A null rating hides the bar; any non-null value, including zero, shows it.
        if (gameItem.mRating == null) {
            holder.getRatingBar().setVisibility(View.INVISIBLE);
        } else {
            holder.getRatingBar().setVisibility(View.VISIBLE);
            holder.getRatingBar().setRating(gameItem.mRating.floatValue());
        }
        // A null string means there is no last-played text, and the view is hidden.
        String s = Utils_GameStuff.sGetLastPlayedString(gameItem);
        if (s == null) {
            holder.getLastPlayed().setVisibility(View.INVISIBLE);
        } else {
            holder.getLastPlayed().setVisibility(View.VISIBLE);
            holder.getLastPlayed().setText(s);
        }
    }
}
