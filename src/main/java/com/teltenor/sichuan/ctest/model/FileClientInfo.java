/*
 * Pairs a package name with a path; equality compares pkg only and ignores path.
 */
package com.teltenor.sichuan.ctest.model;

public class FileClientInfo {
	public String pkg;
	public String path;

	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof FileClientInfo){
			FileClientInfo fc = (FileClientInfo)o;
			return pkg.equals(fc.pkg);
		} else
			return super.equals(o);
	}
}
