/*
 * Holds only string constants: five subscription SKU identifiers, made of monthly and yearly pairs
 * under two naming prefixes plus SKU_COMP, and a private log tag.
 */
package com.lorririo.retro;

public final class ViewModel_GoogleSubKt {
    public static final String SKU_AMAZON_MONTHLY = "com.lorririo.retro.subscription.earlyadopter.monthly";
    public static final String SKU_AMAZON_YEARLY = "com.lorririo.retro.subscription.earlyadopter.yearly";
    public static final String SKU_COMP = "comp";
    public static final String SKU_SUBSCRIPTION_MONTHLY = "retro.earlyadopter.monthly";
    public static final String SKU_SUBSCRIPTION_YEARLY = "retro.earlyadopter.yearly";
    private static final String TAG = "ViewModel_GoogleSub";
}
