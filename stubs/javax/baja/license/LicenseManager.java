// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.license;

/** The station's licences. This stand-in holds none, so every feature is refused. */
public final class LicenseManager
{
  public void getFeature(String vendor, String feature)
  {
    throw new FeatureNotLicensedException(vendor + ":" + feature + " is not licensed");
  }
}
