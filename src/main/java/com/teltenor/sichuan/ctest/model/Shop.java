/*
 * Data holder for one shop item as ShopDao.getAll parses it.
 */
package com.teltenor.sichuan.ctest.model;

public class Shop {
    
    public int id;
    
    public float price;
    
    public String name;
    
    public int num;
    
    public String qq;

}
