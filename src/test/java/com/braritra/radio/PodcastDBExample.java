/*
 * Runs PodcastDB end to end against Robolectric's application context. It stores three episodes,
 * marks one as a favorite and fakes one download by creating a cache file. It then prints each
 * list the database returns, plus a single lookup. At the end it closes and drops the shared
 * instance, so a later getInstance starts afresh.
 */
package com.braritra.radio;

import android.content.Context;

import com.braritra.rssparser.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * An example caller of PodcastDB, as one of the app's screens would use it. Run it with
 * {@code mvn -q test -Dtest=PodcastDBExample}; a plain {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastDBExample {
    @Test
    public void run() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        PodcastDB db = PodcastDB.getInstance(context);
        // The three episodes are one day (86,400,000 ms) apart, so the newest-first listing prints
        // them as 3, 2, 1.
        db.savePodCasts(Arrays.asList(
                new Message("Episode 1", "The first one", "http://example.org/ep1.mp3", "1200000", "audio/mpeg", 1_700_000_000_000L, "A show"),
                new Message("Episode 2", "The second one", "http://example.org/ep2.mp3", "1500000", "audio/mpeg", 1_700_086_400_000L, "A show"),
                new Message("Episode 3", "The third one", "http://example.org/ep3.mp3", "900000", "audio/mpeg", 1_700_172_800_000L, "A show")));
        // Only the URL is stored as a favorite; the mark shows up when the episode is read back.
        db.saveFavorite("http://example.org/ep1.mp3");
        // A downloaded episode is a file in the cache folder named like the end of its URL.
        new File(context.getCacheDir(), "ep2.mp3").createNewFile();

        print("readAllPodCast", db.readAllPodCast());
        print("readAllFavorite", db.readAllFavorite());
        print("readAllDownload", db.readAllDownload());
        Message one = db.readMessage("http://example.org/ep3.mp3");
        System.out.println("readMessage: " + one.getTitle() + " " + one.getUrl() + " " + one.getDateMilli());

        // Closes before removeInstance, the same order the tests' teardown uses.
        db.closeDataBase();
        db.removeInstance();
    }

    private static void print(String what, List<Message> messages) {
        System.out.println(what + ":");
        for (Message m : messages) {
            System.out.println("  " + m.getTitle() + " " + m.getUrl() + " " + m.getDateMilli()
                    + (m.isFavorite() ? " favorite" : "") + (m.isDownload() ? " downloaded" : ""));
        }
    }
}
