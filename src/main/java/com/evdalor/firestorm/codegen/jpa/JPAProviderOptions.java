/*
 * Carries the common generation options unchanged under a JPA-specific type.
 */
package com.evdalor.firestorm.codegen.jpa;

import com.evdalor.firestorm.codegen.common.CommonOptions;

public class JPAProviderOptions extends CommonOptions {
}
