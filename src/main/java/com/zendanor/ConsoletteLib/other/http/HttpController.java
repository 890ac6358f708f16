/*
 * Sends XML requests over HTTP to fixed-port endpoints on a given host and reports each outcome
 * through an HttpEventListener. It also downloads images as Bitmaps. getDeviceInfomation and post
 * build the endpoint URL, call execute, and repeat until a success or until their retry count runs
 * out, then notify the listener set by setListener. execute turns every outcome, including
 * timeouts and other exceptions, into an HttpResult status instead of throwing. fetch is static
 * and ignores the listener; it buffers the whole response in memory before decoding it.
 */
package com.zendanor.ConsoletteLib.other.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendanor.Consolette.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpController {

    /**
     * The name() of each constant is passed to setRequestMethod, so constants must be spelled
     * exactly as HTTP verbs.
     */
    public enum Method {
        POST, GET
    }

    /**
     * Buffer size, in bytes, of both buffered streams in loadImageFromUrl.
     */
    private static final int BUFFER_IO_SIZE = 8000;
    private static final int CONNECTION_TIMEOUT = 1000 * 10;
    private static final int READ_TIMEOUT       = 1000 * 10;

    /**
     * Twenty seconds, used by fetch for both the connect and the read timeout.
     */
    private static final int READ_FETCH_TIMEOUT = 1000 * 20;

    protected HttpEventListener mListener;

    public HttpController() {
        LogUtil.v("do HttpController");
    }

    public void setListener(HttpEventListener listener) {
        mListener = listener;
    }
    /**
     * Downloads an image, optionally through an HTTP proxy.
     *
     * @param address image URL
     * @param proxyAddress proxy host, or null/empty for a direct connection
     * @param proxyPort proxy port
     * @return Bitmap, or null on failure
     */
    public static Bitmap fetch(String address, String proxyAddress, int proxyPort) {
        try {
            URL url = new URL(address);
            HttpURLConnection con;
            // A proxy is used only when a non-empty host is given; proxyPort is ignored otherwise.
            if (proxyAddress != null && !proxyAddress.isEmpty()) {
                SocketAddress socket = new InetSocketAddress(InetAddress.getByName(proxyAddress), proxyPort);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, socket);
                con = (HttpURLConnection) url.openConnection(proxy);
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setConnectTimeout(READ_FETCH_TIMEOUT);
            con.setReadTimeout(READ_FETCH_TIMEOUT);
            con.setRequestMethod(Method.GET.name());
            con.connect();
            // getInputStream throws an IOException for an error response status, so HTTP errors
            // also end in null.
            return loadImageFromUrl(con.getInputStream());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap loadImageFromUrl(InputStream is) {
        Bitmap bitmap = null;

        try {
            BufferedInputStream bis = new BufferedInputStream(is, BUFFER_IO_SIZE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream  bos = new BufferedOutputStream(baos, BUFFER_IO_SIZE);

            copy(bis, bos);
            // The flush is needed before reading baos: up to BUFFER_IO_SIZE bytes can still sit in
            // bos, which would truncate the image.
            bos.flush();

            // decodeByteArray returns null when the bytes are not a decodable image, so null means
            // either a read error or undecodable data.
            bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Copies in reads of at most 256 bytes until end of stream; a 600-byte stream may be written
     * as 256, 256 and 88 bytes before read returns -1.
     */
    private static void copy(InputStream bis, OutputStream baos) throws IOException{
        byte[] buf = new byte[256];

        int l ;
        do {
            l = bis.read(buf);
            if(l < 0) return;
            baos.write(buf, 0, l);
        } while(true);
    }

    /**
     * Makes retry + 1 attempts in all: with retry 1, a failure is logged, retry drops to 0, and a
     * second failure calls onError once. Attempts follow each other with no delay.
     */
    public void getDeviceInfomation(String address, int retry) {
        LogUtil.v("do getDeviceInfomation");
        do {
            String url = "http://" + address + ":4001/goform/formDeviceInformation.xml";
            HttpResult result = execute(Method.GET, url, null);
            if (mListener != null) {
                if (result.status == HttpResult.ResultStatus.Success) {
                    mListener.onSuccess(result);
                    break;
                } else {
                    if (retry <= 0) {
                        mListener.onError(result);
                        break;
                    }
                }
            }
            LogUtil.v("error retry " + retry);
            --retry;
        } while (true);
    }

    /**
     * Same retry rules as getDeviceInfomation, but sends value as the body of a POST to the
     * command endpoint.
     */
    public void post(String address, String value, int retry) {
        LogUtil.v("do post");
        do {
            String url = "http://" + address + ":4001/goform/formAppCommand.xml";
            HttpResult result = execute(Method.POST, url, value);
            if (mListener != null) {
                if (result.status == HttpResult.ResultStatus.Success) {
                    mListener.onSuccess(result);
                    break;
                } else {
                    if (retry <= 0) {
                        mListener.onError(result);
                        break;
                    }
                }
            }
            LogUtil.v("error retry " + retry);
            --retry;
        } while (true);
    }

    /**
     * Never returns null; status is Success only for HTTP 200, and xml holds the decoded body only
     * in that case.
     */
    protected HttpResult execute( Method method, String srv, String value ) {
        LogUtil.v("do execute(" + method.name() + ", " + srv +  ", " + value + ")");
        HttpResult ret = new HttpResult();
        ret.method = method;
        HttpURLConnection  con = null;
        try{
            LogUtil.v("init E");
            URL url = new URL(srv);
            con = (HttpURLConnection)url.openConnection();

            String mStr = method.name();
            con.setRequestMethod( mStr );
            con.setConnectTimeout( CONNECTION_TIMEOUT );
            con.setReadTimeout( READ_TIMEOUT );
            con.setDoOutput( true );
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("Connection","close");
            con.setRequestProperty("Accept-Encoding","identity");

            LogUtil.v("init X");

            LogUtil.v("connection E");
            // getOutputStream opens the connection itself, so connect is called only when there is
            // no body.
            if(value != null){
                String parameterString = new String(value);
                PrintWriter printWriter = new PrintWriter(con.getOutputStream());
                printWriter.print(parameterString);
                // Closing flushes the whole body; this must be finished before getResponseCode
                // reads the reply.
                printWriter.close();
            } else {
                con.connect();
            }
            LogUtil.v("connection X");

            LogUtil.v("response E");
            int rest = con.getResponseCode();
            LogUtil.v("response X");
            // Any other code, including other 2xx codes, gives ResponseCodeNg and leaves xml
            // empty.
            if( rest == HttpURLConnection.HTTP_OK ) {
                LogUtil.v("convert E");
                ret.xml = convertString( con.getInputStream() );
                LogUtil.v("convert X");
                ret.status = HttpResult.ResultStatus.Success;
            }else{
                ret.status = HttpResult.ResultStatus.ResponseCodeNg;
            }
        } catch (SocketTimeoutException e) {
            ret.status = HttpResult.ResultStatus.TimeOut;
            e.printStackTrace();
        }catch(Exception e){
            ret.status = HttpResult.ResultStatus.Unknown;
            e.printStackTrace();
        }finally{
            if( con != null ){
                con.disconnect();
            }
        }
        return ret;
    }

    /**
     * Decodes as UTF-8 whatever charset the server declares, 1024 chars at a time: 2500 chars
     * arrive as 1024, 1024 and 452.
     */
    public String convertString(InputStream is)
            throws IOException{
        BufferedReader reader = new BufferedReader( new InputStreamReader( is, "UTF-8"  ) );

        StringBuilder sb = new StringBuilder();
        char[] b = new char[1024];
        do {
            int line = reader.read(b);
            if( line < 0 ) {
                break;
            }
            sb.append(b, 0, line);
        } while (true);
        return sb.toString();
    }

}
