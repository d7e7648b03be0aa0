/*
 * Stand-in server: one request as the server received it, kept for tests to read.
 */
package standin;

import java.util.Collections;
import java.util.Map;

public class RecordedRequest {

    /** Endpoint id ("user/login", "game/order", "webPay", …) or "?" for an unknown address. */
    public final String endpoint;
    public final String method;
    public final String host;
    public final String path;
    /** Raw query string, null if none. */
    public final String query;
    /** Request body as text. */
    public final String body;
    /**
     * Decoded fields: the envelope's JSON fields for SDK requests (values as text, JSON null as
     * null; "password" decrypted), the form or JSON fields otherwise, query fields for pages.
     */
    public final Map<String, String> params;
    /** For enveloped requests: whether the sign matched. */
    public final boolean signOk;
    public final int status;
    /** The "code" of the answer (or -1 for pages and non-JSON answers). */
    public final int answerCode;
    public final String response;
    public final long time;

    public RecordedRequest(String endpoint, String method, String host, String path, String query, String body,
                           Map<String, String> params, boolean signOk, int status, int answerCode, String response) {
        this.endpoint = endpoint;
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.body = body;
        this.params = Collections.unmodifiableMap(params);
        this.signOk = signOk;
        this.status = status;
        this.answerCode = answerCode;
        this.response = response;
        this.time = System.currentTimeMillis();
    }

    public String param(String name) {
        return params.get(name);
    }

    @Override
    public String toString() {
        return endpoint + " " + method + " https://" + host + path + (query == null ? "" : "?" + query)
                + " " + params + " -> " + status + " code=" + answerCode;
    }
}
