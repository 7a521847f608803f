/*
 * Gives wizard pages a shared base in which each page is its own JPanel. The page starts with a
 * null layout, so subclasses place children by pixel bounds through the five-argument add. save
 * and display are empty hooks that subclasses override to move values between their widgets and
 * their options.
 */
package com.evdalor.firestorm.codegen.common.wizard;

import com.evdalor.swing.WizardPage;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Base class for all FireStorm/DAO Wizard Pages
 */

public abstract class AbstractWizardPage extends JPanel implements WizardPage {

  protected String title;

  protected AbstractWizardPage() {
    this("No Title");
  }

  protected AbstractWizardPage(String title) {
    this.title = title;
    setLayout(null);
  }
  public JPanel getPanel() {
    return this;
  }
  public String getTitle() {
    return title;
  }
  public String getDescription() {
    return "We haven't written anything useful about this page just yet so please refer to the user manual if you are unsure about anything.";
  }

  /**
   * Sets bounds before adding, which a null layout needs because it never sizes children itself.
   */
  public void add(Component component, int x, int y, int w, int h) {
    component.setBounds(x,y,w,h);
    add(component);
  }

  public void save() {}

  public void display() {}
}
