/*
 * Swing panel that edits the SQL output file through one label and one text field. display()
 * copies the options' file into the field as an absolute path, or an empty string when it is null.
 * save() writes the field back as a new File, so edits reach the options only when save is called.
 */
package com.evdalor.firestorm.codegen.sql;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.swing.PropertySheet;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SqlProviderOptionSheet extends JPanel implements PropertySheet {

  public SqlProviderOptionSheet(Studio studio, SqlProviderOptions options) {
    this.studio = studio;
    this.options = options;
    // With a null layout, each component must be placed through the explicit setBounds calls
    // below.
    setLayout(null);

    JLabel lbl = new JLabel("Output file:");
    lbl.setBounds(20, 20, 100, 20);
    add(lbl);

    txtFilename.setBounds(110, 20, 250, 20);
    add(txtFilename);
  }

  public JPanel getPanel() {
    return this;
  }

  public String getTitle() {
    return "SQL Script Generator";
  }

  public void display() {
    txtFilename.setText(options.getOutputFile() == null ? "" : options.getOutputFile().getAbsolutePath());
  }

  public void save() {
    // Empty text produces new File(""), not null, so getSqlFile's null fallback does not apply.
    options.setOutputFile(new File(txtFilename.getText()));
  }

  Studio studio;
  SqlProviderOptions options;

  JTextField txtFilename = new JTextField(50);

}
