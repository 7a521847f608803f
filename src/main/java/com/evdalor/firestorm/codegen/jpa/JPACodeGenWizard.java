/*
 * Drives a two-page setup wizard for JPA code generation. The constructor builds a common-options
 * page and a JDBC connection page, and both pages edit the same options object. A one-based step
 * counter picks the page that is shown, fills in the title and decides whether back, next and
 * finish are offered.
 */
package com.evdalor.firestorm.codegen.jpa;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.wizard.CommonOptionsWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.JdbcConnectionWizardPage;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.swing.PropertySheet;
import com.evdalor.swing.Wizard;

import java.awt.Dimension;

public class JPACodeGenWizard implements Wizard {

    protected int maxStep = 2;
    protected int step = 1;
    /**
     * The array is sized from maxStep, which is initialised first because it is declared above;
     * getCurrentSheet maps step 1 to sheet[0] and step 2 to sheet[1].
     */
    protected PropertySheet sheet[] = new PropertySheet[maxStep];

    public JPACodeGenWizard(Studio studio, Project project, JPAProviderOptions options) {
        sheet[0] = new CommonOptionsWizardPage(studio, options);
        sheet[1] = new JdbcConnectionWizardPage(studio, options);
    }

    public String getTitle() {
        return "JPA Code Generator: Step " + step + " of " + maxStep;
    }

    public Dimension getPreferredSize() {
        return new Dimension(600, 450);
    }

    public boolean isBackPossible() {
        return step > 1;
    }

    public boolean isCurrentSheetValid() {
        return false;
    }

    public boolean isNextPossible() {
        return step < maxStep;
    }

    public boolean isFinishPossible() {
        return step >= 2;
    }

    /**
     * There is no bounds check here, so callers must consult isBackPossible first, or
     * getCurrentSheet will index below the array.
     */
    public void back() {
        step--;
    }

    /**
     * Callers must consult isNextPossible first; stepping past maxStep would make getCurrentSheet
     * index beyond the array.
     */
    public void next() {
        step++;
    }

    public void finish() {
    }

    public PropertySheet getCurrentSheet() {
        return sheet[step - 1];
    }

}
