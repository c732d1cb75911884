package com.lorririo.retro.amazon_iap;

import androidx.compose.ui.graphics.Path;

public interface i_2 {

    void clipPath_mtrdD_E(Path path, int clipOp);

    void clipRect_N_I0leg(float left, float top, float right, float bottom, int clipOp);

    void inset(float left, float top, float right, float bottom);

    /**
     * Scaling happens around pivot, which is passed as one long rather than two floats.
     */
    void scale_0AR0LA0(float scaleX, float scaleY, long pivot);

    void transform_58bKbWc(float[] matrix);

    void translate(float left, float top);
}
