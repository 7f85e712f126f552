/*
 * Data holder for a menu entry: an int icon value, a title and a count.
 */
package com.teltenor.sichuan.ctest.model;

public class UMenu {
    
    public int imgIco;
    
    public String title;
    
    public int num;
}
