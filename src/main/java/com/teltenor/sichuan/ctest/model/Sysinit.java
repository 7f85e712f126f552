/*
 * Serializable snapshot of start-up settings, written by SysInitDao.initSysinit and read back by
 * SysInitDao.getInit.
 */
package com.teltenor.sichuan.ctest.model;

import java.io.Serializable;

public class Sysinit implements Serializable {

    /**
     * A fixed id lets a file written earlier still deserialize while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
    public String maininfo;
    
    public String leftinfo;
    
    public String middleinfo;
    
    public String qsbottom;
    
    public int infotype;
    
    public String titlea;
    
    public String infoa;
    
    public int raw;
    
    public String dt;
    
}
