package com.lorririo.retro.amazon_iap;

import androidx.compose.ui.graphics.drawscope.DrawScope;

public interface c_2 extends DrawScope {
  /**
   * Adds drawContent to the DrawScope calls this interface inherits.
   */
  void drawContent();
}
