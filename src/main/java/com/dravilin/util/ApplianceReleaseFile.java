/*
 * Immutable description of one file in a release, holding the name, source, destination and
 * checksum values read from the release XML and returning them unchanged.
 */
package com.dravilin.util;

public class ApplianceReleaseFile {
  private String name;
  private String source;
  private String dest;  
  private String checksum;

  public ApplianceReleaseFile(String name, String source, String dest, String checksum) {
    this.name = name;
    this.source = source;
    this.dest = dest;
    this.checksum = checksum;
  }

  public String getName() {
    return name;
  }

  public String getSource() {
    return source;
  }

  public String getDest() {
    return dest;
  }

  public String getChecksum() {
    return checksum;
  }

  public String toString () {
    return "Release file[" + name + "," + source + "," + dest + "," + checksum;
  }
}
