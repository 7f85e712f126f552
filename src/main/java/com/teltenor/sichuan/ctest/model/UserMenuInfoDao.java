/*
 * Fetches a user's menu counts from the server and maps the JSON object into a UserMenuInfo. The
 * constructor passes the context to Constant.init. getMenuInfo posts the user and lift ids and
 * returns null whenever no usable object comes back.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.Helper;
import com.teltenor.sichuan.ctest.http.HttpHelper;
import com.teltenor.sichuan.ctest.http.JsonHelper;
import com.teltenor.sichuan.ctest.http.ResResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class UserMenuInfoDao extends Helper {

    private Context context;

    public UserMenuInfoDao(Context context) {
        this.context = context;
        Constant.init(context);
    }

    /**
     * Returns a filled UserMenuInfo only when the response is successful, its data is not "0" and
     * all four keys parse. Otherwise, or on any exception, it returns null.
     */
    public UserMenuInfo getMenuInfo(String uid, String liftId) {
        UserMenuInfo userMenuInfo;
        HashMap<String, String> maps = new HashMap<String, String>();
        // The user id is sent under the key "ui", while the result's uid is read from the key
        // "uid".
        maps.put("ui", uid);
        maps.put("liftid", liftId);

        try {
            ResResponse resResponse = HttpHelper.load(
                    HttpHelper.USER_MENU_DIR, maps, "post");
            if (resResponse.isSuccessful()) {
                String json = resResponse.getData();
                if (!"0".equals(json)) {
                    JSONObject jsonObject = JsonHelper.getJson(json);
                    userMenuInfo = new UserMenuInfo();
                    userMenuInfo.uid = jsonObject.getString("uid");
                    userMenuInfo.qnum = jsonObject.getInt("qnum");
                    userMenuInfo.anum = jsonObject.getInt("anum");
                    userMenuInfo.snum = jsonObject.getInt("snum");
                    return userMenuInfo;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
