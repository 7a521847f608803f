/*
 * A wizard page for choosing a J2EE application server from the catalog's plugin list. display
 * loads the current target from the provider options into the combo box, and save writes the
 * selected item back.
 */
package com.evdalor.firestorm.codegen.common.wizard;

import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class J2eeTargetSelectionWizardPage extends AbstractWizardPage {
    protected J2eeProviderOptions j2eeOptions;
    protected JComboBox cmbTarget;

    public J2eeTargetSelectionWizardPage(J2eeProviderOptions j2eeOptions) {
        super("Select J2EE Application Server");
        this.j2eeOptions = j2eeOptions;

        JLabel lbl = new JLabel("Application Server:");
        add(lbl, 10, 10, 120, 23);

        cmbTarget = new JComboBox(J2eePlatformCatalog.getPluginList());
        add(cmbTarget, 130, 10, 275, 23);
    }

    public void display() {
        cmbTarget.setSelectedItem(j2eeOptions.getTargetPlatform());
    }

    public void save() {
        // The cast throws ClassCastException if the selected item is not a String.
        j2eeOptions.setTargetPlatform((String)cmbTarget.getSelectedItem());
    }

    public boolean isModified() { return false; }
}
