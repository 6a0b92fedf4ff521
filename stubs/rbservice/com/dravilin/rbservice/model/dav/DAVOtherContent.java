package com.dravilin.rbservice.model.dav;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class DAVOtherContent implements java.io.Serializable {
}
