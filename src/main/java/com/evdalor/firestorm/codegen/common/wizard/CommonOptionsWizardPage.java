/*
 * Edits the general settings in a CommonOptions object: application name, root package, output
 * directory, whether to delete all output files, and the logging mode. The constructor builds the
 * widgets, fills them through display and lays them out at fixed pixel positions. display copies
 * options into the widgets and save copies them back, translating the three logging labels to and
 * from the CommonOptions logging constants. Choosing Log4j warns when no log4j jar is configured.
 * Ticking the delete option asks for confirmation and unticks the box if the user does not agree.
 */
package com.evdalor.firestorm.codegen.common.wizard;

import com.evdalor.firestorm.Product;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CommonOptionsWizardPage extends AbstractWizardPage {

  /**
   * These labels are both the combo items and the keys compared in display and save, so editing
   * one text changes both directions of the mapping.
   */
  protected static final String LOG_MSG_STDOUT = "Log using System.out.println()";
  protected static final String LOG_MSG_LOG4J = "Log using Log4j";
  protected static final String LOG_MSG_NOLOG = "No Logging";

  protected Studio studio;
  protected CommonOptions options;

  protected JLabel lblAppName;
  protected JTextField txtAppName;

  protected JLabel lblPackageName;
  protected JTextField txtPackageName;

  protected JLabel lblOutDir;
  protected JTextField txtOutDir;

  protected JCheckBox chkDeleteFiles;
  
  protected JLabel lblLogging;
  protected JComboBox cmbLogging;

  protected JButton btnBrowseDir;

  public CommonOptionsWizardPage(final Studio studio, CommonOptions options) {
    super("General Settings");
    this.studio = studio;
    this.options = options;
    // options must already be assigned here, because createComponents ends by calling display,
    // which reads it.
    createComponents();
    layoutComponents();
  }

  protected void createComponents() {
    lblAppName = new JLabel("Application Name:");
    lblAppName.setToolTipText("Used in generated build script to name output JAR/WAR");
    txtAppName = new JTextField();

    lblPackageName = new JLabel("Package:");
    txtPackageName = new JTextField();

    lblOutDir = new JLabel("Output:");
    txtOutDir = new JTextField();

    chkDeleteFiles = new JCheckBox("Delete *ALL* files in output directory");

    lblLogging = new JLabel("Logging:");
    cmbLogging = new JComboBox(new String[] { LOG_MSG_STDOUT, LOG_MSG_LOG4J, LOG_MSG_NOLOG });
    cmbLogging.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Ignores deselection events, so the check runs once per new choice. It also fires when
        // display changes the selection in code, so loading a LOG4J setting can show the warning.
        if (e.getStateChange() != ItemEvent.SELECTED) {
          return;
        }
        if (cmbLogging.getSelectedItem().equals(LOG_MSG_LOG4J)) {
          File logJar = studio.getFireStormConfig().getLog4jJar();
          if (logJar == null || !logJar.exists()) {
            JOptionPane.showMessageDialog(studio.getFrame(),
                "You have selected log4j but you have not configured FireStorm with" + "\n" +
                "the location of the log4j jar file. If you proceed you will need to" + "\n" +
                "modify the generated build script with the correct location of this" + "\n" +
                "jar file.",
                "Configuration of log4j",
                JOptionPane.WARNING_MESSAGE);
          }
        }
      }
    });

    // A final local copy of the studio field for use inside the browse action; it refers to the
    // same object.
    final Studio studioRef = studio;
    btnBrowseDir = new JButton();
    btnBrowseDir.setVerticalAlignment(SwingConstants.CENTER);
    btnBrowseDir.setAction(new AbstractAction("...") {
      public void actionPerformed(ActionEvent e) {
        File dir = studioRef.chooseDir();
        // A null result (the chooser was cancelled) leaves the current path text untouched.
        if (dir != null) {
          txtOutDir.setText(dir.getAbsolutePath());
        }
      }
    });

    // Fills the widgets from options before layoutComponents runs.
    display();
  }

  protected void layoutComponents() {
    // Labels sit at x 10 with width 130, ending at 140, and inputs start at 150. The browse button
    // sits at 150+280=430, just past the 275-wide output field that ends at 425. Rows step 28
    // pixels for 23-pixel-high components.
    int c1 = 10, w1=130;
    int c2 = 150;
    int y = 10;
    add(lblAppName, c1, y, w1, 23);
    add(txtAppName, c2, y, 150, 23); y += 28;
    add(lblPackageName, c1, y, w1, 23);
    add(txtPackageName, c2, y, 200, 23); y += 28;
    add(lblOutDir, c1, y, w1, 23);
    add(txtOutDir, c2, y, 275, 23);
    add(btnBrowseDir, c2+280, y, 30, 23); y += 28;
    add(chkDeleteFiles, c2, y, 300, 23); y += 28;
    add(lblLogging, c1, y, w1, 23);
    add(cmbLogging, c2, y, 200, 23); y += 28;
  }

  public JPanel getPanel() {
    return this;
  }

  public String getTitle() {
    return "General Settings";
  }

  public void display() {
    // Removes the confirmation listener before calling setSelected, so loading a true delete flag
    // does not open the confirm dialog. A new listener is added at the end, so repeated display
    // calls leave exactly one.
    ItemListener[] l = chkDeleteFiles.getItemListeners();
    for (int i=0; i<l.length; i++) {
      chkDeleteFiles.removeItemListener(l[i]);
    }
    txtAppName.setText(options.getAppName());
    txtPackageName.setText(options.getRootPackageName());
    // A null output file shows as empty text; otherwise the canonical absolute path is shown.
    if (options.getOutputFile() != null) {
      txtOutDir.setText(FireStormConfigHelper.getCanonical(options.getOutputFile()).getAbsolutePath());
    }
    else {
      txtOutDir.setText("");
    }
    chkDeleteFiles.setSelected(options.isDeleteFiles());
    switch (options.getLogging()) {
      case CommonOptions.LOGGING_STDOUT: cmbLogging.setSelectedItem(LOG_MSG_STDOUT);
          break;
      case CommonOptions.LOGGING_LOG4J: cmbLogging.setSelectedItem(LOG_MSG_LOG4J);
          break;
      // Any logging value other than STDOUT or LOG4J is shown as No Logging.
      default: cmbLogging.setSelectedItem(LOG_MSG_NOLOG);
    }
    chkDeleteFiles.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED) {
          return;
        }
        int i = JOptionPane.showConfirmDialog(studio.getFrame(),
            "Selecting this option will cause *ALL* files in the output directory to be deleted each" + '\n' +
            "time that you generate code. Are you sure you want to do this?",
            "Please Confirm",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        // Any answer but Yes, including closing the dialog, unticks the box. The resulting
        // deselection event returns early and does not ask again.
        if (i != JOptionPane.YES_OPTION) {
          chkDeleteFiles.setSelected(false);
        }
      }
    });
  }
  public void save() {
    options.setAppName(txtAppName.getText());
    options.setRootPackageName(txtPackageName.getText());
    // An empty field is saved as new File(""), not null.
    options.setOutputFile(new File(txtOutDir.getText()));
    String log = (String) cmbLogging.getSelectedItem();
    // Compares the labels ignoring case; a selection matching neither label is saved as
    // LOGGING_NONE.
    if (log.equalsIgnoreCase(LOG_MSG_STDOUT)) {
      options.setLogging(CommonOptions.LOGGING_STDOUT);
    }
    else if (log.equalsIgnoreCase(LOG_MSG_LOG4J)) {
      options.setLogging(CommonOptions.LOGGING_LOG4J);
    }
    else {
      options.setLogging(CommonOptions.LOGGING_NONE);
    }
    options.setDeleteFiles(chkDeleteFiles.isSelected());
  }

  public String getDescription() {
    return "Specify the base package name to use for the " +
        "generated code, as well as the output directory and logging options. " +
        "Warning! "+ Product.PRODUCT_NAME +" will delete all files in the output directory first so " +
        "take care that you are generating code to the correct directory!";
  }
}
