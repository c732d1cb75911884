/*
 * Holds the fixed set of supported platform names as string constants, returns them as a list and
 * checks whether a given string is one of them.
 */
package com.lorririo.retro;

import java.util.ArrayList;
import java.util.List;

public class Platforms {

    public static final String kAtari2600 = "Atari 2600";
    public static final String kAtari5200 = "Atari 5200";
    public static final String kAtari7800 = "Atari 7800";
    public static final String kAtari8Bit = "Atari 8-Bit";
    public static final String kAtariLynx = "Atari Lynx";
    public static final String kColecoVision = "ColecoVision";
    public static final String kIntellivision = "Intellivision";
    public static final String kNintendoGameBoy = "Nintendo Game Boy";
    public static final String kNintendoNES = "Nintendo NES";
    public static final String kVectrex = "Vectrex";

    private static final String TAG = "Platforms";

    /**
     * Builds a new ArrayList on each call, so callers may modify the result without affecting
     * other callers; the order follows the add calls, with the Atari systems first.
     */
    public static List<String> sGetAllPlatforms() {
        List<String> platforms = new ArrayList<>();
        platforms.add(kAtari2600);
        platforms.add(kAtari5200);
        platforms.add(kAtari7800);
        platforms.add(kAtari8Bit);
        platforms.add(kAtariLynx);
        platforms.add(kColecoVision);
        platforms.add(kIntellivision);
        platforms.add(kNintendoGameBoy);
        platforms.add(kNintendoNES);
        platforms.add(kVectrex);

        return platforms;
    }

    /**
     * Exact, case-sensitive match against the ten constants, so "atari 2600" is rejected. Each
     * constant is the receiver of equals, so a null argument returns false instead of throwing. A
     * new platform must be added here as well as in sGetAllPlatforms.
     */
    public static boolean sIsValidPlatform(String platform) {
        return kAtari2600.equals(platform)
                || kAtari5200.equals(platform)
                || kAtari7800.equals(platform)
                || kAtari8Bit.equals(platform)
                || kAtariLynx.equals(platform)
                || kColecoVision.equals(platform)
                || kNintendoGameBoy.equals(platform)
                || kIntellivision.equals(platform)
                || kNintendoNES.equals(platform)
                || kVectrex.equals(platform);
    }
}
