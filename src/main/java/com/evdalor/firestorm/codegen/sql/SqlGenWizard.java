/*
 * Single-page wizard that shows a SqlProviderOptionSheet built from the given studio and options;
 * its navigation flags allow only finishing, never moving back or forward.
 */
package com.evdalor.firestorm.codegen.sql;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.swing.PropertySheet;
import com.evdalor.swing.Wizard;

import java.awt.Dimension;

public class SqlGenWizard implements Wizard {
  public SqlGenWizard(Studio studio, SqlProviderOptions options) {
    // The sheet edits the passed options object directly, so this wizard holds no settings of its
    // own.
    sheet = new SqlProviderOptionSheet(studio, options);
  }

  public String getTitle() {
    return "SQL Script Wizard";
  }

  public Dimension getPreferredSize() {
    return new Dimension(400, 200);
  }

  public boolean isBackPossible() {
    return false;
  }

  public boolean isNextPossible() {
    return false;
  }

  public boolean isFinishPossible() {
    return true;
  }

  public void back() {
  }

  public void next() {
  }

  public void finish() {
  }

  public PropertySheet getCurrentSheet() {
    return sheet;
  }

  public boolean isCurrentSheetValid() {
    return false;
  }

  private PropertySheet sheet;
}
