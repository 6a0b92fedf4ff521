package com.dravilin.rbservice.model.diagram;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class Diagram implements java.io.Serializable {
}
