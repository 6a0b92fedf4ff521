package com.dravilin.rbservice.model.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class KeyValue implements java.io.Serializable {
}
