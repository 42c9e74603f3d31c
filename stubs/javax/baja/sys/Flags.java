// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

public final class Flags
{
  private Flags() { }

  public static final int READONLY = 1;
  public static final int ASYNC = 16;
}
