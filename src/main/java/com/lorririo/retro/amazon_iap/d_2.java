package com.lorririo.retro.amazon_iap;

import androidx.compose.ui.graphics.Canvas;

public interface d_2 {

    Canvas getCanvas();

    /**
     * Size is read as one long, the same form setSize_uvyYCjk takes.
     */
    long getSize_NH_jbRc();

    i_2 getTransform();

    void setSize_uvyYCjk(long size);
}
