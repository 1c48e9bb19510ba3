package com.welrotec.osmosis.hexparse;

/*
** Class Info
** Info static information
**
*/
public class Info {
  /**
   * Library name and version, held as fixed strings.
   */
  public static final String NAME="HexParse";
  public static final String VERSION="1.0.6";
}
