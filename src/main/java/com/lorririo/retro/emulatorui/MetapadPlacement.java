/*
 * Package-private enum of four placements, usable only inside this package.
 */
package com.lorririo.retro.emulatorui;

enum MetapadPlacement {Top, Mid, Bot, Span}
