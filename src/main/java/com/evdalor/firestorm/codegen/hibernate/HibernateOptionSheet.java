/*
 * Wizard page for Hibernate-specific settings; it shows a single placeholder label in a one-cell
 * grid layout and supplies the page title and description text.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.firestorm.codegen.common.wizard.AbstractWizardPage;
import com.evdalor.swing.LayoutHelper;

import javax.swing.JLabel;

public class HibernateOptionSheet extends AbstractWizardPage
{
    public HibernateOptionSheet(HibernateProviderOptions options)
    {
        setLayout(LayoutHelper.gbl(1, 1));
        add(new JLabel("Hibernate-specific options will be available on this page in the GA release."), LayoutHelper.gbc(0, 0));
    }

    public String getTitle()
    {
        return "Hibernate Options";
    }

    public String getDescription()
    {
        return "Please specify the following Hibernate specific settings.";
    }
}
