/*
 * Declares an empty final class with no members, which cannot be subclassed.
 */
package com.lorririo.retro.amazon_iap;

public final class AmazonIap {
}
