/*
 * Checks that opening PodcastDB with a higher version than the file on disk drops the old radio
 * and favorites tables along with their rows and creates them afresh.
 */
package com.braritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braritra.rssparser.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PodcastDB reads PodcastPlayer.database_version once, when it is first loaded, so this runs in
 * a JVM of its own (surefire's reuseForks is off), as a new build of the app would.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastDBUpgradeTest {
    @Test
    public void raisingTheVersionDropsBothTablesAndCreatesThemEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds the old file by hand under the name PodcastDB opens, with a one-column radio
        // table and one row in each table.
        SQLiteDatabase old = context.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE radio(url TEXT)");
        old.execSQL("CREATE TABLE favorites(_id INTEGER PRIMARY KEY, url TEXT)");
        old.execSQL("INSERT INTO radio(url) VALUES ('http://a/old.mp3')");
        old.execSQL("INSERT INTO favorites(url) VALUES ('http://a/old.mp3')");
        // Stamping the file with the current version makes the raised version below count as an
        // upgrade.
        old.setVersion(PodcastPlayer.database_version);
        old.close();

        // Raised before the first getInstance, so the open sees the file's version 1 against the
        // new version 2.
        PodcastPlayer.database_version++;
        PodcastDB db = PodcastDB.getInstance(context);

        assertFalse(db.isFavorite("http://a/old.mp3"));
        assertEquals(0, db.readAllPodCast().size());
        db.savePodCast(new Message("title", "description", "http://a/new.mp3", "1", "audio/mpeg", 1000, "about"));
        // Reading the title back shows radio was recreated with its full columns, since the old
        // table had only url.
        assertEquals("title", db.readMessage("http://a/new.mp3").getTitle());
        db.closeDataBase();
        db.removeInstance();
    }
}
