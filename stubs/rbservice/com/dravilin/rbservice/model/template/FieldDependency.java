package com.dravilin.rbservice.model.template;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class FieldDependency implements java.io.Serializable {
}
