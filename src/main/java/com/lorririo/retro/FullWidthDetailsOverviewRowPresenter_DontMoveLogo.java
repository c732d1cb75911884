/*
 * Details-row presenter that inflates its own row layout and, after the base class lays out the
 * logo, sets the logo's top margin to the lb_details_v2_blank_height dimension.
 */
package com.lorririo.retro;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

// Gives the logo a fixed top margin, so that it does not change position as the details row lays out.
class FullWidthDetailsOverviewRowPresenter_DontMoveLogo extends FullWidthDetailsOverviewRowPresenter {
    public FullWidthDetailsOverviewRowPresenter_DontMoveLogo(Presenter detailsPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);
    }

    @Override protected int getLayoutResourceId() { return R.layout.tv_details_overview_row; }

    @Override protected void onLayoutLogo(
            FullWidthDetailsOverviewRowPresenter.ViewHolder vh,
            int oldState,
            boolean logoChanged
    ) {
        super.onLayoutLogo(vh, oldState, logoChanged);

        View logoView = vh.getLogoViewHolder().view;
        // The logo's layout params must be MarginLayoutParams or this cast throws.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
        int detailsBlankHeight = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height);
        // Overwrites whatever margin the base class chose, so the logo keeps one offset across
        // state changes.
        p.topMargin = detailsBlankHeight;
        logoView.setLayoutParams(p);
    }
}
