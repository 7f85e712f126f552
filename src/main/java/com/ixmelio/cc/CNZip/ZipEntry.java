/*
 * Adds no behaviour to the platform zip entry; it gives CNZipInputStream a distinct type to
 * return.
 */
package com.ixmelio.cc.CNZip;

/**
 * An entry of a zip archive read by CNZipInputStream.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String name) {
		super(name);
	}
}
