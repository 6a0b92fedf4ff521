package com.dravilin.rbservice.model.patch;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class ProductPatch implements java.io.Serializable {
}
