/*
 * Intent extra keys shared between the scanner and its caller, for the scan request and for its
 * result or error.
 */
package com.zalrofen.moninter.ui.connection.fid.scan;

public interface ZBarConstants {

  String SCAN_MODES = "SCAN_MODES";
  String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
  String SCAN_RESULT = "SCAN_RESULT";

  String ERROR_INFO = "ERROR_INFO";
}
