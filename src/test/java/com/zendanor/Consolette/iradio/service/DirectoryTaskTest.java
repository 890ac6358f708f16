/*
 * Runs TokenLoadingTask and LoadingAndParsingTask directly, the way StationList does, against a
 * RadioDirectoryStandIn reached through its port as a proxy, and records every callback in order.
 * login first fetches a token, then has UrlBuilder turn it and a MAC address into login URLs, and
 * runs the list task on those. The test checks that a MAC the directory was not started with fails
 * on the first page, while the right one yields every page in order.
 */
package com.zendanor.Consolette.iradio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zendanor.Consolette.iradio.data.DirectoryItem;
import com.zendanor.Consolette.iradio.data.ItemBase;
import com.zendanor.Consolette.iradio.data.ParseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radio.RadioDirectoryStandIn;

/**
 * The directory tasks as StationList runs them, against the directory stand-in through its proxy:
 * the login value made from the token and the unit's MAC address, and a list in several pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTaskTest {

    /** Records the callbacks in the order they come. */
    private static class Recorder implements TokenLoadingTask.TokenLoadingCallback,
            LoadingAndParsingTask.LoadingParsingCallback {
        /**
         * Callback names in arrival order, for example page true, next, page false, finish for a
         * list of two pages.
         */
        final List<String> mEvents = new ArrayList<String>();
        final List<ItemBase> mItems = new ArrayList<ItemBase>();
        String mToken;
        /**
         * Set only by the callbacks that end a run; a first page alone leaves it false, so await
         * keeps waiting until onFinish or a failure.
         */
        boolean mDone;

        public void onLoaded(String token) {
            mToken = token;
            mEvents.add("token");
            mDone = true;
        }

        public void onFailed(Throwable e) {
            mEvents.add("failed");
            mDone = true;
        }

        public void onLoaded(ParseData result, boolean firstPage) {
            mItems.addAll(result.getItems());
            mEvents.add("page " + firstPage);
        }

        public void onNewTaskExcute(LoadingAndParsingTask task) {
            mEvents.add("next");
        }

        public void onFailed(Throwable e, boolean firstPage) {
            mEvents.add("failed " + firstPage);
            mDone = true;
        }

        public void onFinish() {
            mEvents.add("finish");
            mDone = true;
        }
    }

    private static final String LOGIN = "http://denon.vtuner.com:80/setupapp/denon/asp/browsexm2/loginXML.asp?";
    private static final String LOGIN_BACKUP = "http://denon2.vtuner.com:80/setupapp/denon/asp/browsexm2/loginXML.asp?";

    /**
     * The params are a main URL, a backup URL, then the proxy host and port, as login passes them.
     */
    private static Recorder token(String... params) throws InterruptedException {
        Recorder r = new Recorder();
        new TokenLoadingTask(r, false).execute(params);
        return await(r);
    }

    private static Recorder list(String... params) throws InterruptedException {
        Recorder r = new Recorder();
        new LoadingAndParsingTask(r, false).execute(params);
        return await(r);
    }

    private static Recorder await(Recorder r) throws InterruptedException {
        // Up to 1500 rounds of idling the main looper and sleeping 10 ms, about 15 s; the
        // callbacks are delivered on the main looper, so it has to be idled. On timeout the
        // recorder is returned as it is and the assertions show what arrived.
        for (int i = 0; i < 1500 && !r.mDone; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return r;
    }

    /** Token, then login as the unit with this MAC address, through the stand-in's proxy. */
    private static Recorder login(String mac, String port) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Recorder token = token(LOGIN + "token=0", LOGIN_BACKUP + "token=0", "127.0.0.1", port);
        UrlBuilder ub = UrlBuilder.getInstance(mac);
        ub.setRequestParameters(context);
        // setRequestParameters reads the app's settings first; setMacValue then combines the
        // fetched token with the MAC given to getInstance, and both login URLs carry the result.
        ub.setMacValue(context, token.mToken);
        return list(ub.getRequestUrlAndr(LOGIN), ub.getRequestUrlAndr(LOGIN_BACKUP), "127.0.0.1", port);
    }

    @Test
    public void loginIsCheckedAndListsComeInAllTheirPages() throws Exception {
        // The directory accepts only the MAC it was started with; port() gives the port actually
        // in use.
        RadioDirectoryStandIn directory = RadioDirectoryStandIn.start(0, "02:00:00:00:00:02");
        try {
            String port = String.valueOf(directory.port());
            // Another unit's login value is refused by both hosts.
            assertEquals(Arrays.asList("failed true"), login("020000000003", port).mEvents);

            // 5 Items with a page size of 4: the second page is asked for with start/howmany.
            Recorder root = login("020000000002", port);
            // next comes between the pages because the second page is fetched by a new
            // LoadingAndParsingTask, reported through onNewTaskExcute.
            assertEquals(Arrays.asList("page true", "next", "page false", "finish"), root.mEvents);
            assertEquals(5, root.mItems.size());
            assertEquals("Jazz", ((DirectoryItem) root.mItems.get(2)).getTitle());
            assertEquals("radiomarantz.com", ((DirectoryItem) root.mItems.get(4)).getTitle());
        } finally {
            // The directory is stopped even when an assertion fails.
            directory.stop();
        }
    }
}
