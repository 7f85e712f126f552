/*
 * Loads the shop item list and posts a local update record, both by HttpHelper POST calls. getAll
 * maps a JSON array into Shop objects and returns null on any failure. addShop sends three
 * LocalUpdate fields and reports whether the reply was "1".
 */
package com.teltenor.sichuan.ctest.model;

import com.teltenor.sichuan.ctest.common.Helper;
import com.teltenor.sichuan.ctest.http.HttpHelper;
import com.teltenor.sichuan.ctest.http.JsonHelper;
import com.teltenor.sichuan.ctest.http.ResResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDao extends Helper {

    public List<Shop> getAll() {
        List<Shop> list = new ArrayList<Shop>();

        Shop shop;
        try {
            // The list request is sent with no parameters.
            ResResponse resResponse = HttpHelper.load(
                    HttpHelper.LIST_SHOP_DIR, null, "post");
            if (resResponse.isSuccessful()) {
                String json = resResponse.getData();
                // A data value of "0" is treated as no list and gives null, not an empty list.
                if (!"0".equals(json)) {
                    JSONArray jsArray = JsonHelper.getJsonArray(json);
                    for (int i = 0; i < jsArray.length(); i++) {
                        shop = new Shop();
                        JSONObject jsonObject = jsArray.getJSONObject(i);
                        shop.id = jsonObject.getInt("id");
                        shop.name = jsonObject.getString("sname");
                        shop.num = jsonObject.getInt("num");
                        // The price arrives as a string and is parsed, so "12.5" becomes 12.5f. A
                        // non-numeric value throws, and the whole call then returns null. qq is
                        // never filled here.
                        shop.price = Float.valueOf(jsonObject.getString("price"));
                        list.add(shop);
                    }
                    return list;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only for the exact reply "1"; any other reply, or any exception, gives false.
     */
    public boolean addShop(LocalUpdate localUpdate) {
        boolean success = false;

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("id", localUpdate.id + "");
        maps.put("qq", localUpdate.qq);
        maps.put("sp", localUpdate.sp + "");

        try {
            String json = HttpHelper.loadString(
                    HttpHelper.ADD_UPDATE_DIR, maps, "post");
            if (json.equals("1")) {
                success = true;
            }
        } catch (Exception ex) {
        }

        return success;
    }
}
