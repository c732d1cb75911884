/*
 * Three display-duration choices: Long, Short and None.
 */
package com.lorririo.common;

public enum DisplayDuration { Long, Short, None }
