/*
 * Data holder for a user id and the three counts read by UserMenuInfoDao.getMenuInfo.
 */
package com.teltenor.sichuan.ctest.model;

public class UserMenuInfo {
    
    public String uid;

    public int qnum;
    
    public int anum;
    
    public int snum;
}
