/*
 * Fetches a URL over HTTP in three forms: a decoded Bitmap, the raw response bytes, or a Bitmap
 * shrunk to fit a display box. Each public method catches its own failures and returns null
 * instead of throwing. getThumbnailImage first reads only the image bounds. calcSampleSize then
 * picks a power-of-two decode step, and the decoded bitmap is scaled to fit exactly.
 */
package com.zendanor.Consolette.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.FloatMath;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
	/*************************************************************************
	**
	**							Static Fields
	**
	**************************************************************************/
	/** ログ出力を行うか. */
	private static final boolean LOCAL_LOGD = true;

	/** ファイルリサイズの実行をかけるスケールの限界値.(サイズ値 / この指定値　と小さいときリサイズしない) */
	private static final float MIN_PRERESIZE_SCALE = 2f;	//2倍程度なら、プレ縮小しない.

	/*************************************************************************
	**							staticメソッド
	*************************************************************************/
	/**
	 * サーバから画像を取得する
	 *@param strurl URLパス
	 */
	public static Bitmap getImage( String strurl ){
		Bitmap result = null;
		// LogUtil drops debug-level output while its LOGLEVEL is info, so this line prints nothing
		// even though LOCAL_LOGD is true.
		if(LOCAL_LOGD) LogUtil.d( "url=" + strurl );
		// A null or empty URL skips the request and returns null.
		if( false == TextUtils.isEmpty( strurl ) ){
			InputStream is = null;

			try{
				URL url = new URL( strurl );
				is = url.openStream();
				// decodeStream returns null for bytes it cannot decode, so a non-image response
				// also yields null.
				result = BitmapFactory.decodeStream( is );
			}
			catch( MalformedURLException e ){
				result = null;
			}
			catch( IOException e ){
				result = null;
			}
			finally{
				if( is != null ){
					try{
						is.close();
					}
					catch( IOException e ){
					}
				}
			}
		}
		return result;
	}

	/**
	 * サーバからバイナリデータを取得
	 * @param	strurl		[in]	取得対象のURL
	 * @return	バイナリデータ
	 */
    public static byte[] getByteArrayFromURL( String strurl ) {
        URL url = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;

        // The body is copied in 1024-byte chunks until read returns -1.
        byte[] buff = new byte[1024];
        int reads = 0;

        byte[] data = null;

        // Any failure, including a MalformedURLException for a null or malformed strurl, leaves
        // data null.
        try {
            url = new URL( strurl );

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod( "GET" );
            connection.connect();

            is = connection.getInputStream();
            bos = new ByteArrayOutputStream();

            while ( ( reads = is.read( buff ) ) != -1) {
                bos.write( buff, 0, reads );
            }
            data = bos.toByteArray();
        }
        catch( Exception e ) {
            e.printStackTrace();
            data = null;
        }
        finally {
            try {
                if( connection != null ) {
                    connection.disconnect();
                }

                if( is != null ) {
                    is.close();
                }
                if( bos != null ) {
                    bos.close();
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
        return data;
    }

	/**
	 * 取得したサムネイルデータを設定されたサイズに縮めて返却.
	 *<br>大きすぎる画像を転送しようとするとOutOfMemoryErrorが発生することがある.
	 *</br>
	 * @param	strurl			[in]	サムネイル画像URL
	 * @param	dispWidth		[in]	横幅
	 * @param	dispHeight		[in]	縦幅
	 * @return	サムネイルデータ
	 */
	public static Bitmap getThumbnailImage(String strurl, float dispWidth, float dispHeight) {
		LogUtil.d("URL=\"" + strurl + "\" width=" + dispWidth + " height=" + dispHeight);
		Bitmap result = null;

		InputStream is = null;
		try{
			URL url = new URL(strurl);
			is = new BufferedInputStream((InputStream) url.getContent());
			try{
				//画像データのバウンダリのみ取得
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				// A mark limit of Integer.MAX_VALUE makes BufferedInputStream keep every byte read
				// by the bounds-only decode, so reset can rewind to the start for the real decode.
				is.mark(Integer.MAX_VALUE);
				BitmapFactory.decodeStream(is, null, opt);
				try{
					is.reset();
					//reset OK
				}
				catch(IOException e){
					// If rewinding fails, the URL is fetched a second time and decoded from a
					// fresh stream.
					is.close();
					is = (InputStream) url.getContent();
					//reset NG
				}
				//先にリサイズなどの準備
				int width = opt.outWidth;
				int height = opt.outHeight;
				if(LOCAL_LOGD) LogUtil.d( "Original width=" + width + " height=" + height );

				opt.inJustDecodeBounds = false;
				//プレリサイズの値を選定
				opt.inSampleSize = 1;
				// Example: a 3000x2000 image for a 400x300 box gives rateWidth 7.5 and rateHeight
				// about 6.67. The larger value, 7.5, is used so that both sides fit.
				float rateWidth = width / dispWidth;
				float rateHeight = height / dispHeight;
				float rate = Math.max(rateWidth, rateHeight);
				// Below a rate of 2 the image is decoded at full size and only createScaledBitmap
				// shrinks it. A rate of 7.5 gives inSampleSize 4.
				if(MIN_PRERESIZE_SCALE <= rate){
					//プレリサイズの実行
					opt.inSampleSize = calcSampleSize(rate);
				}
				Bitmap tmp = BitmapFactory.decodeStream(is, null, opt);
				is.close();

				//縮小が必要ならリサイズ実施
				if(null != tmp){
					// The rate is recomputed from the decoded bitmap because sampling already
					// shrank it. In the example, 750x500 gives 1.875 and a 400x266 result, with
					// each side kept at least 1 pixel.
					if(1 < rate){
						//キャンバスサイズ範囲に収まるよう 長い方の辺を基準にあわせる
						rateWidth = tmp.getWidth() / dispWidth;
						rateHeight = tmp.getHeight() / dispHeight;
						rate = Math.max(rateWidth, rateHeight);

						width = Math.max((int)(tmp.getWidth() / rate), 1);
						height = Math.max((int)(tmp.getHeight() / rate), 1);
						result = Bitmap.createScaledBitmap(tmp, width, height, false);
						tmp.recycle();
					}else{
						// When the rate is at most 1 the image already fits and is returned as
						// decoded, so images are never enlarged.
						result = tmp;
					}
				}
			}
			catch(NullPointerException e){
				LogUtil.w( e.toString() + ": " + e.getMessage() );
			}
			catch(IOException e){
				LogUtil.w( e.toString() + ": " + e.getMessage() );
			}
			catch(OutOfMemoryError e){
				LogUtil.w( e.toString() + ": " + e.getMessage() );
			}
		}
		catch(NullPointerException e){
			LogUtil.w( e.toString() + ": " + e.getMessage() );
		}
		catch(IOException e){
			LogUtil.w( e.toString() + ": " + e.getMessage() );
		}
		catch(OutOfMemoryError e){
			LogUtil.w( e.toString() + ": " + e.getMessage() );
		}
		finally{
			if(null != is){
				try{
					is.close();
				}
				catch(IOException e){
				}
			}
		}
		return result;
	}

	/**
	 * float型のRateを BitmapFactory.Optionへ適用可能な2のべき乗のint値に切り捨てる(最大16).
	 */
	private static int calcSampleSize(float scale){
		// Returns the largest power of two not above floor(scale), capped at 16. A scale below 1
		// floors to 0, skips the loop and yields 1.
		int result = 1;
		int sampleSize = (int)FloatMath.floor(scale);
		while(sampleSize > 0){
			if(1 == sampleSize){
				break;
			}
			//検証開始値に対して、設定値が小さいか、2^nよりは大きいけれど2^(n+1)よりも小さいとき.
			if((result >= sampleSize) || ((result < sampleSize) && (sampleSize < (result << 1)))){
				break;
			}
			result <<= 1;
			if(16 <= result){
				//16で打ち止め.
				result = 16;
				break;
			}
		}

		return result;
	}
}
