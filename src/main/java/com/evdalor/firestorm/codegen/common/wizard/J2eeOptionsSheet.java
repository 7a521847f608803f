/*
 * Edits the J2EE-specific options: application name, session bean facade generation, web
 * application generation with plain JSP or Struts, and web service generation with Axis. The
 * constructor stacks three titled panels in a grid and wires both generate checkboxes to
 * toggleStates. Each framework combo is then enabled only while its checkbox is ticked. display
 * reads the target platform from the catalog and copies the options into the widgets. save maps
 * the widgets back to web application and web service strategy constants.
 */
package com.evdalor.firestorm.codegen.common.wizard;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;
import com.evdalor.swing.LayoutHelper;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class J2eeOptionsSheet extends AbstractWizardPage {

  protected J2eeProviderOptions options;
  protected JTextField txtAppName;
  protected JComboBox cmbWebAppFramework, cmbWebServiceFramework;
  protected JCheckBox chkGenWebApplication, chkGenSessionBeans, chkGenWebServices;

  /**
   * These labels are compared against the selected combo items in display and save, so each one
   * must match its addItem text exactly.
   */
  protected static final String WEBAPP_PLAIN = "Simple JSP";
  protected static final String WEBAPP_STRUTS = "Struts 1.1";

  protected static final String WEB_SERVICE_AXIS = "Apache Axis 1.3";

  public J2eeOptionsSheet(Studio studio, J2eeProviderOptions options) {
    this.options = options;

    setLayout(LayoutHelper.gbl(3,1));
    // The create methods assign the checkbox and combo fields, so they must run before the
    // listeners below are attached and before toggleStates reads the fields.
    add(createJ2eePanel(), LayoutHelper.gbcFill(0,0));
    add(createWebAppPanel(), LayoutHelper.gbcFill(0,1));
    add(createWebServicesPanel(), LayoutHelper.gbcFill(0,2));

    chkGenWebApplication.addItemListener(new ItemListener() {
      // Reacts to both ticking and unticking, because unticking must disable the matching combo.
      public void itemStateChanged(ItemEvent e) {
        toggleStates();
      }
    });
    chkGenWebServices.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
       toggleStates();
      }
    });
    // Sets the initial enabled state: both boxes start unticked, so both combos start disabled.
    toggleStates();
  }

  protected void toggleStates() {
    cmbWebAppFramework.setEnabled(chkGenWebApplication.isSelected());
    cmbWebServiceFramework.setEnabled(chkGenWebServices.isSelected());
  }

  protected JPanel createJ2eePanel() {
    JPanel pnl = new JPanel();
    pnl.setBorder(new TitledBorder("J2EE Settings"));
    pnl.setLayout(LayoutHelper.gbl2(2,2));
    txtAppName = new JTextField();
    chkGenSessionBeans = new JCheckBox("Generate Session Bean Facade (and delegates)");
    pnl.add(new JLabel("J2EE Application Name:"), LayoutHelper.gbc(0,0));
    pnl.add(txtAppName, LayoutHelper.gbc(1,0));
    pnl.add(chkGenSessionBeans, LayoutHelper.gbc(0,1,2,1));
    return pnl;
  }

  protected JPanel createWebAppPanel() {
    JPanel pnl = new JPanel();
    pnl.setBorder(new TitledBorder("Web Application"));
    pnl.setLayout(LayoutHelper.gbl2(2,2));
    chkGenWebApplication = new JCheckBox("Generate Web Application");
    cmbWebAppFramework = new JComboBox();
    cmbWebAppFramework.addItem(WEBAPP_PLAIN);
    cmbWebAppFramework.addItem(WEBAPP_STRUTS);
    // Struts stays selected whenever display does not pick a web framework, i.e. when the options
    // request no web application.
    cmbWebAppFramework.setSelectedItem(WEBAPP_STRUTS);
    cmbWebAppFramework.setToolTipText("Choose the style of web application to generate");

    pnl.add(chkGenWebApplication, LayoutHelper.gbc(0,0, 2,1));
    pnl.add(new JLabel("Web Framework:"), LayoutHelper.gbc(0,1));
    pnl.add(cmbWebAppFramework, LayoutHelper.gbc(1,1));
    return pnl;
  }

  protected JPanel createWebServicesPanel() {
    JPanel pnl = new JPanel();
    pnl.setBorder(new TitledBorder("Web Services"));
    pnl.setLayout(LayoutHelper.gbl2(2,2));
    chkGenWebServices = new JCheckBox("Generate Web Services");
    cmbWebServiceFramework = new JComboBox();
    cmbWebServiceFramework.addItem(WEB_SERVICE_AXIS);
    pnl.add(chkGenWebServices, LayoutHelper.gbc(0,0, 2,1));
    pnl.add(new JLabel("Framework:"), LayoutHelper.gbc(0,1));
    pnl.add(cmbWebServiceFramework, LayoutHelper.gbc(1,1));
    return pnl;
  }

  public void display() {
    J2eePlatformConfig j2eePlatform = J2eePlatformCatalog.getPlugin(options.getTargetPlatform());
    if (j2eePlatform == null) {
      throw new IllegalStateException("No valid target platform selected");
    }
    // The box is disabled on platforms without session bean support, but its selection is still
    // loaded from options and saved back unchanged.
    chkGenSessionBeans.setEnabled(j2eePlatform.isSupportsSessionBeans());
    txtAppName.setText(options.getAppName());
    chkGenSessionBeans.setSelected(options.isGenerateSessionBeans());
    // Struts is checked first. Example: if isGenerateStruts and isGeneratePlainJsp are both true,
    // the page shows Struts, and save then writes WEBAPP_STRUTS.
    if (options.isGenerateStruts()) {
      chkGenWebApplication.setSelected(true);
      cmbWebAppFramework.setSelectedItem(WEBAPP_STRUTS);
    }
    else if (options.isGeneratePlainJsp()) {
      chkGenWebApplication.setSelected(true);
      cmbWebAppFramework.setSelectedItem(WEBAPP_PLAIN);
    }
    else {
      chkGenWebApplication.setSelected(false);
    }
    // Axis is the only strategy shown as ticked; any other value leaves web services unticked.
    switch (options.getWebServiceStrategy()) {
      case J2eeProviderOptions.WEB_SERVICES_AXIS:
        chkGenWebServices.setSelected(true);
        cmbWebServiceFramework.setSelectedItem(WEB_SERVICE_AXIS);
        break;
      default:
        chkGenWebServices.setSelected(false);
    }
  }

  public void save() {
    options.setAppName(txtAppName.getText());
    options.setGenerateSessionBeans(chkGenSessionBeans.isSelected());
    if (chkGenWebApplication.isSelected()) {
      // If neither label matches, the web app strategy is left unchanged; with only the two items
      // added, one of them always matches.
      if (cmbWebAppFramework.getSelectedItem().equals(WEBAPP_STRUTS)) {
        options.setWebAppStrategy(J2eeProviderOptions.WEBAPP_STRUTS);
      }
      else if (cmbWebAppFramework.getSelectedItem().equals(WEBAPP_PLAIN)) {
        options.setWebAppStrategy(J2eeProviderOptions.WEBAPP_PLAIN_JSP);
      }
    }
    else {
      options.setWebAppStrategy(J2eeProviderOptions.WEBAPP_NONE);
    }
    if (chkGenWebServices.isSelected()) {
      // Axis is the only item in the combo, so a ticked box always saves WEB_SERVICES_AXIS.
      if (cmbWebServiceFramework.getSelectedItem().equals(WEB_SERVICE_AXIS)) {
        options.setWebServiceStrategy(J2eeProviderOptions.WEB_SERVICES_AXIS);
      }
    }
    else {
      options.setWebServiceStrategy(J2eeProviderOptions.WEB_SERVICES_NONE);
    }
  }

  public String getTitle() {
    return "J2EE Preferences";
  }

  public String getDescription() {
    return "Please review the following settings.";
  }
}
