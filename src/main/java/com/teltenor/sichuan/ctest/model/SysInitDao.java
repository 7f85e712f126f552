/*
 * Fetches start-up settings from the server, stamps them with the current date and caches them as
 * a serialized Sysinit file. getInit later reads that file back. getInit finds data only once
 * initSysinit has written the file.
 */
package com.teltenor.sichuan.ctest.model;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.FileHelper;
import com.teltenor.sichuan.ctest.http.JsonHelper;
import com.teltenor.sichuan.ctest.http.HttpHelper;
import com.teltenor.sichuan.ctest.http.ResResponse;

import java.util.Date;

import org.json.JSONObject;

public class SysInitDao {

    /**
     * Returns true only after the response is successful, every key parses and the object is
     * written. A missing key, a type mismatch or a write failure throws and gives false, and an
     * unsuccessful response also gives false.
     */
    public static boolean initSysinit() {
        try {
            ResResponse resResponse = HttpHelper.load(
                    HttpHelper.GET_INIT_DIR);
            if (resResponse.isSuccessful()) {
                String json = resResponse.getData();
                JSONObject jsObject = JsonHelper.getJson(json);
                Sysinit sysinit = new Sysinit();
                sysinit.maininfo = jsObject.getString("maininfo");
                sysinit.leftinfo = jsObject.getString("leftinfo");
                sysinit.middleinfo = jsObject.getString("middleinfo");
                sysinit.qsbottom = jsObject.getString("qsbottom");
                sysinit.infotype = jsObject.getInt("infotype");
                sysinit.titlea = jsObject.getString("titlea");
                sysinit.infoa = jsObject.getString("infoa");
                sysinit.raw = jsObject.getInt("raw");
                // dt records when this copy was fetched locally; it is not a server value.
                sysinit.dt = Constant.SimpleDt(new Date());
                FileHelper.Serialize(FileHelper.SERIALIZE_SYS_INIT, sysinit);
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Returns null when the file cannot be read or holds something other than a Sysinit, because
     * the failed cast throws inside the try.
     */
    public static Sysinit getInit() {
        try {
            Sysinit model = (Sysinit) FileHelper
                    .DeSerialize(FileHelper.SERIALIZE_SYS_INIT);
            return model;
        } catch (Exception ex) {
            return null;
        }
    }
    
}
