/*
 * Extends the shared options with the ActionScript package name, which the generator writes as the
 * package declaration and as the prefix of each import.
 */
package com.evdalor.firestorm.codegen.blazeds;

import com.evdalor.firestorm.codegen.common.CommonOptions;

public class BlazeProviderOptions extends CommonOptions {

    private String actionScriptPackageName = "com.itt.sam.model";

    public String getActionScriptPackageName() {
        return actionScriptPackageName;
    }

    public void setActionScriptPackageName(String actionScriptPackageName) {
        this.actionScriptPackageName = actionScriptPackageName;
    }

}
