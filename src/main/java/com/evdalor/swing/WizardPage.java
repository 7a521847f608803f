package com.evdalor.swing;

/**
 * A property sheet shown as a step of a Wizard, with a description shown above it.
 */
public interface WizardPage extends PropertySheet {

  /** @return a few sentences telling the user what the page is for */
  String getDescription();
}
