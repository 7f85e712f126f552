/*
 * Passes the named charset to the platform zip reader and swaps in this package's ZipEntry through
 * createZipEntry, so getNextEntry can narrow its return type; an unknown charset name throws at
 * construction.
 */
package com.ixmelio.cc.CNZip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipInputStream;

/**
 * Reads a zip archive whose entry names are stored in the given charset, such as GB2312.
 */
public class CNZipInputStream extends ZipInputStream {

	public CNZipInputStream(InputStream in, String charset) {
		super(in, Charset.forName(charset));
	}

	@Override
	public ZipEntry getNextEntry() throws IOException {
		// The cast cannot fail, because the parent builds every entry through createZipEntry
		// below.
		return (ZipEntry) super.getNextEntry();
	}

	@Override
	protected java.util.zip.ZipEntry createZipEntry(String name) {
		return new ZipEntry(name);
	}
}
