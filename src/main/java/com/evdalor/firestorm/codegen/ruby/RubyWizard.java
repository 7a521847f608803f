/*
 * Single-page wizard for editing the Ruby output directory. Pages are numbered from 1 and
 * getCurrentSheet maps the page number to sheet[currentPage-1]; with NUM_PAGES at 1, back and next
 * are never offered and finishing is always allowed. The inner page shares the provider's options
 * instance: display copies the directory into a text field and save writes the field back.
 */
package com.evdalor.firestorm.codegen.ruby;

import com.evdalor.firestorm.codegen.common.wizard.AbstractWizardPage;
import com.evdalor.swing.PropertySheet;
import com.evdalor.swing.Wizard;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class RubyWizard implements Wizard {
  private PropertySheet[] sheet;
  private int NUM_PAGES = 1;
  /**
   * Page numbers are 1-based; isBackPossible and isNextPossible keep them within 1..NUM_PAGES.
   */
  private int currentPage = 1;

  public RubyWizard(RubyProviderOptions options) {
    sheet = new PropertySheet[1];
    sheet[0] = new RubyOptionPropertySheet(options);
  }

  public String getTitle() {
    return "Ruby DAO for MySQL Code Generator";
  }

  public Dimension getPreferredSize() {
    return new Dimension(500, 400);
  }

  public boolean isBackPossible() {
    return currentPage > 1;
  }

  public boolean isNextPossible() {
    return currentPage < NUM_PAGES;
  }

  public boolean isFinishPossible() {
    return true;
  }

  public boolean isCurrentSheetValid() {
    return true;
  }

  public void back() {
    currentPage--;
  }

  public void next() {
    currentPage++;
  }

  public void finish() {
  }

  public PropertySheet getCurrentSheet() {
    // Converts the 1-based page number to a 0-based array index.
    return sheet[currentPage-1];
  }

  class RubyOptionPropertySheet extends AbstractWizardPage {

    private RubyProviderOptions options;

    private JLabel lblOutput;
    private JTextField txtOutput;

    RubyOptionPropertySheet(RubyProviderOptions options) {
      this.options = options;
      init();
    }

    private void init() {
      // With no layout manager, each component is placed at an absolute x, y, width and height.
      setLayout(null);

      lblOutput = new JLabel("Output Directory:");
      txtOutput = new JTextField(30);

      int y = 10;
      int col1 = 10;
      // The label spans x 10 to 110, so a second column at 130 leaves a 20-pixel gap before the
      // text field.
      int col2 = 130;

      add(lblOutput, col1, y, 100, 23);
      add(txtOutput, col2, y, 300, 23);

    }

    public String getTitle() {
      return "Ruby DAO Code Generator";
    }

    public void display() {
      // Requires a non-null output directory, which getDefaultOptions supplies.
      txtOutput.setText(options.getOutputFile().getAbsolutePath());
    }

    public void save() {
      // The typed text is stored as given, even when empty, with no check that the directory
      // exists.
      options.setOutputFile(new File(txtOutput.getText()));
    }

    public String getDescription() {
      return "Enter the name of the directory where the Ruby code should be generated";
    }
  }
}
