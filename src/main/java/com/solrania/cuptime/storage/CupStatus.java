/*
 * Plain serializable holder for a cup's raw bytes, volume, level and color code.
 */
package com.solrania.cuptime.storage;

import java.io.Serializable;

public class CupStatus implements Serializable{
	
	public byte[] rawData = new byte[4];
	
	public short volume;
	
	public short level;
	
	public Character colorCode;
}
