/*
 * Gives Stringable values a default name through a static helper.
 */
package com.linecorp.linesdk.message;

public abstract class StringableDefaults {
  /**
   * Ignores its argument, even null, and always returns one constant.
   */
  public static String name(Stringable stringable) {
    return "Stringable";
  }
}
