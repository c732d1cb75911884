/*
 * Defines four fixed button codes as enum constants.
 */
package com.lorririo.retro.amazon_iap;

public enum AmazonButtonCode
{SUBSCRIBE, MANAGE, PURCHASE_INFO, EXIT}
