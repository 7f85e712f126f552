/*
 * Sends study log entries to the server on background threads. getInstance hands out one shared
 * instance. Each addStudyLog call starts a new thread that posts the entry only when Constant.Log
 * is on and the network check passes. The post's result is never read and its exceptions are
 * dropped, so callers get no feedback.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.Helper;
import com.teltenor.sichuan.ctest.common.NetworkManager;
import com.teltenor.sichuan.ctest.http.HttpHelper;

import java.util.HashMap;

public class StudyLogDao extends Helper {

    private static StudyLogDao dao = null;
    
    private StudyLogDao(){
        
    }
    
    public static StudyLogDao getInstance(){
        // Locks on the class object so that two threads calling at once cannot both see null and
        // build two instances.
        Object lock = StudyLogDao.class;
        synchronized (lock){
            if (dao == null){
                dao = new StudyLogDao();
            }
        }
        return dao;
    }

    /**
     * Returns at once and starts one thread per call.
     */
    public void addStudyLog(Context context, int tid, float num, String doing) {
        new Thread(
                new AddLogThread(context, tid, num, doing)).start();
    }
    
    private class AddLogThread implements Runnable {
        private Context context;
        
        private int tid;
        
        private float num;
        
        private String doing;
        
        public AddLogThread(Context context, int tid, float num, String doing) {
            this.context = context;
            this.tid = tid;
            this.num = num;
            this.doing = doing;
        }

        @Override
        public void run() {
            if (Constant.Log) {
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("tid", this.tid + "");
                // A float keeps its decimal point as a string, so 3f is sent as "3.0" and 2.5f as
                // "2.5".
                maps.put("num", this.num + "");
                // Adding "" turns a null doing into the text "null".
                maps.put("doing", this.doing + "");
                maps.put("bid", Constant.BOOK_ID);

                try {
                        if (NetworkManager.checkNet(this.context)) {
                        HttpHelper
                                .loadString(HttpHelper.ADD_LOG_DIR,
                                        maps, "post");
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
}
