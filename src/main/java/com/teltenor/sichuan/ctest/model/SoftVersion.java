/*
 * Holds a version string, its update text and its update URL.
 */
package com.teltenor.sichuan.ctest.model;

public class SoftVersion {
    
    public String version;
    
    public String upContent;
    
    public String upUrl;
    
}
