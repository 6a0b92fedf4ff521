/*
 * Value object for a release, holding its release number, its launcher version and a raw list of
 * release files that the release helper fills with ApplianceReleaseFile entries.
 */
package com.dravilin.util;

import java.util.ArrayList;

public class ApplianceRelease {

  private String releaseNumber;
  private String launcherVersion;
  /**
   * Stays null until setReleaseFiles is called, as it does for the release built from the local
   * jars.
   */
  private ArrayList releaseFiles;

  public ApplianceRelease(String releaseNumber, String launcherVersion) {
    this.releaseNumber = releaseNumber;
    this.launcherVersion = launcherVersion;
  }

  public String getReleaseNumber() {
    return releaseNumber;
  }

  public String getLauncherVersion() {
    return launcherVersion;
  }

  public void setReleaseFiles(ArrayList releaseFiles) {
    this.releaseFiles = releaseFiles;
  }

  public ArrayList getReleaseFiles() {
    return releaseFiles;
  }

  public String toString() {
    return "Relationship Builder(TM). Launcher version: " + launcherVersion + ". Release number: " + releaseNumber + ".";
  }
}
