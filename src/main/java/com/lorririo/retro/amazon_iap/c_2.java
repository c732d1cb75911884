package com.lorririo.retro.amazon_iap;

public interface c_2 extends DrawScope {
  /**
   * Adds drawContent to the DrawScope calls this interface inherits.
   */
  void drawContent();
}
