package com.evdalor.swing;

import javax.swing.JPanel;

/**
 * A panel of settings: display() fills its widgets from the values it edits,
 * save() writes them back.
 */
public interface PropertySheet {

  /** @return the panel to show */
  JPanel getPanel();

  /** @return the sheet's title */
  String getTitle();

  /** Fills the widgets from the values; called each time the sheet is shown. */
  void display();

  /** Writes the widgets back into the values; called when the sheet is left. */
  void save();
}
