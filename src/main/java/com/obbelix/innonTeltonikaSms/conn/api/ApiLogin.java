/*
 * Logs in to the router's API by POSTing username and password as JSON, keeping the returned
 * bearer token and its expiry time for later requests. attemptLogin returns true only when the
 * HTTP call succeeds and the reply holds a non-null data.token. On any other outcome it logs what
 * it found and returns false, leaving the token fields from any earlier success untouched.
 * Exceptions raised during the attempt are logged and rethrown.
 */
package com.obbelix.innonTeltonikaSms.conn.api;

import com.obbelix.innonTeltonikaSms.conn.BJsonResponseHandler;
import com.obbelix.innonTeltonikaSms.conn.TeltonikaHttpRequest;
import com.obbelix.innonTeltonikaSms.utils.innonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;

public class ApiLogin{
    private String token;
    private BAbsTime tokenExpires;
    private String responseBody;
    private int responseCode;

    public String getResponseBody() { return responseBody; }
    public int getResponseCode() { return responseCode; }

    public boolean attemptLogin(String uri, String username, String password, int conTimeout) throws Exception {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("username", username);
        requestBody.put("password", password);

        TeltonikaHttpRequest req = new TeltonikaHttpRequest(uri, requestBody, null, null, "POST");
        try {
            if (req.sendRequest(conTimeout)) {
                String responseBody = req.getResponseBody();
                innonUtil.log.fine("Json Parser recieved: "+ responseBody);
                BJsonResponseHandler jsonHandler = new BJsonResponseHandler(responseBody);

                // Stored only on a 2xx reply; after a failed request the getters still return the
                // previous attempt's values.
                this.responseBody = req.getResponseBody();
                this.responseCode = req.getResponseCode();

                if (jsonHandler.hasKey("data.token")) {
                    String token = jsonHandler.getValue("data.token");
                    Integer expires = jsonHandler.getIntValue("data.expires");

                    if (token != null) {
                        // Example: "token:abc123" becomes "abc123"; a token without the prefix is
                        // kept as is.
                        if (token.startsWith("token:")) {
                            token = token.substring(6); }
                        this.token = token;
                        // A missing data.expires falls back to 299, so tokenExpires becomes now
                        // plus 4 min 59 s.
                        int exp = (expires != null) ? expires : 299;
                        this.tokenExpires = BAbsTime.now().add(BRelTime.makeSeconds(exp));
                        return true;
                    } else {
                        innonUtil.log.warning("Token not found in response."); }
                } else {
                    innonUtil.log.warning("Invalid JSON response: 'data.token' not present."); }

                // Reached only when no usable token was found; error and code are logged for
                // diagnosis and do not change the return value.
                String error = jsonHandler.getValue("error");
                if (error != null) {
                    innonUtil.log.warning("Error: " + error); }

                Integer code = jsonHandler.getIntValue("code");
                if (code != null) {
                    innonUtil.log.warning("Error Code: " + code); }
            } else {
                innonUtil.log.warning("HTTP request failed: " + req.getFaultMessage()); }
            return false;
        } catch (Exception e) {
            innonUtil.log.severe("Login attempt failed: " + e.getMessage());
            throw e; }
    }

    public String getToken() { return token; }
    public BAbsTime getTokenExpires() { return tokenExpires; }

}
