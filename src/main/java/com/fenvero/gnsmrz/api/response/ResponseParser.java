/*
 * Parser contract: after parse, callers compare getCode with getSuccessCode to decide success.
 */
package com.fenvero.gnsmrz.api.response;

import org.json.JSONException;

public abstract class ResponseParser {
    public abstract void parse(String json) throws ResponseException, JSONException;

    public abstract String getCode();

    public abstract String getSuccessCode();
}
