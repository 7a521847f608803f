package com.evdalor.firestorm.api.studio;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Small button beside a form's fields that fills them from the configuration: a click calls
 * performAutofill(). Without a studio there is no configuration, so the button is disabled.
 */
public abstract class AutofillButton extends JButton {

  /**
   * @param studio the studio whose configuration the fields are filled from; may be null
   * @param owner the panel holding the fields
   */
  public AutofillButton(Studio studio, Component owner) {
    super("...");
    setMargin(new Insets(0, 0, 0, 0));
    setEnabled(studio != null);
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        performAutofill();
      }
    });
  }

  /** Fills the owner's fields. */
  public abstract void performAutofill();
}
