/*
 * Builds a temporary Music folder with one album folder of 35 numbered MP3 files, one loose MP3
 * and a text file, and hands its path to ContentPlayerManagerImpl through the
 * consolette.mediaservers system property. setUp checks that the folder shows up as the second
 * server and keeps its UDN, which every test then uses to browse or search in pages of 30.
 * tearDown destroys the manager and clears the property, so each test starts from a fresh manager
 * and folder.
 */
package com.zendanor.ConsoletteLib.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Folder media servers (libdandm stand-in) browsed and searched through ContentPlayerManagerImpl,
 * in the pages the content tasks ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderMediaServerTest {

    private static final String FILTER = "*";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private ContentPlayerManagerImpl mPlayer;
    private String mUdn;

    @Before
    public void setUp() throws Exception {
        File music = mTmp.newFolder("Music");
        File album = new File(music, "Alpha Band/First Album");
        album.mkdirs();
        // Thirty-five tracks fill one page of 30 and leave five for a second page, which
        // foldersBrowseInPages reads at start 30.
        for (int i = 1; i <= 35; i++) {
            Files.write(new File(album, String.format("%02d Alpha Band - Song %d.mp3", i, i)).toPath(), new byte[1]);
        }
        Files.write(new File(music, "Beta Crew - Closing Time.mp3").toPath(), new byte[1]);
        // The text file is expected to be left out: the top-level listing asserts exactly two
        // entries.
        Files.write(new File(music, "notes.txt").toPath(), new byte[1]);
        // The property is set before the manager is constructed and cleared again in tearDown, so
        // it does not carry over into other tests in the same JVM.
        System.setProperty("consolette.mediaservers", music.getPath());
        mPlayer = new ContentPlayerManagerImpl(RuntimeEnvironment.getApplication());
        ServerInfo[] servers = mPlayer.getServerList();
        // The server at index 0 has the fixed UDN "dandmlcs", so the folder server is taken from
        // index 1.
        assertEquals("dandmlcs", servers[0].getUdn());
        assertEquals("Music", servers[1].getFriendlyName());
        mUdn = servers[1].getUdn();
    }

    @After
    public void tearDown() {
        mPlayer.destroy();
        System.clearProperty("consolette.mediaservers");
    }

    private static List<String> titles(ContentInfo[] infos) {
        List<String> out = new ArrayList<String>();
        for (ContentInfo ci : infos) {
            out.add(ci.getTitle());
        }
        return out;
    }

    @Test
    public void foldersBrowseInPages() throws Exception {
        ContentInfo[] top = mPlayer.getContentList(mUdn, "0", 0, 30, FILTER);
        assertEquals("[Alpha Band, Closing Time]", titles(top).toString());
        assertTrue(top[0].isContainer());
        assertEquals("Beta Crew", top[1].getArtistName());

        ContentInfo album = mPlayer.getContentList(mUdn, top[0].getObjectId(), 0, 30, FILTER)[0];
        assertEquals(ContentInfo.TYPE_ALBUM_CONTAINER, album.getType());

        // Start 30 and count 30 on 35 children returns only Song 31 to Song 35, while
        // getLastContentListCount still reports the full 35.
        ContentInfo[] page = mPlayer.getContentList(mUdn, album.getObjectId(), 30, 30, FILTER);
        assertEquals(35, mPlayer.getLastContentListCount(mUdn));
        assertEquals("[Song 31, Song 32, Song 33, Song 34, Song 35]", titles(page).toString());
        assertEquals(31, page[0].getTrackNumber());
        assertEquals("First Album", page[0].getAlbumName());
    }

    @Test
    public void searchFindsTitlesArtistsAndAlbums() throws Exception {
        // Type 1 matches titles by substring regardless of case: "song 3" finds Song 3 and Song 30
        // to 35, but not Song 13 or Song 23.
        ContentInfo[] songs = mPlayer.searchContentList(mUdn, "0", 0, 30, FILTER, "song 3", 1);
        assertEquals("[Song 3, Song 30, Song 31, Song 32, Song 33, Song 34, Song 35]", titles(songs).toString());

        ContentInfo[] artists = mPlayer.searchContentList(mUdn, "0", 0, 30, FILTER, "BETA", 4);
        assertEquals("[Beta Crew]", titles(artists).toString());
        assertEquals(ContentInfo.TYPE_ARTIST_CONTAINER, artists[0].getType());
        ContentInfo[] byArtist = mPlayer.getContentList(mUdn, artists[0].getObjectId(), 0, 30, FILTER);
        assertEquals("[Closing Time]", titles(byArtist).toString());

        ContentInfo[] albums = mPlayer.searchContentList(mUdn, "0", 0, 30, FILTER, "first", 5);
        assertArrayEquals(new String[] { "First Album" }, titles(albums).toArray());
        // The search is limited to the container it is given, so "closing" finds nothing inside
        // First Album.
        assertEquals(0, mPlayer.searchContentList(mUdn, albums[0].getObjectId(), 0, 30, FILTER, "closing", 1).length);
    }
}
