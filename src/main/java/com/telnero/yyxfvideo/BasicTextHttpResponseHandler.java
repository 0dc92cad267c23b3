/*
 * Decodes each text HTTP response with DEScrypt, parses it as JSON and hands the object to a
 * subclass through onSuccessPerfect. Subclasses implement only that method. onSuccess logs the
 * decoded body and headers. An exception from decoding, from parsing or from the subclass itself
 * becomes a call to onFailure, which decodes and logs the body again.
 */
package com.telnero.yyxfvideo;

import android.util.Log;

import com.rallero.library.util.security.DEScrypt;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class BasicTextHttpResponseHandler extends
        TextHttpResponseHandler {

    private final static String TAG = "BasicTextHttpResponseHandler";

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {
        try {
            // The body arrives encoded, and everything below works on the decoded text; the raw
            // string is kept for the onFailure path.
            String responseStr = DEScrypt.decode(responseString);
            Log.v(TAG, "onSuccess statusCode:" + statusCode
                    + System.getProperty("line.separator") + "headers:"
                    + toHeadersString(headers)
                    + System.getProperty("line.separator") + "responseString:"
                    + responseStr + System.getProperty("line.separator"));
            JSONObject jObject = new JSONObject(responseStr);
            // A missing "ispost" key throws and ends in onFailure. A false value is only logged,
            // and the object still goes to onSuccessPerfect.
            if (jObject.getBoolean("ispost")) {
                Log.i(TAG, "onSuccess 处理成功");
            } else {
                Log.i(TAG, "onSuccess 处理失败:" + jObject.getString("error"));
            }
            onSuccessPerfect(statusCode, headers, jObject);
        } catch (Exception e) {
            e.printStackTrace();
            // Passes the undecoded responseString because onFailure does its own decoding.
            onFailure(statusCode, headers, responseString, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        String responseStr = DEScrypt.decode(responseString);
        Log.i(TAG, "onFailure statusCode:" + statusCode
                + System.getProperty("line.separator") + "headers:"
                + toHeadersString(headers)
                + System.getProperty("line.separator") + "responseString:"
                + responseStr + System.getProperty("line.separator")
                + "throwable:" + throwable.getMessage());
    }

    public abstract void onSuccessPerfect(int statusCode, Header[] headers,
                                          JSONObject jsonObject) throws Exception;

    /**
     * Joins each header's toString with a trailing semicolon; null headers give an empty string.
     */
    private String toHeadersString(Header[] headers) {
        StringBuilder strBuilder = new StringBuilder();
        if (headers != null) {
            for (Header h : headers) {
                strBuilder.append(h.toString() + ";");
            }
        }
        return strBuilder.toString();
    }

}
