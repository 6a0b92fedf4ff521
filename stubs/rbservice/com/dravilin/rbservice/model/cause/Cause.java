package com.dravilin.rbservice.model.cause;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class Cause implements java.io.Serializable {
}
