/*
 * Drives a four-step wizard for J2SE DAO code generation by keeping a 1-based step counter over an
 * array of four option pages. The constructor builds the pages and hands each one the same options
 * object. back and next only move the counter, and getCurrentSheet and getTitle read it to pick
 * the page and its label. Navigation limits come only from isBackPossible, isNextPossible and
 * isFinishPossible, because back and next do no bounds checks.
 */
package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.wizard.AdvancedOptionsWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.ChoosePersistenceFrameworkWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.CommonOptionsWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.JdbcConnectionWizardPage;
import com.evdalor.firestorm.codegen.hibernate.HibernateProviderOptions;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.swing.PropertySheet;
import com.evdalor.swing.Wizard;

import java.awt.Dimension;

/**
 * Wizard for DAO Tier code generation on the J2SE platform
 */
public class J2seCodeGenWizard implements Wizard {
    protected Studio studio;
    protected J2seProviderOptions options;
    protected Project project;
    protected HibernateProviderOptions hibernateOptions;
    protected int maxStep = 4;
    protected int step = 1;
    /**
     * Field initializers run in textual order, so maxStep must be declared above this line;
     * otherwise the array would be built with length 0.
     */
    protected PropertySheet sheet[] = new PropertySheet[maxStep];

    /**
     * Construct a new Wizard that prompts for all user-configurable options.
     */
    public J2seCodeGenWizard(Studio studio, Project project, J2seProviderOptions options) {
        super();
        this.studio = studio;
        this.options = options;
        this.project = project;

        sheet[0] = new CommonOptionsWizardPage(studio, options);
        sheet[1] = new ChoosePersistenceFrameworkWizardPage(studio, options);
        sheet[2] = new JdbcConnectionWizardPage(studio, options);
        sheet[3] = new AdvancedOptionsWizardPage(options);
    }

    /**
     * @return title
     */
    public String getTitle() {
        return "J2SE Code Generator: Step " + step + " of " + maxStep;

    }

    /**
     * @return prefered size
     */
    public Dimension getPreferredSize() {
        return new Dimension(600, 450);

    }

    /**
     * @return can go back?
     */
    public boolean isBackPossible() {
        return step > 1;
    }

    /**
     * @return can go forward?
     */
    public boolean isNextPossible() {
        return step < 4;
    }

    /**
     * @return can finish?
     */
    public boolean isFinishPossible() {
        // Finish is offered at steps 3 and 4, so the advanced options page at step 4 can be
        // skipped.
        return step >= 3;
    }

    /**
     * No lower bound is checked here; callers must ask isBackPossible first, or step can reach 0
     * and getCurrentSheet would index sheet[-1].
     */
    public void back() {
        step--;
    }

    public void next() {
        step++;
    }

    public void finish() {

    }

    /**
     * @return the property sheet for the current step
     */
    public PropertySheet getCurrentSheet() {
        // Maps the 1-based step to the 0-based array, e.g. step 1 gives sheet[0], the common
        // options page.
        return sheet[step - 1];
    }

    /**
     * @return valid?
     */
    public boolean isCurrentSheetValid() {
        return false;
    }
}
