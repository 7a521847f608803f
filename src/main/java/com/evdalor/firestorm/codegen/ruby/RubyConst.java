package com.evdalor.firestorm.codegen.ruby;

/**
 * Constants shared by the Ruby generators.
 */
public class RubyConst {

  /**
   * The leading spaces for a line at the given nesting level: two per level.
   */
  public static String indent(int level) {
    return "  ".repeat(level);
  }
}
