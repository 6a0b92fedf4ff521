/*
 * Holds the connection settings for one appliance and builds the HTTP URLs for its patcher
 * directory and patcher file, either straight to host and port or through a local tunnel port. The
 * patcher path is trimmed of one leading and one trailing slash at construction, so the URL
 * builder can add its own. Both string forms print the alias only when it differs from the host.
 */
package com.dravilin.util;

import java.util.ArrayList;
import java.util.Iterator;

public class ApplianceInfo {
  public static final String DEFAULT_PATCHER_PATH = "/rb_patches/";

  private String host;
  private String alias;
  private String patcherPath;
  private int httpPort;
  private int httpTunnelPort;
  private boolean useTunnel;

  public ApplianceInfo(String host, String alias, String patcherPath, int httpPort, int httpTunnelPort, boolean useTunnel) {
    this.host = host;
    this.alias = alias;
    this.patcherPath = cleanupPatcherPath(patcherPath);
    this.httpPort = httpPort;
    this.httpTunnelPort = httpTunnelPort;
    this.useTunnel = useTunnel;
  }

  public String getHost() {
    return host;
  }

  public String getAlias() {
    return alias;
  }

  public String getPatcherPath() {
    return patcherPath;
  }

  public int getHttpPort() {
    return httpPort;
  }

  public int getHttpTunnelPort() {
    return httpTunnelPort;
  }

  public void setHttpTunnelPort(int httpTunnelPort) {
    this.httpTunnelPort = httpTunnelPort;
  }

  public boolean isUseTunnel() {
    return useTunnel;
  }

  public void setUseTunnel(boolean useTunnel) {
    this.useTunnel = useTunnel;
  }

  public String getAppliancePatcherPathURL(boolean useTunneling) {
    if (useTunneling)
      return "http://localhost:" + getHttpTunnelPort() + "/" + getPatcherPath() + "/";
    else
      return "http://" + getHost() + ":" + getHttpPort() + "/" + getPatcherPath() + "/";
  }

  public String getAppliancePatcherFileURL(boolean useTunneling) {
    return getAppliancePatcherPathURL(useTunneling) + "patcher.xml";
  }

  /**
   * Strips at most one slash at each end, so /rb_patches/ becomes rb_patches and //a// becomes
   * /a/; a null path throws NullPointerException.
   */
  private String cleanupPatcherPath(String patcherPath) {
    if (patcherPath.startsWith("/")) patcherPath = patcherPath.substring(1);
    if (patcherPath.endsWith("/")) patcherPath = patcherPath.substring(0, patcherPath.length() - 1);
    return patcherPath;
  }

  /**
   * Elements must be ApplianceInfo; hosts a and b with aliases a and c give [a,b (c)], and an
   * empty list gives [].
   */
  public static String appliancesToString(ArrayList appliances) {
    StringBuilder sb = new StringBuilder("[");
    Iterator i = appliances.iterator();
    while (i.hasNext()) {
      ApplianceInfo applianceInfo = (ApplianceInfo) i.next();
      sb.append(applianceInfo.getHost());
      if (!applianceInfo.getHost().equals(applianceInfo.getAlias()))
        sb.append(" (" + applianceInfo.getAlias() + ")");
      if (i.hasNext())
        sb.append(",");
    }
    sb.append("]");
    return sb.toString();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ApplianceInfo [" + getHost());
    if (!getHost().equals(getAlias()))
      sb.append(" (" + getAlias() + ")");
    sb.append("," + getPatcherPath() + "," + getHttpPort() + "," + getHttpTunnelPort() + "]");
    return sb.toString();
  }
}
