/*
 * Sends answer-save records and fetches a page of saved answers, both by HTTP POST through
 * HttpHelper. addSaveAnswer turns a SaveAnswer's fields into form parameters and reads the
 * plain-text reply. getSavesByPageUid reads a ResResponse whose data is either "0" or a JSON
 * array, and maps each row into an AnswerQuestion. Both methods catch every exception, so callers
 * get false or null instead of an error.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.Helper;
import com.teltenor.sichuan.ctest.http.HttpHelper;
import com.teltenor.sichuan.ctest.http.JsonHelper;
import com.teltenor.sichuan.ctest.http.ResResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveAnswerDao extends Helper {

    private Context context;

    public SaveAnswerDao(Context context) {
        this.context = context;
        Constant.init(context);
    }

    /**
     * Returns true only when the reply is exactly "1". Any other reply, a null reply (its equals
     * call throws) or any exception from the request leaves it false.
     */
    public boolean addSaveAnswer(SaveAnswer saveAnswer) {
        boolean success = false;

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("uid", saveAnswer.uid);
        // Number fields become strings by adding "", so an aid of 42 is sent as "42".
        maps.put("aid", saveAnswer.aid + "");
        maps.put("ouid", saveAnswer.ouid + "");
        maps.put("isdel", saveAnswer.isdel + "");

        try {
            String json = HttpHelper.loadString(
                    HttpHelper.SAVE_ANSWER_DIR, maps, "post");
            if (json.equals("1")) {
                success = true;
            }
        } catch (Exception ex) {
        }

        return success;
    }

    /**
     * Returns the parsed list only when the response is successful and its data is not "0".
     * Otherwise, and on any network or parse exception, it returns null, so null means something
     * different from an empty page. An empty JSON array gives an empty list.
     */
    public List<AnswerQuestion> getSavesByPageUid(String page, String uid) {
        List<AnswerQuestion> list = new ArrayList<AnswerQuestion>();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("num", page);
        maps.put("uid", uid);
        try {
            ResResponse resResponse = HttpHelper.load(
                    HttpHelper.ANSWER_LIST_SAVE_DIR, maps, "post");
            if (resResponse.isSuccessful()) {
                String json = resResponse.getData();
                // "0" is on the left so that a null data string does not throw at this check.
                if (!"0".equals(json)) {
                    JSONArray jsArray = JsonHelper.getJsonArray(json);
                    for (int i = 0; i < jsArray.length(); i++) {
                        AnswerQuestion answerQuestion = new AnswerQuestion();
                        JSONObject jsonObject = jsArray.getJSONObject(i);
                        answerQuestion.id = jsonObject.getInt("id");
                        answerQuestion.uid = jsonObject.getString("uid");
                        answerQuestion.aid = jsonObject.getInt("aid");
                        answerQuestion.title = jsonObject.getString("title");
                        answerQuestion.info = jsonObject.getString("info");
                        answerQuestion.agree = jsonObject.getInt("agree");
                        answerQuestion.stime = jsonObject.getString("stime");
                        // The JSON key is "save", while the field it fills is isSave.
                        answerQuestion.isSave = jsonObject.getInt("save");
                        list.add(answerQuestion);
                    }
                    // A missing key or a wrong type in any row throws out of the loop. The rows
                    // already parsed are then dropped and the method returns null.
                    return list;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
