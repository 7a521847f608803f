/*
 * Three-page wizard for the Spring generator. It keeps its pages in a fixed order (common options,
 * Spring options, JDBC connection) and tracks the shown page with an index. Navigation only moves
 * the index, and finishing is allowed from any page.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.wizard.CommonOptionsWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.JdbcConnectionWizardPage;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.swing.PropertySheet;
import com.evdalor.swing.Wizard;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class SpringProviderWizard implements Wizard {

    private List<PropertySheet> sheets = new ArrayList<PropertySheet>();
    /**
     * Stays within 0 to 2 only while callers use back and next as isBackPossible and
     * isNextPossible allow. Neither method checks bounds, and getCurrentSheet throws for an index
     * outside the list.
     */
    private int index = 0;

    public SpringProviderWizard(Studio studio, Project project, SpringProviderOptions options ) {
        sheets.add( new CommonOptionsWizardPage(studio,options) );
        sheets.add( new SpringOptionsWizardPage(options) );
        sheets.add( new JdbcConnectionWizardPage(studio,options) );
    }

    public String getTitle() {
        return "Spring Framework Code Generator";
    }

    public Dimension getPreferredSize() {
        return new Dimension(550, 450);
    }

    public boolean isBackPossible() {
        return index > 0;
    }

    public boolean isNextPossible() {
        // With three sheets, next is allowed on pages 0 and 1 only.
        return index + 1 < sheets.size();
    }

    public boolean isFinishPossible() {
        // Finish is offered on every page and no page is ever reported invalid, so the remaining
        // pages may be skipped.
        return true;
    }

    public boolean isCurrentSheetValid() {
        return true;
    }

    public void back() {
        index--;
    }

    public void next() {
        index++;
    }

    /**
     * Performs no action of its own when the wizard finishes.
     */
    public void finish() {
        // do nothing
    }

    public PropertySheet getCurrentSheet() {
        return sheets.get(index);
    }
}
