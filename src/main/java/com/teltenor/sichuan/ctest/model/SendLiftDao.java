/*
 * Posts a SendLift as form parameters and maps the server's plain-text reply to an integer status
 * code.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.http.HttpHelper;

import java.util.HashMap;

public class SendLiftDao {

    private Context context;

    public SendLiftDao(Context context) {
        this.context = context;
        Constant.init(context);
    }

    /**
     * Returns 1 for the reply "1" and 3 for the reply "3". Any other reply, a null reply or any
     * exception gives 0, so callers must tell these three codes apart.
     */
    public int addSendLift(SendLift sendLift) {
        int success = 0;

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("uid", sendLift.uid);
        maps.put("tid", sendLift.tid + "");
        maps.put("sid", sendLift.sid + "");
        // ouid and info are put in as they are; only the int fields are turned into strings.
        maps.put("ouid", sendLift.ouid);
        maps.put("liftid", sendLift.liftid + "");
        maps.put("info", sendLift.info);

        try {
            String json = HttpHelper.loadString(
                    HttpHelper.SEND_LIFT_DIR, maps, "post");
            if (json.equals("1")) {
                success = 1;
            } else if (json.equals("3")) {
                success = 3;
            }
        } catch (Exception ex) {
        }

        return success;
    }
}
