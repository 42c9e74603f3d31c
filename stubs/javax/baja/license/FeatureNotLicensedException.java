// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.license;

public class FeatureNotLicensedException
  extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public FeatureNotLicensedException(String message) { super(message); }
}
