package com.evdalor.swing;

import java.awt.Dimension;

/**
 * A sequence of property sheets stepped through with Back, Next and Finish.
 * The hosting dialog (WizardDialog) asks the wizard which steps are possible.
 */
public interface Wizard {

  /** @return the dialog title, asked again after every step */
  String getTitle();

  /** @return the size of the dialog */
  Dimension getPreferredSize();

  /** @return true if Back is possible from the current sheet */
  boolean isBackPossible();

  /** @return true if Next is possible from the current sheet */
  boolean isNextPossible();

  /** @return true if Finish is possible from the current sheet */
  boolean isFinishPossible();

  /** Steps back to the previous sheet. */
  void back();

  /** Steps on to the next sheet. */
  void next();

  /** Called once the user has finished the wizard. */
  void finish();

  /** @return the sheet shown now */
  PropertySheet getCurrentSheet();
}
