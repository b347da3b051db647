package com.solrania.cuptime.util;

/** Byte helpers for the TI OAD image header and blocks: little-endian shorts split into and built from bytes. */
public class ByteUtils {

	public static short toShort(byte hi, byte lo) {
		return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}

	public static byte lowByte(short value) {
		return (byte) (value & 0xFF);
	}

	public static byte highByte(short value) {
		return (byte) ((value >> 8) & 0xFF);
	}
}
