package com.lorririo.retro.theming;

import unit.RoundedCornerShapeKt;

import g0.Shapes;

import l2.Dp;

public final class ShapeKt {
    /**
     * Built once at class load; the third shape gets 8 dp rounded corners and is shared by all
     * callers.
     */
    private static final Shapes Shapes_Argon;

    static {
        // Mask 3 leaves the small and medium shapes at their defaults
        Shapes_Argon = new Shapes(
                null,
                null,
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(8)),
                3,
                null
        );
    }

    public static final Shapes getShapes_Argon() {
        return Shapes_Argon;
    }
}
