/*
 * Builds a fixed palette of Compose colors once, when the class is first initialized, and exposes
 * each one through a static getter. Every value comes from Compose's Color(Long) factory, which
 * takes a 0xAARRGGBB literal. Java sees the Kotlin Color value class as its underlying long, so
 * the factory's result is stored as a long holding the color's packed form rather than the literal
 * itself. Three entries are aliases that copy another entry's value.
 */
package com.lorririo.retro.theming;

public final class ColorKt {
    /**
     * Each field is a blank static final that is assigned exactly once in the static block below.
     */
    private static final long Gray11;
    private static final long Gray222;
    private static final long Gray303030;
    private static final long Gray444;
    private static final long Gray888;
    private static final long control_darker;
    private static final long control_lighter;
    private static final long Red200;
    private static final long red_darker;
    private static final long red_lighter;
    private static final long Color_ButtonBorder;
    private static final long ArgonBlue;
    private static final long ArgonBlueDarker;
    private static final long ArgonOrange;
    private static final long ArgonOrangeLighter;
    private static final long onSecondary;
    private static final long RatingStar;
    private static final long error;

    static {
        Gray303030 = androidx.compose.ui.graphics.ColorKt.Color(0xFF303030L);
        Gray222 = androidx.compose.ui.graphics.ColorKt.Color(0xFF222222L);
        Gray444 = androidx.compose.ui.graphics.ColorKt.Color(0xFF444444L);
        Gray888 = androidx.compose.ui.graphics.ColorKt.Color(0xFF888888L);
        Gray11 = androidx.compose.ui.graphics.ColorKt.Color(0xFF111111L);

        // These aliases must come after the assignments of Gray444 and Gray888, because reading a
        // blank static final before it is assigned does not compile.
        control_darker = Gray444;
        control_lighter = Gray888;

        // Color.White's and Color.Black's values: Kotlin names their getters getWhite-0d7_KjU and
        // getBlack-0d7_KjU, which Java cannot call.
        Color_ButtonBorder = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFFFFFL);

        // For example, 0xFF59A0FF reads as alpha FF, red 59, green A0 and blue FF. Every literal
        // here starts with FF, so every color is fully opaque.
        ArgonBlue = androidx.compose.ui.graphics.ColorKt.Color(0xFF59A0FFL);
        ArgonBlueDarker = androidx.compose.ui.graphics.ColorKt.Color(0xFF0D2A63L);
        ArgonOrange = androidx.compose.ui.graphics.ColorKt.Color(0xFFFF8823L);
        ArgonOrangeLighter = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFC28DL);
        onSecondary = androidx.compose.ui.graphics.ColorKt.Color(0xFF000000L);
        RatingStar = androidx.compose.ui.graphics.ColorKt.Color(0xFFFFD42AL);

        Red200 = androidx.compose.ui.graphics.ColorKt.Color(0xFFF297A2L);
        red_darker = androidx.compose.ui.graphics.ColorKt.Color(0xFF880000L);
        red_lighter = androidx.compose.ui.graphics.ColorKt.Color(0xFFEE0000L);

        // error copies Red200's packed value, so getError and getRed200 return the same long, and
        // changing Red200 also changes error.
        error = Red200;
    }

    /**
     * The getters only return precomputed values. The first call to any of them triggers class
     * initialization, which runs the static block.
     */
    public static final long getGray303030() {
        return Gray303030;
    }

    public static final long getGray222() {
        return Gray222;
    }

    public static final long getGray444() {
        return Gray444;
    }

    public static final long getGray888() {
        return Gray888;
    }

    public static final long getGray11() {
        return Gray11;
    }

    public static final long getControl_darker() {
        return control_darker;
    }

    public static final long getControl_lighter() {
        return control_lighter;
    }

    public static final long getColor_ButtonBorder() {
        return Color_ButtonBorder;
    }

    public static final long getArgonBlue() {
        return ArgonBlue;
    }

    public static final long getArgonBlueDarker() {
        return ArgonBlueDarker;
    }

    public static final long getArgonOrange() {
        return ArgonOrange;
    }

    public static final long getArgonOrangeLighter() {
        return ArgonOrangeLighter;
    }

    public static final long getOnSecondary() {
        return onSecondary;
    }

    public static final long getRatingStar() {
        return RatingStar;
    }

    public static final long getRed200() {
        return Red200;
    }

    public static final long getRed_darker() {
        return red_darker;
    }

    public static final long getRed_lighter() {
        return red_lighter;
    }

    public static final long getError() {
        return error;
    }
}
