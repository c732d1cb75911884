/*
 * Creates the details-screen logo view at a fixed width and height given at construction, scaled
 * with FIT_CENTER so the whole image fits inside that box and keeps its aspect ratio.
 */
package com.lorririo.retro;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.Presenter;

class DetailsOverviewLogoPresenter_GameDetail extends DetailsOverviewLogoPresenter {
    final int mWidth;
    final int mHeight;

    DetailsOverviewLogoPresenter_GameDetail(int xWidth, int xHeight) {
        mWidth = xWidth;
        mHeight = xHeight;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false);
        // Replaces whatever size the inflated layout sets; binding the image is left to the base
        // class.
        imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(mWidth, mHeight));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return new DetailsOverviewLogoPresenter.ViewHolder(imageView);
    }
}
