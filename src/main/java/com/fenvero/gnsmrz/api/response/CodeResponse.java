/*
 * Parses a JSON object with a code string, treating code 0 as success and turning any other code
 * into a ResponseException carrying the msg field.
 */
package com.fenvero.gnsmrz.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class CodeResponse extends ResponseParser {
    public String code = "";
    public String message = "";

    private String successCode = "0";

    @Override
    public final String getCode() {
        return code;
    }

    @Override
    public final String getSuccessCode() {
        return successCode;
    }

    @Override
    public final void parse(String json) throws ResponseException, JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing code, or a missing msg on failure, raises JSONException instead.
        code = jsonObject.getString("code");
        if (!code.equals(getSuccessCode())) {
            message = jsonObject.getString("msg");
            throw new ResponseException(message);
        }
    }
}
