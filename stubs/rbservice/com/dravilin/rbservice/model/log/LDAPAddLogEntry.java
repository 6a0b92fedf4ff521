package com.dravilin.rbservice.model.log;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class LDAPAddLogEntry implements java.io.Serializable {
}
