/*
 * Singleton that turns a CommandArray into a single XML request, sends it through its
 * HttpController and parses the reply back into the same CommandArray. post concatenates each
 * command's commandXml, wraps it with XmlFormat.addCommonTags and calls HttpController.post while
 * holding mLock. That call runs the attempts and invokes this object's onSuccess or onError before
 * returning, so mCmds and mListener still refer to the current request during the callback.
 */
package com.zendanor.ConsoletteLib.other.webapi;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.dsdtimer.PollingType;
import com.zendanor.ConsoletteLib.other.http.HttpController;
import com.zendanor.ConsoletteLib.other.http.HttpEventListener;
import com.zendanor.ConsoletteLib.other.http.HttpResult;

/**
 * Web API Operation class
 */
public class ApiOperation extends CommandArray implements HttpEventListener {

    ///////////////////////////////////////////////////////////////////////////////
    // Listener/Callback
    ///////////////////////////////////////////////////////////////////////////////
    public interface OnApiOperationResult {
        void onSuccess( CommandArray array );
        void onError();
    }

    private static ApiOperation instance = new ApiOperation();

    public static ApiOperation getInstance() {
        return instance;
    }

    protected final String UTF_8 = "UTF-8";

    protected HttpController mControl;
    protected OnApiOperationResult mListener;
    protected CommandArray mCmds;

    private Object mLock;

    private ApiOperation() {
        mControl = new HttpController();
        mLock = new Object();
    }

    /**
     * Retry 0 means a single attempt.
     */
    public void postNoRetry(String address, OnApiOperationResult listener, CommandArray cmds) {
        post( address, listener, cmds, 0 );
    }

    /**
     * Retry 1 means up to two attempts.
     */
    public void post(String address, OnApiOperationResult listener, CommandArray cmds) {
        post( address, listener, cmds, 1 );
    }

    /**
     * Sets the polling type on cmds before sending; otherwise the same as the three-argument post.
     */
    public void post(String address, OnApiOperationResult listener, CommandArray cmds, PollingType pollingType) {
        cmds.setPollingType(pollingType);
        post( address, listener, cmds, 1 );
    }

    protected void post(String address, OnApiOperationResult listener, CommandArray cmds, int retry ) {
        LogUtil.v("do post");
        // The lock serializes posts from different threads, so one request's mCmds and mListener
        // are not replaced mid-call.
        synchronized (mLock) {
            mCmds = cmds;
            mControl.setListener(this);
            mListener = listener;

            StringBuffer cmdXml = new StringBuffer();

            for( ApiCommand cmd : cmds.getCmds() ) {
                cmdXml.append( cmd.commandXml() );
            }

            String xml = XmlFormat.addCommonTags(cmdXml.toString());
            mControl.post(address, xml, retry);
        }
    }

    /*******************************************************************************
     * Callback
     *******************************************************************************/
    /**
     *
     * @param result Http request result
     */
    public void onSuccess( HttpResult result ) {
        LogUtil.v("do onSuccess" + result.xml);

        // parseCmd fills the commands from the reply body; its error flag decides which listener
        // method runs.
        mCmds.parseCmd(result.xml);

        if (mCmds.isError()) {
            mListener.onError();
        } else {
            mListener.onSuccess(mCmds);
        }
    }

    /**
     *
     * @param result Http request result
     */
    public void onError( HttpResult result ) {
        LogUtil.v("do onError");
        mListener.onError();
    }

}
