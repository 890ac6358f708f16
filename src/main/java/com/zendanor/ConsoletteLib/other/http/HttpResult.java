/*
 * Holds one request's outcome: HTTP method, response body and status, defaulting to POST, an empty
 * body and Unknown.
 */
package com.zendanor.ConsoletteLib.other.http;

public class HttpResult {
    public HttpController.Method method;
    public String xml;
    public ResultStatus status;

    public enum ResultStatus {
        Success,
        TimeOut,
        ResponseCodeNg,
        Unknown, }

    public HttpResult() {
        method = HttpController.Method.POST;
        xml = "";
        status = ResultStatus.Unknown;
    }
}
