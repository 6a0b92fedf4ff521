package com.dravilin.rbservice.model.component;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class LdapAttribute implements java.io.Serializable {
}
