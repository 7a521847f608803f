/*
 * Two-step wizard for the Hibernate generator: step 1 shows the common options page and step 2 the
 * JDBC connection page, and both edit the same options object. The 1-based step counter drives the
 * title, the navigation flags and which sheet is current.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.wizard.CommonOptionsWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.JdbcConnectionWizardPage;
import com.evdalor.swing.PropertySheet;
import com.evdalor.swing.Wizard;

import java.awt.Dimension;

public class HibernateCodeGenWizard
    implements Wizard
{
    protected int maxStep;
    protected int step;
    protected PropertySheet[] sheet;

    public HibernateCodeGenWizard(Studio studio, HibernateProviderOptions options)
    {
        maxStep = 2;
        step = 1;
        sheet = new PropertySheet[maxStep];

        sheet[0] = new CommonOptionsWizardPage(studio, options);
        sheet[1] = new JdbcConnectionWizardPage(studio, options);
    }

    public String getTitle()
    {
        return "Hibernate ORM Code Generator: Step " + step + " of " + maxStep;
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(500, 450);
    }

    public boolean isBackPossible()
    {
        return step > 1;
    }

    public boolean isNextPossible()
    {
        return step < maxStep;
    }

    public boolean isFinishPossible()
    {
        return step == maxStep;
    }

    public void back()
    {
        // back and next do no bounds check. Callers are expected to check isBackPossible and
        // isNextPossible first, because a step outside 1..2 makes getCurrentSheet index outside
        // the sheet array.
        step--;
    }

    public void next()
    {
        step++;
    }

    public void finish()
    {
    }

    public PropertySheet getCurrentSheet()
    {
        return sheet[step - 1];
    }

    public boolean isCurrentSheetValid()
    {
        return false;
    }
}
