package com.dravilin.rbservice.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class NotificationHelper implements java.io.Serializable {
}
