/*
 * Binds four advanced code-generation flags in a shared CommonOptions object to checkboxes.
 * display copies the current option values into the boxes, and save writes the box states back.
 * Nothing reaches the options until save runs. Calling save without an earlier display writes
 * false for all four flags, because the boxes start unchecked.
 */
package com.evdalor.firestorm.codegen.common.wizard;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.swing.LayoutHelper;

import javax.swing.JCheckBox;

public class AdvancedOptionsWizardPage extends AbstractWizardPage {

  CommonOptions options;

  protected JCheckBox chkDynamicInsertMethod = new JCheckBox("Only insert modified fields (dynamic insert)");
  protected JCheckBox chkDynamicUpdateMethod = new JCheckBox("Only update modified fields (dynamic update)");
  protected JCheckBox chkPrefixWithSchema = new JCheckBox("Prefix table names with schema name");
  protected JCheckBox chkOverwriteResourceManager = new JCheckBox("Overwrite Resource Manager");

  public AdvancedOptionsWizardPage(CommonOptions options) {
    this.options = options;
    // Replaces the null layout set by the base constructor with a LayoutHelper grid, so the boxes
    // below are added with constraints rather than pixel bounds.
    setLayout(LayoutHelper.gbl2(5,1));
    add(chkPrefixWithSchema, LayoutHelper.gbc(0,0));
    add(chkDynamicInsertMethod, LayoutHelper.gbc(0,1));
    add(chkDynamicUpdateMethod, LayoutHelper.gbc(0,2));
    add(chkOverwriteResourceManager, LayoutHelper.gbc(0,3));
  }

  /**
   * Overwrites whatever the user ticked with the values now held in options, so a second display
   * discards unsaved edits.
   */
  public void display() {
    super.display();
    chkPrefixWithSchema.setSelected(options.isUseSchemaName());
    chkDynamicInsertMethod.setSelected(options.isGenerateDynamicInsertMethod());
    chkDynamicUpdateMethod.setSelected(options.isGenerateDynamicUpdateMethod());
    chkOverwriteResourceManager.setSelected(options.isOverwriteResourceManager());
  }

  /**
   * Setters are called unconditionally, so every flag is written on each save even when unchanged.
   */
  public void save() {
    super.save();
    options.setUseSchemaName(chkPrefixWithSchema.isSelected());
    options.setGenerateDynamicInsertMethod(chkDynamicInsertMethod.isSelected());
    options.setGenerateDynamicUpdateMethod(chkDynamicUpdateMethod.isSelected());
    options.setOverwriteResourceManager(chkOverwriteResourceManager.isSelected());
  }

  public String getTitle() {
    return "Advanced Options";
  }

  public String getDescription() {
    return "The following options are advanced options. Please refer to the online help or the user manual for an explanation of their use.";
  }
}
