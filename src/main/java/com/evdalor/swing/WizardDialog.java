package com.evdalor.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Modal dialog that steps the user through a Wizard. Each sheet is given display() when it is
 * shown and save() when it is left by Back, Next or Finish; Cancel (or closing the dialog)
 * leaves without saving the sheet shown.
 */
public class WizardDialog extends JDialog {

  private Wizard wizard;
  private PropertySheet sheet;
  private boolean finished = false;

  JLabel lblTitle = new JLabel();
  JTextArea txtDescription = new JTextArea();
  JPanel pnlSheet = new JPanel(new BorderLayout());
  JButton btnBack = new JButton();
  JButton btnNext = new JButton();
  JButton btnFinish = new JButton();
  JButton btnCancel = new JButton();

  public WizardDialog(Window owner, Wizard wizard) {
    super(owner, wizard.getTitle(), ModalityType.APPLICATION_MODAL);
    this.wizard = wizard;
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD));
    txtDescription.setEditable(false);
    txtDescription.setOpaque(false);
    txtDescription.setLineWrap(true);
    txtDescription.setWrapStyleWord(true);
    JPanel pnlHeader = new JPanel(new BorderLayout(0, 4));
    pnlHeader.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    pnlHeader.add(lblTitle, BorderLayout.NORTH);
    pnlHeader.add(txtDescription, BorderLayout.CENTER);

    btnBack.setAction(new AbstractAction("< Back") {
      public void actionPerformed(ActionEvent e) {
        sheet.save();
        WizardDialog.this.wizard.back();
        showSheet();
      }
    });
    btnNext.setAction(new AbstractAction("Next >") {
      public void actionPerformed(ActionEvent e) {
        sheet.save();
        WizardDialog.this.wizard.next();
        showSheet();
      }
    });
    btnFinish.setAction(new AbstractAction("Finish") {
      public void actionPerformed(ActionEvent e) {
        sheet.save();
        WizardDialog.this.wizard.finish();
        finished = true;
        dispose();
      }
    });
    btnCancel.setAction(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    pnlButtons.add(btnBack);
    pnlButtons.add(btnNext);
    pnlButtons.add(btnFinish);
    pnlButtons.add(btnCancel);

    getContentPane().add(pnlHeader, BorderLayout.NORTH);
    getContentPane().add(pnlSheet, BorderLayout.CENTER);
    getContentPane().add(pnlButtons, BorderLayout.SOUTH);
    setSize(wizard.getPreferredSize());
    setLocationRelativeTo(owner);
    showSheet();
  }

  /**
   * Shows the dialog until the user finishes or cancels it.
   * @return true if the user pressed Finish
   */
  public boolean showWizard() {
    setVisible(true);
    return finished;
  }

  /** Shows the wizard's current sheet, its header, the title and the buttons the wizard allows. */
  private void showSheet() {
    sheet = wizard.getCurrentSheet();
    sheet.display();
    lblTitle.setText(sheet.getTitle());
    txtDescription.setText(sheet instanceof WizardPage ? ((WizardPage) sheet).getDescription() : "");
    pnlSheet.removeAll();
    pnlSheet.add(sheet.getPanel(), BorderLayout.CENTER);
    pnlSheet.revalidate();
    pnlSheet.repaint();
    setTitle(wizard.getTitle());
    btnBack.setEnabled(wizard.isBackPossible());
    btnNext.setEnabled(wizard.isNextPossible());
    btnFinish.setEnabled(wizard.isFinishPossible());
  }
}
