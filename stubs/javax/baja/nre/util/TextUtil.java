// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.nre.util;

public final class TextUtil
{
  private TextUtil() { }

  /** Replaces every occurrence of from with to. */
  public static String replace(String s, String from, String to) { return s.replace(from, to); }
}
