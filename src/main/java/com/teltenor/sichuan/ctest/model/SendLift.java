/*
 * Plain data holder for the form fields that SendLiftDao.addSendLift posts.
 */
package com.teltenor.sichuan.ctest.model;

public class SendLift {

    public String uid;

    public int tid;

    public int sid;

    public String ouid;
    
    public int liftid;
    
    public String info;
}
