/*
 * Callbacks through which HttpController reports a request's final outcome.
 */
package com.zendanor.ConsoletteLib.other.http;

public interface HttpEventListener {
    public void onSuccess( HttpResult result );
    public void onError( HttpResult result );
}
