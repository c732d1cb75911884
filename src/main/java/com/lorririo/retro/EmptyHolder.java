/*
 * Declares a final class with no fields or methods, so it holds no state.
 */
package com.lorririo.retro;

public final class EmptyHolder {
}
