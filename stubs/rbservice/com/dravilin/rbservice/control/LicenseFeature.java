package com.dravilin.rbservice.control;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class LicenseFeature implements java.io.Serializable {
}
