package com.evdalor.firestorm.api.studio;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;

/**
 * Helpers for placing dialogs.
 */
public class DialogUtil {

  /**
   * Sizes the window so that its content area is the given size and centres it on the screen.
   */
  public static void centre(Window window, Dimension size) {
    window.pack();
    Insets in = window.getInsets();
    window.setSize(size.width + in.left + in.right, size.height + in.top + in.bottom);
    window.setLocationRelativeTo(null);
  }
}
