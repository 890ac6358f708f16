/*
 * Singleton that builds the same XML request as ApiOperation but sends it on a pool of worker
 * threads, so post returns at once. Each task concatenates the commands' XML, wraps it with
 * XmlFormat.addCommonTags and makes a single attempt through the shared HttpController,
 * registering this object as its listener.
 */
package com.zendanor.ConsoletteLib.other.webapi;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.other.http.HttpController;
import com.zendanor.ConsoletteLib.other.http.HttpEventListener;
import com.zendanor.ConsoletteLib.other.http.HttpResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Web API Operation class
 */
public class ApiOperationAsync extends CommandArray implements HttpEventListener {

    private static ApiOperationAsync instance = new ApiOperationAsync();

    public static ApiOperationAsync getInstance() {
        return instance;
    }

    protected final String UTF_8 = "UTF-8";

    protected HttpController mControl;
    protected ApiOperation.OnApiOperationResult mListener;
    protected ExecutorService mExecutor;

    private ApiOperationAsync() {
        mControl = new HttpController();
        // At most five requests run at once; further tasks wait in the pool's queue.
        mExecutor = Executors.newFixedThreadPool(5);
    }

    public void post(String address, ApiOperation.OnApiOperationResult listener, CommandArray cmds) {
        LogUtil.v("do post");
        // Inside the anonymous Runnable, this would be the Runnable, so the outer instance is
        // captured here.
        final ApiOperationAsync async = this;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mControl.setListener(async);
                // listener, cmds and address are used inside the Runnable, so they must be
                // effectively final parameters.
                mListener = listener;
                StringBuffer cmdXml = new StringBuffer();
                for (ApiCommand cmd : cmds.getCmds()) {
                    cmdXml.append(cmd.commandXml());
                }
                String xml = XmlFormat.addCommonTags(cmdXml.toString());
                mControl.post(address, xml, 0);
            }
        });
    }

    /*******************************************************************************
     * Callback
     *******************************************************************************/
    /**
     *
     * @param result Http request result
     */
    public void onSuccess( HttpResult result ) {
    }

    /**
     *
     * @param result Http request result
     */
    public void onError( HttpResult result ) {

    }

}
