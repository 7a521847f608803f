/*
 * Shows a modal dialog that lists the names of the JDBC data sources in the studio's FireStorm
 * configuration and lets the user pick one. OK sets the ok flag and Cancel clears it, and both
 * then dispose the dialog. Each getter returns null unless OK was pressed. getDatasource looks up
 * the chosen name in the data source config, and getDriver resolves that source's driver name in
 * the driver config.
 */
package com.evdalor.firestorm.codegen.common.wizard;

import com.evdalor.firestorm.api.studio.DialogUtil;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.config.dom.JdbcDataSourceConfig;
import com.evdalor.firestorm.config.dom.JdbcDataSourcesConfig;
import com.evdalor.firestorm.config.dom.JdbcDriverConfig;
import com.evdalor.firestorm.config.dom.JdbcDriversConfig;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChooseDataSourceDlg extends JDialog {

  protected JComboBox cmbDatasource;
  protected JdbcDriversConfig driverConfigs;
  protected JdbcDataSourcesConfig dsConfigs;
  /**
   * Fetched once in the constructor; the combo items follow the order of this array.
   */
  protected JdbcDataSourceConfig dsConfig[];

  /**
   * Starts false, so closing the window any other way than OK leaves every getter returning null.
   */
  protected boolean ok = false;

  public ChooseDataSourceDlg(Studio studio) throws HeadlessException {
    setTitle("Select Datasource");

    JPanel panel = new JPanel();
    panel.setLayout(null);

    JLabel lbl = new JLabel("Datasource: ");
    lbl.setBounds(10,10,100,20);
    panel.add(lbl);
    cmbDatasource = new JComboBox();

    driverConfigs = studio.getFireStormConfig().getJdbcDriversConfig();
    dsConfigs = studio.getFireStormConfig().getJdbcDataSourcesConfig();
    dsConfig = dsConfigs.getDataSourceList();
    // An empty data source list leaves the combo empty, so getSelectedItem and the getters yield
    // null even after OK.
    for (int i=0; i<dsConfig.length; i++) {
      cmbDatasource.addItem(dsConfig[i].getName());
    }
    cmbDatasource.setBounds(110,10,150,20);
    panel.add(cmbDatasource);

    int buttonLeft = 120;
    int y = 40;
    JButton btnOk = new JButton();
    btnOk.setBounds(buttonLeft,y,75,25);
    panel.add(btnOk);
    btnOk.setAction(new AbstractAction("OK") {
      public void actionPerformed(ActionEvent e) {
        ok = true;
        dispose();
      }
    });

    JButton btnCancel = new JButton();
    btnCancel.setBounds(buttonLeft+75+20,y,75,25);
    panel.add(btnCancel);
    btnCancel.setAction(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        ok = false;
        dispose();
      }
    });

    setContentPane(panel);
    panel.setPreferredSize(new Dimension(300,150));

    DialogUtil.centre(this, panel.getPreferredSize());

    // Modal, so showing the dialog blocks the caller until an action disposes it, and the result
    // can be read right after.
    setModal(true);
    setResizable(true);
  }

  public String getDatasourceName() {
    if (!ok) {
      return null;
    }
    return (String) cmbDatasource.getSelectedItem();
  }

  public JdbcDataSourceConfig getDatasource() {
    if (!ok) {
      return null;
    }
    return dsConfigs.getDataSource(getDatasourceName());
  }

  public JdbcDriverConfig getDriver() {
    // Also returns null when the selected name has no matching data source config.
    if (!ok || getDatasource() == null) {
      return null;
    }
    return driverConfigs.getDriver(getDatasource().getJdbcDriverName());
  }
}
