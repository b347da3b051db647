/*
 * Serializable holder pairing a short code with a name and a value.
 */
package com.solrania.cuptime.storage;

import java.io.Serializable;

/**
 * Device record entity
 */
public class DeviceRecord implements Serializable {
	
	public short code;
	public String name;
	public String value;
}
