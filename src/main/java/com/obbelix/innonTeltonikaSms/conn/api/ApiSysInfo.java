/*
 * Fetches router and mobile status with an authenticated GET and copies eight fields from the data
 * object of the JSON reply into String fields read through getters. Each field is read with
 * "Unknown" passed as its fallback. A failed or non-2xx request logs the fault and leaves every
 * field as it was, which is null before the first successful call. Exceptions are logged and
 * rethrown as RuntimeException.
 */
package com.obbelix.innonTeltonikaSms.conn.api;

import com.obbelix.innonTeltonikaSms.conn.BJsonResponseHandler;
import com.obbelix.innonTeltonikaSms.conn.TeltonikaHttpRequest;

import java.util.logging.Logger;

public class ApiSysInfo {
    private String modemStatus;
    private String operatorState;
    private String simState;
    private String signal;
    private String routerStatus;
    private String model;
    private String serialNo;
    private String firmwareVersion;
    private String responseBody;
    private int responseCode;

    public String getResponseBody() { return responseBody; }
    public int getResponseCode() { return responseCode; }
    public String getModemStatus() { return modemStatus; }
    public String getOperatorState() { return operatorState; }
    public String getSimState() { return simState; }
    public String getSignal() { return signal; }
    public String getRouterStatus() { return routerStatus; }
    public String getModel() { return model; }
    public String getSerialNo() { return serialNo; }
    public String getFirmwareVersion() { return firmwareVersion; }


    /**
     * Returns nothing, so a failed request shows only as unchanged fields and a log line; any
     * exception is wrapped with its message kept.
     */
    public void checkInfo(String uri, String token, int conTimeout) {
        TeltonikaHttpRequest req = new TeltonikaHttpRequest(uri, null, null, token, "GET");
        try {

            if (req.sendRequest(conTimeout)) {
                this.responseBody = req.getResponseBody();
                this.responseCode = req.getResponseCode();

                // Built from the field just assigned, so the parsed text is the same body later
                // returned by getResponseBody.
                BJsonResponseHandler jsonHandler = new BJsonResponseHandler(responseBody);

                this.modemStatus = jsonHandler.getSafeValue("data.data_conn_state", "Unknown");
                this.operatorState = jsonHandler.getSafeValue("data.operator_state", "Unknown");
                this.simState = jsonHandler.getSafeValue("data.simstate", "Unknown");
                // signal is filled from the data.ntype key.
                this.signal = jsonHandler.getSafeValue("data.ntype", "Unknown");
                this.routerStatus = jsonHandler.getSafeValue("data.state", "Unknown");
                this.model = jsonHandler.getSafeValue("data.model", "Unknown");
                this.serialNo = jsonHandler.getSafeValue("data.serial", "Unknown");
                this.firmwareVersion = jsonHandler.getSafeValue("data.version", "Unknown");
            } else {
                log.warning("HTTP request failed: " + req.getFaultMessage()); }
        } catch (Exception e) {
            log.severe("Modem info query failed: " + e.getMessage());
            throw new RuntimeException("Modem info query failed: " + e.getMessage(), e);
        }
    }

    /**
     * Static, so the instance methods above can use it even though it is declared last.
     */
    private static final Logger log = Logger.getLogger("innon.TeltonikaSMS.ApiSysInfo");
}
