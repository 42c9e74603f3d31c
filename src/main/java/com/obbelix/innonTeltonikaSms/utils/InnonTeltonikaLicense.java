/*
 * Checks one vendor feature through the Niagara license manager and caches the outcome in two
 * static flags, which later calls read without asking the license manager again.
 */
package com.obbelix.innonTeltonikaSms.utils;

import javax.baja.license.FeatureNotLicensedException;
import javax.baja.sys.Sys;

public class InnonTeltonikaLicense
  {

    private static boolean licensed = false;
    private static boolean licenseFault = false;
    private static final String LICENSE_VENDOR = "InnonEnergy";
    private static final String LICENSE_FEATURE = "innonTeltonikaSms";

    /** Returns true if the licensed feature is found else false. */
    public static boolean checkLicense()
      throws FeatureNotLicensedException
    {
      // Both flags are reset first, so a recheck that fails clears an earlier success.
      licensed = false;
      licenseFault = false;
      try
        {
          Sys.getLicenseManager().
          getFeature(LICENSE_VENDOR, LICENSE_FEATURE);
          // Reached only when getFeature throws nothing, so licensed and licenseFault never end up
          // both true.
          licensed = true;
        }
      catch (FeatureNotLicensedException fnl)
        {
          if (!licensed)
            {
              licenseFault = true;
            }
        }

      return licensed;
    }
    
    /** Returns licenseFault true/false. */
    public static boolean licenseFault()
    {
      return licenseFault;
    }
    
    /** Returns licensed true/false. */
    public static boolean isLicensed()
    {
      return licensed;
    }


  }
