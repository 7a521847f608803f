package com.evdalor.firestorm.codegen.j2ee.vendor;

import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.Project;

import java.io.IOException;

public class GenWebSphereDD implements GenVendorSpecificDD {

    public GenWebSphereDD() {
    }

    @Override
    public void generate(Project project,
                         J2eeProviderOptions options,
                         DbVendorPlugin vendor) throws IOException {

    }

}
