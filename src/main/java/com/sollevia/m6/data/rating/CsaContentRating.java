/*
 * The French content ratings, each with its numeric code and the drawable shown for it; parse maps
 * a code back to its rating.
 */
package com.sollevia.m6.data.rating;

import fr.m6.m6musicplayer.R;

/**
 * French CSA ratings, coded 1 (all audiences) to 5 (18 and over). All audiences shows no icon.
 */
public enum CsaContentRating {
    /**
     * Icon 0 means no drawable, so callers must check for 0 before using getIconResId.
     */
    CSA_TP(1, 0),
    CSA_10(2, R.drawable.csa_10),
    CSA_12(3, R.drawable.csa_12),
    CSA_16(4, R.drawable.csa_16),
    CSA_18(5, R.drawable.csa_18);

    private final int mCode;
    private final int mIconResId;

    CsaContentRating(int code, int iconResId) {
        mCode = code;
        mIconResId = iconResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    /**
     * Unknown codes give CSA_TP.
     */
    public static CsaContentRating parse(int code) {
        for (CsaContentRating rating : values()) {
            if (rating.mCode == code) {
                return rating;
            }
        }
        // Example: parse(3) gives CSA_12; parse(0) or parse(6) gives CSA_TP.
        return CSA_TP;
    }
}
