/*
 * A Swing wizard page that edits five Spring provider options with check boxes. display copies the
 * current option values into the boxes, and save writes the box states back. The factory type and
 * DAO return type are each shown as one check box. The constructor casts its argument, so it must
 * be given a SpringProviderOptions instance or the cast throws ClassCastException.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.common.wizard.AbstractWizardPage;
import com.evdalor.swing.LayoutHelper;

import javax.swing.JCheckBox;

public class SpringOptionsWizardPage extends AbstractWizardPage
{
    protected SpringProviderOptions options;

    // ctrls
    protected JCheckBox chkPrefixWithSchema = new JCheckBox( "Prefix table names with schema name" );
    protected JCheckBox chkGenerateMavenScript = new JCheckBox( "Generate Maven pom.xml" );
    protected JCheckBox chkGenerateAntScript = new JCheckBox( "Generate Ant build.xml" );
    protected JCheckBox chkGenerateSingleFactory = new JCheckBox( "Generate single factory" );
    protected JCheckBox chkGenerateListReturnType = new JCheckBox( "Use List<T> as DAO finder return type" );

    public SpringOptionsWizardPage( CommonOptions options )
    {
        this.options = (SpringProviderOptions)options;
        // The controls are placed one per row in column 0, rows 0 to 4.
        setLayout( LayoutHelper.gbl2( 6, 1 ));

        // use schema name prefix
        add( chkPrefixWithSchema, LayoutHelper.gbc( 0, 0 ));

        // Maven build script
        add( chkGenerateMavenScript, LayoutHelper.gbc( 0, 1 ));

        // Ant build script
        add( chkGenerateAntScript, LayoutHelper.gbc( 0, 2 ));

        // single factory
        add( chkGenerateSingleFactory, LayoutHelper.gbc( 0, 3 ));
        add( chkGenerateListReturnType, LayoutHelper.gbc( 0, 4 ));
    }

    public void display()
    {
        // The superclass runs its own display before this page fills its controls.
        super.display();

        chkPrefixWithSchema.setSelected( options.isUseSchemaName() );
        chkGenerateAntScript.setSelected( options.isGenerateAntBuildScript() );
        chkGenerateMavenScript.setSelected( options.isGenerateMavenBuildScript() );
        // The box is checked only for SINGLE. save maps an unchecked box to MULTIPLE, so
        // displaying and then saving turns any other factory type into MULTIPLE.
        chkGenerateSingleFactory.setSelected( options.getFactoryType() == SpringProviderOptions.FactoryType.SINGLE );
        chkGenerateListReturnType.setSelected( options.getDaoReturnType() == SpringProviderOptions.DaoReturnType.LIST );
    }

    public void save()
    {
        super.save();

        options.setUseSchemaName( chkPrefixWithSchema.isSelected() );
        options.setGenerateAntBuildScript( chkGenerateAntScript.isSelected() );
        options.setGenerateMavenBuildScript( chkGenerateMavenScript.isSelected() );
        // Checked means LIST and unchecked means ARRAY. This matches the test in display, so an
        // unchanged page saves the same value it showed.
        options.setDaoReturnType( chkGenerateListReturnType.isSelected() ? SpringProviderOptions.DaoReturnType.LIST : SpringProviderOptions.DaoReturnType.ARRAY );
        options.setFactoryType( chkGenerateSingleFactory.isSelected() ? SpringProviderOptions.FactoryType.SINGLE : SpringProviderOptions.FactoryType.MULTIPLE );
    }

    public String getTitle()
    {
        return "Spring Provider Options";
    }

    public String getDescription()
    {
        return "The following options are advanced options. Please refer to the " +
            "online help or the user manual for an explanation of their use.";
    }
}
