/*
 * A wizard page that collects JDBC connection settings. They are entered either as a hard-coded
 * driver, URL, user and password or, for J2EE provider options only, as a JNDI data source name.
 * The constructor builds and positions the controls, then calls display to copy values from the
 * options into the fields, and save copies them back. Radio button changes and display both go
 * through toggleEnabledItems, which enables the fields for the selected mode and forces hard-coded
 * mode when the options are not J2EE options.
 */
package com.evdalor.firestorm.codegen.common.wizard;

import com.evdalor.firestorm.api.studio.AutofillButton;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.codegen.jdbc.J2seProviderOptions;
import com.evdalor.firestorm.config.dom.JdbcDataSourceConfig;
import com.evdalor.firestorm.config.dom.JdbcDriverConfig;
import com.evdalor.swing.PanelTester;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JdbcConnectionWizardPage extends AbstractWizardPage {

    /**
     * The option object read by display and written by save; it may be null, as in main.
     */
    protected CommonOptions options;

    protected ButtonGroup group;
    protected JRadioButton btnHardCodedConnectionDetails;
    protected JRadioButton btnJNDI;

    protected JTextField txtJdbcDriver;
    protected JTextField txtJdbcUrl;
    protected JTextField txtJdbcUser;
    protected JPasswordField txtJdbcPwd;
    protected JTextField txtJndiName;

    protected AutofillButton btnAutofill;

    // shows the page on its own for manual testing
    public static void main(String[] args) {
        // With null options, display returns at once, so the fields start empty.
        PanelTester.displayPanel(new JdbcConnectionWizardPage(null, null));
    }


    public JdbcConnectionWizardPage(final Studio studio, CommonOptions options) {
        super("Database Connection Settings");
        this.options = options;

        JTextArea lblHardCodedInfo = new JTextArea("The following values will be token-replaced into the customizable\nResourceManager.java template (refer to user manual for instructions).");
        lblHardCodedInfo.setBackground(getBackground());
        JLabel lblJdbcDriver = new JLabel("JDBC Driver Class:");
        JLabel lblJdbcUrl = new JLabel("JDBC URL");
        JLabel lblJdbcUser = new JLabel("User Id:");
        JLabel lblJdbcPwd = new JLabel("Password:");
        txtJdbcDriver = new JTextField();
        lblJdbcDriver.setLabelFor(txtJdbcDriver);
        txtJdbcUrl = new JTextField();
        lblJdbcUrl.setLabelFor(txtJdbcUrl);
        txtJdbcUser = new JTextField();
        lblJdbcUser.setLabelFor(txtJdbcUser);
        txtJdbcPwd = new JPasswordField();
        lblJdbcPwd.setLabelFor(txtJdbcPwd);

        JLabel lblJndiName = new JLabel("JNDI Name:");
        txtJndiName = new JTextField();
        lblJndiName.setLabelFor(txtJndiName);


        btnHardCodedConnectionDetails = new JRadioButton("Hard-coded");
        btnJNDI = new JRadioButton("JNDI");
        group = new ButtonGroup();
        group.add(btnHardCodedConnectionDetails);
        group.add(btnJNDI);

        // Hard-coded is selected before the listeners are attached, so this initial selection does
        // not call toggleEnabledItems.
        btnHardCodedConnectionDetails.setSelected(true);
        // A ChangeListener fires on any button model change, such as selection, arming or
        // rollover, so each change re-applies the enabled state for the current mode.
        btnHardCodedConnectionDetails.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                toggleEnabledItems();
            }
        });
        btnJNDI.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                toggleEnabledItems();
            }
        });

        // After the chooser's setVisible call returns, copies the chosen data source's URL, user
        // and password into the fields. The driver class is replaced only when the dialog also
        // gives a driver, and nothing changes if no data source was chosen.
        btnAutofill = new AutofillButton(studio, this) {
            public void performAutofill() {
                ChooseDataSourceDlg dlg = new ChooseDataSourceDlg(studio);
                dlg.setVisible(true);
                JdbcDataSourceConfig ds = dlg.getDatasource();
                if (ds != null) {
                    JdbcDriverConfig driver = dlg.getDriver();
                    if (driver != null) {
                        txtJdbcDriver.setText(driver.getDriverClassName());
                    }
                    txtJdbcUrl.setText(ds.getJdbcUrl());
                    txtJdbcUser.setText(ds.getUserId());
                    txtJdbcPwd.setText(ds.getPassword());
                }
            }
        };
        btnAutofill.setToolTipText("Click here to populate these settings based on a pre-defined datasource");

        // This is an absolute layout. Labels start at x=10 and fields at col2 = 10+130+20 = 160.
        // Rows under each radio button are shifted right by 50, so those fields start at 210 and
        // the autofill button at 210+270+5 = 485; each 23-pixel row advances y by 28.
        int widthCol1 = 130;
        int widthCol2 = 270;

        int col1 = 10;
        int col2 = col1 + widthCol1 + 20;
        int y = 10;
        int indent = 50;

        add(btnHardCodedConnectionDetails, col1, y, widthCol1, 23);
        y+= 28;

        // The info text is 46 pixels high, so y advances by 56 here instead of 28.
        add(lblHardCodedInfo, col1 + indent, y, 400, 46);
        y+=56;

        add(lblJdbcDriver, col1 + indent, y, widthCol1, 23);
        add(txtJdbcDriver, col2 + indent, y, widthCol2, 23);
        add(btnAutofill, col2 + indent + widthCol2 + 5, y, 32, 23);
        y+=28;
        add(lblJdbcUrl, col1 + indent, y, widthCol1, 23);
        add(txtJdbcUrl, col2 + indent, y, widthCol2, 23);
        y+=28;
        add(lblJdbcUser, col1 + indent, y, widthCol1, 23);
        add(txtJdbcUser, col2 + indent, y, 120, 23);
        y+=28;
        add(lblJdbcPwd, col1 + indent, y, widthCol1, 23);
        add(txtJdbcPwd, col2 + indent, y, 120, 23);
        y+=28;

        add(btnJNDI, col1, y, widthCol1, 23);
        y+= 28;
        add(lblJndiName, col1 + indent, y, widthCol1, 23);
        add(txtJndiName, col2 + indent, y, widthCol2, 23);
        y+=28;

        display();
    }

    /**
     * J2SE options force hard-coded mode and disable the JNDI button, and other options enable it.
     * The JNDI name is loaded only for J2EE options, and the final toggle call applies the enabled
     * state.
     */
    public void display() {
        if (options == null) {
            return;
        }

        if (options instanceof J2seProviderOptions) {
            btnHardCodedConnectionDetails.setSelected(true);
            btnJNDI.setSelected(false);
            btnJNDI.setEnabled(false);
        }
        else {
            btnJNDI.setEnabled(true);
        }

        txtJdbcDriver.setText(options.getJdbcDriver());
        txtJdbcUrl.setText(options.getJdbcUrl());
        txtJdbcUser.setText(options.getJdbcUser());
        txtJdbcPwd.setText(options.getJdbcPassword());
        if (options instanceof J2eeProviderOptions) {
            txtJndiName.setText(((J2eeProviderOptions)options).getDatasourceName());
        }

        toggleEnabledItems();
    }

    public void save() {
        options.setJdbcDriver(txtJdbcDriver.getText());
        options.setJdbcUrl(txtJdbcUrl.getText());
        options.setJdbcUser(txtJdbcUser.getText());
        // getPassword returns a char array, which is turned into a String for the options.
        options.setJdbcPassword(new String(txtJdbcPwd.getPassword()));
        // Only J2EE options store the JNDI name and whether JNDI mode was chosen over hard-coded
        // values.
        if (options instanceof J2eeProviderOptions) {
            ((J2eeProviderOptions)options).setDatasourceName(txtJndiName.getText());
            ((J2eeProviderOptions)options).setJ2eeResourceManager(btnJNDI.isSelected());
        }
    }

    public boolean isModified() { return false; }

    /**
     * The four hard-coded fields are enabled only while the hard-coded button is selected. For
     * J2EE options, the JNDI name field takes the opposite state. For any other options, including
     * null, hard-coded mode is reselected and both JNDI controls are disabled.
     */
    protected void toggleEnabledItems() {
        txtJdbcDriver.setEnabled(btnHardCodedConnectionDetails.isSelected());
        txtJdbcUrl.setEnabled(btnHardCodedConnectionDetails.isSelected());
        txtJdbcUser.setEnabled(btnHardCodedConnectionDetails.isSelected());
        txtJdbcPwd.setEnabled(btnHardCodedConnectionDetails.isSelected());

        if (options instanceof J2eeProviderOptions) {
            txtJndiName.setEnabled(!btnHardCodedConnectionDetails.isSelected());
        }
        else {
            btnHardCodedConnectionDetails.setSelected(true);
            btnJNDI.setEnabled(false);
            txtJndiName.setEnabled(false);
        }

    }

    /**
     * Tells the user that these values go into the generated ResourceManager.java, which can be
     * edited by hand later.
     */
    public String getDescription() {
        return "Enter the JDBC connection details to be used in the generated code. These values will "
                + "be written to a ResourceManager.java source file based on a customizable template. "
                + "If you are not sure of the connection details you can manually amend the generated "
                + "ResourceManager.java file later on.";
    }
}
