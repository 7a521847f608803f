/*
 * Runs WizardDialog against a small wizard defined here, whose sheets and finish() append to
 * calls, so each test can assert the exact order of display, save and finish. Buttons and labels
 * are reached through the dialog's fields, which this test can access because it sits in the same
 * package. Construction and most clicks run on the event dispatch thread. showWizard then runs
 * modally, and a window listener presses the closing button once the dialog has opened.
 */
package com.evdalor.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The wizard dialog steps a Wizard, calling display() and save() on its sheets, and follows the
 * buttons the wizard allows. Needs a display (Xvfb on CI).
 */
public class WizardDialogTest {

  /**
   * One entry per callback, in order; JUnit builds a new test instance per test method, so entries
   * never carry over between tests.
   */
  private final List<String> calls = new ArrayList<String>();

  /** Three sheets; Finish from the second. */
  private class ThreeStepWizard implements Wizard {
    /**
     * Runs 0 to 2 with no bounds check in back or next, so the dialog must call them only when
     * isBackPossible or isNextPossible allows it.
     */
    int index = 0;
    Sheet[] sheets = { new Sheet(0), new Sheet(1), new Sheet(2) };
    public String getTitle() { return "Step " + (index + 1); }
    public Dimension getPreferredSize() { return new Dimension(300, 200); }
    public boolean isBackPossible() { return index > 0; }
    public boolean isNextPossible() { return index < 2; }
    public boolean isFinishPossible() { return index >= 1; }
    public void back() { index--; }
    public void next() { index++; }
    public void finish() { calls.add("finish"); }
    public PropertySheet getCurrentSheet() { return sheets[index]; }
  }

  private class Sheet extends JPanel implements WizardPage {
    int n;
    Sheet(int n) { this.n = n; }
    public JPanel getPanel() { return this; }
    public String getTitle() { return "Sheet " + n; }
    public String getDescription() { return "About sheet " + n; }
    public void display() { calls.add("display " + n); }
    public void save() { calls.add("save " + n); }
  }

  /** Shows the dialog modally and presses the button once it is open; returns showWizard(). */
  private boolean showAndClick(final WizardDialog dlg, final JButton button) {
    dlg.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        button.doClick();
      }
    });
    return dlg.showWizard();
  }

  private void assertButtons(WizardDialog dlg, boolean back, boolean next, boolean finish) {
    assertEquals(back, dlg.btnBack.isEnabled());
    assertEquals(next, dlg.btnNext.isEnabled());
    assertEquals(finish, dlg.btnFinish.isEnabled());
  }

  @Test
  public void stepsThroughSheetsSavingEachWhenLeftAndFinishes() throws Exception {
    final ThreeStepWizard wizard = new ThreeStepWizard();
    final WizardDialog[] holder = new WizardDialog[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        WizardDialog dlg = new WizardDialog(null, wizard);
        holder[0] = dlg;
        assertEquals("Step 1", dlg.getTitle());
        assertEquals(new Dimension(300, 200), dlg.getSize());
        assertEquals("Sheet 0", dlg.lblTitle.getText());
        assertEquals("About sheet 0", dlg.txtDescription.getText());
        assertButtons(dlg, false, true, false);
        dlg.btnBack.doClick();           // disabled: nothing happens
        dlg.btnNext.doClick();
        assertEquals("Step 2", dlg.getTitle());
        // The dialog shows the current sheet's panel itself as the first child of pnlSheet.
        assertSame(wizard.sheets[1], dlg.pnlSheet.getComponent(0));
        assertButtons(dlg, true, true, true);
        dlg.btnBack.doClick();
        assertButtons(dlg, false, true, false);
        dlg.btnNext.doClick();
        dlg.btnNext.doClick();
        assertButtons(dlg, true, false, true);
      }
    });
    assertTrue(showAndClick(holder[0], holder[0].btnFinish));
    // Trace: the constructor displays sheet 0. Next saves 0 and displays 1, Back saves 1 and
    // displays 0, then two Nexts save 0, display 1, save 1 and display 2. Finish saves 2 and then
    // calls finish, so every move saves the sheet being left, Back included.
    assertEquals(Arrays.asList("display 0", "save 0", "display 1", "save 1", "display 0",
        "save 0", "display 1", "save 1", "display 2", "save 2", "finish"), calls);
    // The dialog is disposed after Finish.
    assertFalse(holder[0].isDisplayable());
  }

  @Test
  public void cancelSavesNothingAndReturnsFalse() throws Exception {
    final WizardDialog[] holder = new WizardDialog[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        holder[0] = new WizardDialog(null, new ThreeStepWizard());
        holder[0].btnNext.doClick();
      }
    });
    // Clearing drops the display and save calls from construction and the Next click, so the check
    // covers only Cancel, which must not save sheet 1 and makes showWizard return false.
    calls.clear();
    assertFalse(showAndClick(holder[0], holder[0].btnCancel));
    assertEquals(Arrays.asList(), calls);
  }
}
