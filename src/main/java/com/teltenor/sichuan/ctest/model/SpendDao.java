/*
 * Spends an amount through FileOperation.spend and, on its success callback, stores the given
 * LocalUpdate through LocalInfoDao.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.http.CallbackString;
import com.teltenor.sichuan.ctest.http.FileOperation;

public class SpendDao {

    private Context context;

    public SpendDao(Context context){
        this.context = context;
    }
    
    /**
     * Always returns 1, whatever spend does. The update is saved only if onSuccessString is
     * called.
     */
    public int Spend(int pranum, final LocalUpdate update){
        FileOperation.spend(context,pranum+"", new CallbackString() {
            
            @Override
            public void onSuccessString(String results) {
                LocalInfoDao localInfoDao = new LocalInfoDao(context);
                localInfoDao.addupdate(update);
            }
        });
        
        return 1;
    }
}
