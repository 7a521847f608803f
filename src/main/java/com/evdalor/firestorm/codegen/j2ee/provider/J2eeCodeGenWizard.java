package com.evdalor.firestorm.codegen.j2ee.provider;

import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.wizard.AdvancedOptionsWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.ChoosePersistenceFrameworkWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.CommonOptionsWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.J2eeOptionsSheet;
import com.evdalor.firestorm.codegen.common.wizard.J2eeTargetSelectionWizardPage;
import com.evdalor.firestorm.codegen.common.wizard.JdbcConnectionWizardPage;
import com.evdalor.firestorm.codegen.hibernate.HibernateProviderOptions;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.codegen.jdbc.J2seProviderOptions;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.swing.PropertySheet;
import com.evdalor.swing.Wizard;

import java.awt.Dimension;

/**
 * A six-step wizard. currentStep counts from 1 to MAX_STEP, while the step array is indexed from
 * 0.
 */
public class J2eeCodeGenWizard implements Wizard
{
  protected Studio studio;
  protected Project project;
  protected J2eeProviderOptions options;
  protected J2seProviderOptions j2seOptions;
  protected HibernateProviderOptions hibernateOptions;

  public J2eeCodeGenWizard(
    Studio studio, Project project, J2eeProviderOptions options )
  {
    // The step array is allocated by its field initializer, which runs before this constructor
    // body, so it can be filled below.
    this.studio = studio;
    this.project = project;
    this.options = options;

    // create one page for each step in the wizard

    step[ 0 ] = new CommonOptionsWizardPage(studio, options );
    step[ 1 ] = new J2eeTargetSelectionWizardPage( options );
    step[ 2 ] = new ChoosePersistenceFrameworkWizardPage( studio, options );
    step[ 3 ] = new JdbcConnectionWizardPage( studio, options );
    step[ 4 ] = new AdvancedOptionsWizardPage( options );
    step[ 5 ] = new J2eeOptionsSheet( studio, options );
  }

  public String getTitle()
  {
    // Shows the 1-based step number, e.g. "Step 1 of 6" on the first page.
    return "J2EE Code Generator: Step " + currentStep + " of " + MAX_STEP;
  }

  public Dimension getPreferredSize()
  {
    // this assumes everything in wizard should fit in 550x450
    return new Dimension( 550, 450 );
  }

  public boolean isBackPossible()
  {
    return currentStep > 1;
  }

  public boolean isNextPossible()
  {
    // Next is disabled on step 6, so next() should not push currentStep past MAX_STEP.
    return currentStep < MAX_STEP;
  }

  /**
   * Finish is offered from step 4 on, after the common options, target, persistence framework and
   * JDBC connection pages.
   */
  public boolean isFinishPossible()
  {
    // NOTE: all steps after this one are optional
    return currentStep > 3;

    // FIXME! finish button should be disabled if any wizard pages are invalid
  }

  public void back()
  {
    // back() and next() check no bounds; callers rely on isBackPossible and isNextPossible to keep
    // currentStep between 1 and MAX_STEP, or getCurrentSheet indexes outside the array.
    currentStep--;
  }

  public void next()
  {
    currentStep++;
  }

  public void finish()
  {
    // TODO: generate code here
  }

  protected int currentStep = 1;
  public static final int MAX_STEP = 6;

  protected PropertySheet step[] = new PropertySheet[ MAX_STEP ];

  public PropertySheet getCurrentSheet()
  {
    // Maps the 1-based step to the array, so step 1 is step[0].
    return step[ currentStep - 1 ];
  }

  public boolean isCurrentSheetValid()
  {
    // TODO: implement this

    // wizard page will call this to determine if the user can go to the
    // next/finish page. this method will be invoked when propertySheetChanged
    // event is fired

    return false;
  }
}
