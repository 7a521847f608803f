/*
 * Declares an empty class with no fields, constants or methods.
 */
package com.evdalor.firestorm.codegen.common.wizard;

public class PanelConst {
}
