/*
 * Offers three mutually exclusive persistence choices (JDBC, EJB, Hibernate) and maps them to and
 * from the DAO strategy in CommonOptions. display first enables or disables the choices based on
 * the type of the options. For J2EE options it also checks whether the catalog's target platform
 * supports CMP entity beans. It then selects the button for the stored strategy, falling back to
 * JDBC when that choice is disabled. save writes back whichever button is selected.
 */
package com.evdalor.firestorm.codegen.common.wizard;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class ChoosePersistenceFrameworkWizardPage extends AbstractWizardPage {

  protected Studio studio;
  protected CommonOptions options;
  protected ButtonGroup group;
  protected JRadioButton btnJdbc;
  protected JRadioButton btnEjb;
  protected JRadioButton btnHibernate;

  public ChoosePersistenceFrameworkWizardPage(Studio studio, CommonOptions options) {
    super("Choose Persistence Strategy");
    this.studio = studio;
    this.options = options;
    btnJdbc = new JRadioButton("JDBC");
    btnEjb = new JRadioButton("Enterprise JavaBeans (EJB)");
    btnHibernate = new JRadioButton("Hibernate");
    group = new ButtonGroup();
    group.add(btnJdbc);
    group.add(btnEjb);
    group.add(btnHibernate);
    int y =10;
    add(new JLabel("Choose a persistence framework"), 10, y, 200, 23); y += 28;
    add(btnJdbc, 10, y, 200, 23); y += 28;
    add(btnEjb, 10, y, 200, 23); y += 28;
    add(btnHibernate, 10, y, 200, 23); y += 28;
  }

  public void display() {
    // The J2EE branch only toggles EJB and leaves Hibernate enabled; the J2SE branch disables both
    // EJB and Hibernate.
    if (options instanceof J2eeProviderOptions) {
      J2eePlatformConfig j2eePlatform = J2eePlatformCatalog.getPlugin(((J2eeProviderOptions)options).getTargetPlatform());
      if (j2eePlatform == null) {
        // Fails the whole display when the stored target platform is not in the catalog.
        throw new IllegalStateException("No valid target platform selected");
      }
      if (j2eePlatform.isSupportsCmpEntityBeans()) {
        btnEjb.setEnabled(true);
        btnEjb.setToolTipText(null);
      }
      else {
        btnEjb.setEnabled(false);
        btnEjb.setToolTipText(j2eePlatform.getName() + " does not support EJB");
      }
    }
    else {
      btnEjb.setEnabled(false);
      btnEjb.setToolTipText("EJB is not available when generating code for J2SE");
      btnHibernate.setEnabled(false);
      btnHibernate.setToolTipText("Hibernate is not available when generating code for J2SE");
    }
    // Example: DAO_CMP on a platform without CMP support finds btnEjb disabled and selects JDBC
    // instead. A strategy value matching none of the cases selects nothing.
    switch (options.getDaoStrategy()) {
      case CommonOptions.DAO_JDBC: btnJdbc.setSelected(true);
        break;
      case CommonOptions.DAO_CMP: (btnEjb.isEnabled() ? btnEjb : btnJdbc).setSelected(true);
        break;
      case CommonOptions.DAO_HIBERNATE: (btnHibernate.isEnabled() ? btnHibernate : btnJdbc).setSelected(true);
        break;
    }
  }

  /**
   * If no button is selected, the stored strategy is left unchanged.
   */
  public void save() {
    if (btnJdbc.isSelected()) {
      options.setDaoStrategy(CommonOptions.DAO_JDBC);
    }
    else if (btnEjb.isSelected()) {
      options.setDaoStrategy(CommonOptions.DAO_CMP);
    }
    else if (btnHibernate.isSelected()) {
      options.setDaoStrategy(CommonOptions.DAO_HIBERNATE);
    }
  }

  public String getDescription() {
    return "FireStorm/DAO generates a Data Access Object (DAO) interface but supports a " +
        "number of different persistence technologies that can be used to implement that " +
        "DAO interface. Please select the technology that you would like to use. If you " +
        "are not sure then we recommend that you choose 'JDBC'";
  }
}
