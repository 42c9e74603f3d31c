/*
 * Sends one JSON HTTP request over TLS to a Teltonika endpoint and keeps the outcome for later
 * reading through getters. The constructor copies the URL, body and bearer token. sendRequest then
 * builds a fresh pooled client from the Baja crypto manager's client socket factory, runs the
 * exchange inside a privileged block, and writes responseCode, responseBody, success and
 * faultMessage. Until sendRequest has run, the getters return 0, an empty body, false and "No
 * fault message".
 */
package com.obbelix.innonTeltonikaSms.conn;

import com.obbelix.innonTeltonikaSms.utils.innonUtil;

import java.net.SocketTimeoutException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.baja.nre.security.ClientTlsParameters;
import javax.baja.security.crypto.CertManagerFactory;
import javax.baja.security.crypto.ICryptoManager;
import javax.net.ssl.SSLSocketFactory;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;
import org.json.JSONObject;

public class TeltonikaHttpRequest {
    private static final Logger log = Logger.getLogger("innon.TeltonikaSMS.TeltonikaHttpRequest");

    private final String requestURL;
    private final Map<String, Object> requestBody;
    private final Map<String, Object> requestHeaders;
    /**
     * Outcome of the latest sendRequest call. These are fields rather than locals because the
     * privileged lambda assigns them, and a lambda cannot assign a method's locals.
     */
    private String responseBody;
    private String token;
    private int responseCode;
    private String faultMessage;
    private boolean success;
    private final String method;

    public TeltonikaHttpRequest(String url, Map<String, Object> body, Map<String, Object> headers, String token, String method) {
        this.requestURL = url;
        // Copies are taken, so later changes to the caller's maps do not reach the request; a null
        // map becomes an empty one.
        this.requestBody = body != null ? new HashMap<>(body) : new HashMap<>();
        this.requestHeaders = headers != null ? new HashMap<>(headers) : new HashMap<>();
        this.token = token;
        // Upper-casing lets "get" select the GET branch in sendRequest; every other value, null
        // included, ends up sent as a POST.
        this.method = method != null ? method.toUpperCase() : "POST"; // Default to POST if not specified
    }

    /**
     * Returns true only for a 2xx status. Exceptions and non-2xx replies return false, with
     * faultMessage, responseCode and responseBody left for the caller to inspect. The same
     * timeoutSeconds value bounds both connecting and waiting for response data.
     */
    public boolean sendRequest(int timeoutSeconds) {
        log.finest("Sending " + method + " request to: " + requestURL);
        // Cleared so a fault from an earlier call on this object is not reported for this one.
        faultMessage = null;

        try {
            ICryptoManager cryptoManager = CertManagerFactory.getInstance();
            // TLS sockets come from the platform's crypto manager, so certificate trust follows
            // its settings, while DefaultHostnameVerifier checks that the certificate matches the
            // host in requestURL.
            SSLSocketFactory sslSocketFactory = (SSLSocketFactory) cryptoManager.getClientSocketFactory(ClientTlsParameters.DEFAULT);
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslSocketFactory, new DefaultHostnameVerifier());

            PoolingHttpClientConnectionManager cm = PoolingHttpClientConnectionManagerBuilder.create()
                    .setSSLSocketFactory(sslConnectionSocketFactory)
                    .build();

            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(Timeout.ofSeconds(timeoutSeconds))
                    .setResponseTimeout(Timeout.ofSeconds(timeoutSeconds))
                    .build();

            // The client is built per call and closed by try-with-resources when the exchange
            // ends, so nothing is pooled between calls.
            try (CloseableHttpClient client = HttpClients.custom()
                    .setConnectionManager(cm)
                    .setDefaultRequestConfig(config)
                    .build()) {

                HttpUriRequestBase request;
                if ("GET".equals(method)) {
                    request = new HttpGet(requestURL);
                } else { // Any method other than GET is sent as POST
                    request = new HttpPost(requestURL);
                    if (!requestBody.isEmpty()) {
                        String json = new JSONObject(requestBody).toString();
                        // The body may carry credentials, so only its size is logged
                        log.finest("POST Body length: " + json.length());
                        request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
                    }
                }

                // Set for GET as well, where no body is sent.
                request.setHeader("Content-Type", innonUtil.JSON_TYPE);
                // An empty token is treated like null, so a login request goes out without an
                // Authorization header.
                if (token != null && !token.isEmpty()) {
                    request.setHeader("Authorization", "Bearer " + token);
                }

                try {
                    // Runs the exchange with this code's own permissions, so network access does
                    // not depend on the permissions of the code that called sendRequest.
                    AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {
                        try (CloseableHttpResponse response = client.execute(request)) {
                            responseCode = response.getCode();
                            HttpEntity entity = response.getEntity();
                            // A reply with no entity, such as a 204, leaves an empty string rather
                            // than null.
                            responseBody = entity != null ? EntityUtils.toString(entity) : "";
                            // Example: 201 gives true, while 301 or 401 gives false.
                            success = responseCode >= 200 && responseCode < 300;
                            log.finest("Response Code: " + responseCode);
                            log.finest("Response Body: " + responseBody);
                        }

                        // Parses the string already copied out, after the response is closed. Only
                        // the first entry of the errors array is used, and only its error field;
                        // an empty array throws in getJSONObject(0) and lands in the catch below.
                        // A failed reply without "errors" keeps faultMessage null, so
                        // getFaultMessage reports "No fault message".
                        if (!success && responseBody != null && responseBody.contains("\"errors\"")) {
                            try {
                                JSONObject json = new JSONObject(responseBody);
                                if (json.has("errors")) {
                                    JSONObject error = json.getJSONArray("errors").getJSONObject(0);
                                    faultMessage = error.optString("error", "Unknown error");
                                }
                            } catch (Exception e) {
                                log.warning("Failed to parse error message: " + e.getMessage());
                                faultMessage = "Failed to parse error response";
                            }
                        }
                        return null;
                    });
                } catch (PrivilegedActionException e) {
                    // Unwraps the exception, so a timeout reaches its own branch below
                    throw e.getException();
                }
            }

        } catch (SocketTimeoutException e) {
            // Reached when the exchange raises SocketTimeoutException; the result fields are reset
            // so no partial data from this call is left behind.
            faultMessage = "Connection to Teltonika timed out.";
            log.severe(faultMessage);
            success = false;
            responseCode = 0;
            responseBody = "";
        } catch (Exception e) {
            // Falls back to fixed text because some exceptions carry no message.
            faultMessage = e.getMessage() != null ? e.getMessage() : "Unknown error occurred";
            log.severe("Request failed: " + faultMessage);
            success = false;
            responseCode = 0;
            responseBody = "";
        }

        return success;
    }

    public String getFaultMessage() {
        // Never returns null, so callers can put it straight into log lines.
        return faultMessage != null ? faultMessage : "No fault message";
    }

    public String getResponseBody() {
        return responseBody != null ? responseBody : "";
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return success;
    }
}
