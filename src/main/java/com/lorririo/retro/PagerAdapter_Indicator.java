/*
 * Builds the pages of a walk-through pager, one per WalkThroughModel constant, in the order the
 * constants are declared. instantiateItem inflates a layout for the position and fills its image,
 * message and title from the model's resource ids. It then adds the view to the container and
 * returns that same view as the page key. That is why isViewFromObject compares by identity and
 * destroyItem casts the key back to a View to remove it.
 */
package com.lorririo.retro;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

class PagerAdapter_Indicator extends PagerAdapter {

    /**
     * Colour ints resolved once in the constructor, not resource ids; only color_Brighter ends up
     * visible, because the dimmer span covers no text.
     */
    private int color_Brighter;
    private int color_Dimmer;
    private Context fContext;

    public PagerAdapter_Indicator(Context context) {
        this.fContext = context;
        this.color_Brighter = ContextCompat.getColor(context, R.color.textColorWalkThroughBrighter);
        this.color_Dimmer = ContextCompat.getColor(context, R.color.textColorWalkThroughDimmer);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count equals the number of enum constants, so adding a constant adds a page;
        // instantiateItem indexes values() directly with the position.
        return WalkThroughModel.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WalkThroughModel walkThrough = WalkThroughModel.values()[position];

        LayoutInflater layoutInflater;
        int layoutRes;
        // Positions 0 and 2 (the first and third pages) use the reverse layout, and every other
        // page uses the normal one, so from position 3 onward all pages look alike.
        if (position == 0 || position == 2) {
            layoutInflater = LayoutInflater.from(fContext);
            layoutRes = R.layout.walkthrough_item_reverse;
        } else {
            layoutInflater = LayoutInflater.from(fContext);
            layoutRes = R.layout.walkthrough_item;
        }

        // attachToRoot is false, so the container only supplies layout params; the view is
        // attached explicitly by addView below.
        View view = layoutInflater.inflate(layoutRes, container, false);
        ImageView imgView = view.findViewById(R.id.walkThrough_img_item);
        TextView titleView = view.findViewById(R.id.walkThrough_title_item);
        TextView messageView = view.findViewById(R.id.walkThrough_message_item);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        imgView.setImageResource(walkThrough.getImage());
        messageView.setText(fContext.getString(walkThrough.getMessage()));


        String titleStr = fContext.getString(walkThrough.getTitle());
        // The split words are picked out but not used; the whole title is shown in the brighter colour.
        String[] titleWords;
        String brighterWord;
        String dimmerWord;
        if (titleStr.contains(" ")) {
            titleWords = titleStr.split(" ");
            brighterWord = titleWords[0];
            dimmerWord = titleWords[1];
        } else {
            // The lookahead splits before each capital letter without dropping any letters, e.g.
            // "RetroGames" gives "Retro" and "Games".
            titleWords = titleStr.split("(?=[A-Z])");
            if (titleWords.length > 2) {
                brighterWord = titleWords[1];
                dimmerWord = titleWords[2];
            } else if (titleWords.length > 1) {
                brighterWord = titleWords[0];
                dimmerWord = titleWords[1];
            } else {
                brighterWord = titleWords[0];
            }
        }


        SpannableString brighterWordSpannable = new SpannableString(titleStr);
        // The span runs from index 0 to the title's length, so every character of the title gets
        // the brighter colour.
        brighterWordSpannable.setSpan(new ForegroundColorSpan(color_Brighter), 0, titleStr.length(), 0);
        builder.append(brighterWordSpannable);

        // An empty string with a zero-length span adds no characters, so the shown title text is
        // exactly titleStr.
        SpannableString dimmerWordSpannable = new SpannableString("");
        dimmerWordSpannable.setSpan(new ForegroundColorSpan(color_Dimmer), 0, 0, 0);
        builder.append(dimmerWordSpannable);
        titleView.setText(builder, TextView.BufferType.SPANNABLE);

        // The page must be in the container when instantiateItem returns; the returned view is the
        // key later passed to destroyItem and isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }
}
