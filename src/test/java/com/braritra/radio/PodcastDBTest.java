/*
 * Tests PodcastDB's storage rules through its public methods on a Robolectric context. The rules
 * are one shared instance, one row per URL, a newest-first listing with dates cut to whole
 * seconds, favorites kept apart from episodes, and downloads found by matching cached file names
 * against the end of each URL. Each test gets the shared instance in open and releases it in
 * close, so every test starts from a fresh getInstance call.
 */
package com.braritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braritra.rssparser.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodcastDBTest {
    private Context context;
    private PodcastDB db;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = PodcastDB.getInstance(context);
    }

    @After
    public void close() {
        // Runs after every test: it closes the database and then clears the shared instance, so
        // the next getInstance builds a new one.
        db.closeDataBase();
        db.removeInstance();
    }

    /**
     * Gives each URL a distinct title, "title " plus the URL, so a test can tell which row a read
     * returned; the other fields are fixed.
     */
    private static Message episode(String url, long dateMilli) {
        return new Message("title " + url, "description", url, "1000", "audio/mpeg", dateMilli, "about");
    }

    private void download(String fileName) throws IOException {
        // createNewFile returns false if the file already exists, so this assert also catches a
        // file name reused within a test.
        assertTrue(new File(context.getCacheDir(), fileName).createNewFile());
    }

    private static List<String> urls(List<Message> messages) {
        List<String> urls = new ArrayList<>();
        for (Message m : messages) {
            urls.add(m.getUrl());
        }
        return urls;
    }

    @Test
    public void opensOneInstanceAndReopensTheSameFileAfterClosing() {
        // A second getInstance must return the same object, and the file database.db must exist in
        // the app's database folder.
        assertSame(db, PodcastDB.getInstance(context));
        assertTrue(context.getDatabasePath("database.db").exists());
        db.savePodCast(episode("http://a/1.mp3", 1000));
        db.saveFavorite("http://a/1.mp3");

        db.closeDataBase();
        db.removeInstance();
        // The rows saved before closing must come back through the new instance, which shows the
        // data lives in the file and not only in memory.
        db = PodcastDB.getInstance(context);

        assertEquals(Arrays.asList("http://a/1.mp3"), urls(db.readAllPodCast()));
        assertTrue(db.isFavorite("http://a/1.mp3"));
    }

    @Test
    public void savesEachUrlOnceAndSkipsARepeat() {
        // Takes the count of CloseGuard errors now, so the check below sees only the errors raised
        // by these saves.
        int unclosed = ShadowCloseGuard.getErrors().size();
        db.savePodCasts(Arrays.asList(episode("http://a/1.mp3", 1000), episode("http://a/2.mp3", 2000)));
        Message repeat = episode("http://a/1.mp3", 3000);
        repeat.setTitle("changed");
        db.savePodCast(repeat);
        // Each URL check opens a cursor; none may be left open.
        assertEquals(unclosed, ShadowCloseGuard.getErrors().size());

        assertTrue(db.isValueExists("radio", "url", "http://a/1.mp3"));
        assertFalse(db.isValueExists("radio", "url", "http://a/3.mp3"));
        List<Message> all = db.readAllPodCast();
        // Episode 2 comes first because its date, 2000, is newer than the 1000 stored for episode
        // 1; had the repeat replaced the row, episode 1 would carry 3000 and lead.
        assertEquals(Arrays.asList("http://a/2.mp3", "http://a/1.mp3"), urls(all));
        // The original title survives, so the repeat was skipped rather than merged.
        assertEquals("title http://a/1.mp3", all.get(1).getTitle());
    }

    @Test
    public void listsAllNewestFirstInWholeSecondsWithTheirMarks() throws IOException {
        db.savePodCast(episode("http://a/old.mp3", 1_600_000_000_000L));
        db.savePodCast(episode("http://a/new.mp3", 1_700_000_123_456L));
        db.savePodCast(episode("http://a/mid.mp3", 1_650_000_000_000L));
        db.saveFavorite("http://a/mid.mp3");
        // Marks new.mp3 as downloaded, because its URL ends with this file name.
        download("new.mp3");

        List<Message> all = db.readAllPodCast();

        assertEquals(Arrays.asList("http://a/new.mp3", "http://a/mid.mp3", "http://a/old.mp3"), urls(all));
        Message newest = all.get(0);
        // The saved 1_700_000_123_456 comes back as 1_700_000_123_000: the 456 ms are dropped on
        // the way through.
        assertEquals(1_700_000_123_000L, newest.getDateMilli());
        assertEquals("title http://a/new.mp3", newest.getTitle());
        assertEquals("description", newest.getDescription());
        assertEquals("1000", newest.getFileSize());
        assertEquals("audio/mpeg", newest.getType());
        assertEquals("about", newest.getAbout());
        assertTrue(newest.isDownload());
        assertFalse(newest.isFavorite());
        assertFalse(all.get(1).isDownload());
        assertTrue(all.get(1).isFavorite());
    }

    @Test
    public void removingAllEpisodesKeepsTheFavorites() {
        db.savePodCast(episode("http://a/1.mp3", 1000));
        db.saveFavorite("http://a/1.mp3");

        // Favorites are stored apart from episodes, so clearing the episodes leaves the favorite
        // in place, and saving the URL again brings the mark back.
        db.removeAllPodCast();
        assertTrue(db.readAllPodCast().isEmpty());
        assertTrue(db.isFavorite("http://a/1.mp3"));

        db.savePodCast(episode("http://a/1.mp3", 1000));
        assertTrue(db.readAllPodCast().get(0).isFavorite());
    }

    @Test
    public void marksAndUnmarksAFavorite() {
        assertFalse(db.isFavorite("http://a/1.mp3"));
        assertTrue(db.saveFavorite("http://a/1.mp3"));
        assertTrue(db.isFavorite("http://a/1.mp3"));
        db.removeFavorite("http://a/1.mp3");
        assertFalse(db.isFavorite("http://a/1.mp3"));
    }

    @Test
    public void listsFavoritesInTheOrderSavedLeavingOutUnstoredOnes() throws IOException {
        db.savePodCast(episode("http://a/1.mp3", 1000));
        db.savePodCast(episode("http://a/2.mp3", 2000));
        db.savePodCast(episode("http://a/3.mp3", 3000));
        db.saveFavorite("http://a/1.mp3");
        // This favorite has no stored episode, so readAllFavorite must leave it out.
        db.saveFavorite("http://a/gone.mp3");
        db.saveFavorite("http://a/3.mp3");
        download("3.mp3");

        List<Message> favorites = db.readAllFavorite();

        // The order is the order the favorites were saved (1, then 3), not the episodes'
        // newest-first order, which would put 3 first.
        assertEquals(Arrays.asList("http://a/1.mp3", "http://a/3.mp3"), urls(favorites));
        assertTrue(favorites.get(0).isFavorite());
        assertFalse(favorites.get(0).isDownload());
        assertTrue(favorites.get(1).isDownload());
    }

    @Test
    public void listsExactlyTheEpisodesWhoseUrlEndsWithACachedFileName() throws IOException {
        db.savePodCast(episode("http://a/1.mp3", 1000));
        db.savePodCast(episode("http://a/2.mp3", 2000));
        db.savePodCast(episode("http://a/3.mp3", 3000));
        db.saveFavorite("http://a/3.mp3");
        assertTrue(db.readAllDownload().isEmpty());

        download("1.mp3");
        download("3.mp3");
        // A cached file that matches no episode must not add a row.
        download("other.mp3");
        List<Message> downloads = db.readAllDownload();

        assertEquals(2, downloads.size());
        assertTrue(urls(downloads).containsAll(Arrays.asList("http://a/1.mp3", "http://a/3.mp3")));
        for (Message m : downloads) {
            assertTrue(m.isDownload());
            // Only 3.mp3 was marked favorite, so its flag alone is true.
            assertEquals(m.getUrl().equals("http://a/3.mp3"), m.isFavorite());
        }
    }

    @Test
    public void readsOneEpisodeOrAnEmptyMessage() {
        db.savePodCast(episode("http://a/1.mp3", 1_700_000_123_456L));

        Message m = db.readMessage("http://a/1.mp3");
        assertEquals("title http://a/1.mp3", m.getTitle());
        assertEquals(1_700_000_123_000L, m.getDateMilli());
        // An unknown URL gives a Message rather than null, with its URL left null.
        assertNull(db.readMessage("http://a/none.mp3").getUrl());
    }
}
