/*
 * Queries the router with a GET carrying the bearer token and records the id of the first modem
 * listed under data.modems. A 2xx reply updates responseBody and responseCode, and also modem when
 * an id is present. Other outcomes only log, leaving earlier values in place. Exceptions are
 * rethrown wrapped in RuntimeException, so callers need no checked-exception handling.
 */
package com.obbelix.innonTeltonikaSms.conn.api;

import com.obbelix.innonTeltonikaSms.conn.BJsonResponseHandler;
import com.obbelix.innonTeltonikaSms.conn.TeltonikaHttpRequest;
import com.obbelix.innonTeltonikaSms.utils.innonUtil;

public class ApiModem{
    private String modem;
    private String responseBody;
    private int responseCode;

    public String getResponseBody() { return responseBody; }
    public int getResponseCode() { return responseCode; }

    public void checkModem(String uri, String token, int conTimeout) {
        TeltonikaHttpRequest req = new TeltonikaHttpRequest(uri, null, null, token, "GET");
        try {
            if (req.sendRequest(conTimeout)) {

                BJsonResponseHandler jsonHandler = new BJsonResponseHandler(req.getResponseBody());

                this.responseBody = req.getResponseBody();
                this.responseCode = req.getResponseCode();

                // Only index 0 is read, so when several modems are listed the first one is
                // recorded.
                String modemId = jsonHandler.getValue("data.modems[0].id");
                if (modemId != null) {
                    this.modem = modemId;
                } else {
                    innonUtil.log.warning("Modem information not found in response."); }
            } else {
                innonUtil.log.warning("HTTP request failed: " + req.getFaultMessage());
            }
        } catch (Exception e) {
            throw new RuntimeException("Modem query failed: " + e.getMessage(), e);
        }
    }

    public String getModem() {
        return modem;
    }
}
