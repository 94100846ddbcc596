package com.alvitia.rentaren.utilities;

/**
 * Constants for the samples.
 */
public interface SamplesConstants {

  String TAG = "OAuthSamples";

  /**
   * Preferences file name used to store OAuth credentials.
   */
  String CREDENTIALS_STORE_PREF_FILE = "oauth";

}
