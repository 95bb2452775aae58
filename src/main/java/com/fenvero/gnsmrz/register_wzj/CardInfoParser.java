/*
 * Turns the JSON text saved from the card reader into a CardInfo and rejects it unless its
 * "Status" key is "0". Each failure path shows a toast on the given context and then throws a
 * plain Exception, so callers must catch it and treat the result as absent. The parsed object is
 * also kept in a static field that every call overwrites.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证信息解析
 */
public final class CardInfoParser {

    /**
     * Replaced with a new CardInfo on each call once the JSON parses. It is set to null only on a
     * JSONException. After a non-"0" status it keeps that fresh, unfilled object.
     */
    private static CardInfo cardInfo;

    public static CardInfo parseCardInfo(Context context, String originInfo) throws Exception {
        // Null and empty input are rejected before any JSON parsing. A string of only spaces
        // passes this check and fails later as a JSONException.
        if (originInfo == null || originInfo.length() <= 0) {
            Toast.makeText(context, "没有拿到身份证信息！", Toast.LENGTH_SHORT).show();
            throw new Exception();
        }
        try {
            JSONObject jsonObj = new JSONObject(originInfo);
            cardInfo = new CardInfo();
            // optString returns "" for a missing key, so a record without "Status" fails the "0"
            // check instead of throwing here.
            String status = jsonObj.optString("Status");
            String message = jsonObj.optString("Message");
            if (!status.equals("0")) {
                Toast.makeText(context, "[身份证读卡-错误信息]：" + message, Toast.LENGTH_SHORT).show();
                throw new Exception();
            }

            // Keys are case-sensitive and must match the mixed spellings below exactly. A missing
            // key leaves that field as the empty string and raises no error.
            cardInfo.address = jsonObj.optString("address");
            cardInfo.birthday = jsonObj.optString("birthday");
            cardInfo.dnCode = jsonObj.optString("DNCode");
            cardInfo.fazhenjiguan = jsonObj.optString("fazhenjiguan");
            cardInfo.fingerPrint = jsonObj.optString("FingerPrint");
            cardInfo.idCode = jsonObj.optString("IDCode");
            cardInfo.message = jsonObj.optString("Message");
            cardInfo.nation = jsonObj.optString("NATION");
            cardInfo.nationName = jsonObj.optString("NationName");
            cardInfo.otherInfo = jsonObj.optString("otherInfo");
            cardInfo.registChannel = jsonObj.optString("registChannel");
            cardInfo.registNumber = jsonObj.optString("registNumber");
            cardInfo.registPlace = jsonObj.optString("registPlace");
            cardInfo.sfzxp = jsonObj.optString("sfzxp");
            cardInfo.sfzzp = jsonObj.optString("sfzzp");
            cardInfo.status = jsonObj.optString("Status");
            cardInfo.tiaozhanzhi = jsonObj.optString("Tiaozhanzhi");
            cardInfo.ukeyCode = jsonObj.optString("UKeyCode");
            cardInfo.xingbie = jsonObj.optString("xingbie");
            cardInfo.xingbienm = jsonObj.optString("Xingbienm");
            cardInfo.xingming = jsonObj.optString("XINGMING");
            cardInfo.youxiaoqi = jsonObj.optString("youxiaoqi");
            cardInfo.birthdayYyyyMmmDd = jsonObj.optString("BirthdayYYYMMMDD");

        } catch (JSONException e) {
            e.printStackTrace();
            // Only malformed JSON reaches this catch. The status exception above is not a
            // JSONException, so it passes straight out to the caller.
            cardInfo = null;
            Toast.makeText(context, "[身份证信息-解析异常]：" + e.toString(), Toast.LENGTH_SHORT).show();
            throw new Exception();
        }

        return cardInfo;
    }

}
