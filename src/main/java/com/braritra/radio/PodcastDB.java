/*
 * Stores podcast episodes from parsed RSS messages and a list of favorite URLs in a local SQLite
 * database with two tables, radio and favorites, and reads them back as Message objects.
 * getInstance lazily builds one shared object whose constructor opens a writable handle that all
 * methods then share. Reads join the stored rows with the file names listed by FileCache and with
 * the favorites table to set each message's downloaded and favorite flags. Dates are written as
 * whole seconds and read back as milliseconds. Calling closeDataBase and then removeInstance lets
 * the next getInstance open a fresh handle.
 */
package com.braritra.radio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braritra.rssparser.Message;

import java.util.ArrayList;
import java.util.List;

public class PodcastDB {
    /**
     * Column names for ContentValues and queries; the table names radio and favorites are also
     * written out literally in the SQL and calls below.
     */
    private static final String ABOUT = "about";
    private static final String DATABASE_NAME = "database.db";
    private static final String DATE = "pubDate";
    private static final String DESCRIPTION = "description";
    private static final String FAVORITE_POD = "favorites";
    private static final String FILESIZE = "filesize";
    private static final String ID = "_id";
    private static final String PODCAST = "radio";
    private static final String TITLE = "title";
    private static final String TYPE = "filetype";
    private static final String URL = "url";
    /**
     * Shared instance handed out by getInstance until removeInstance clears it.
     */
    private static PodcastDB podCastDB;
    private DatabaseHelper databaseHelper;
    private Context mContext;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Raising this value makes the helper run onUpgrade, which drops both tables along with every
     * stored episode and favorite.
     */
    private static final int DATABASE_VERSION = PodcastPlayer.database_version;

    /**
     * A RuntimeException while opening is only printed, which can leave sqLiteDatabase null. The
     * helper is assigned first, so savePodCast can still reopen through it when only
     * getWritableDatabase failed.
     */
    private PodcastDB(Context context) {
        try {
            this.databaseHelper = new DatabaseHelper(context);
            this.mContext = context;
            this.sqLiteDatabase = this.databaseHelper.getWritableDatabase();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the context from the call that creates the instance is kept; later contexts are ignored
     * until removeInstance runs.
     */
    public static PodcastDB getInstance(Context context) {
        if (podCastDB == null) {
            podCastDB = new PodcastDB(context);
        }
        return podCastDB;
    }

    /**
     * Drops the reference without closing anything, so closeDataBase has to be called as well to
     * release the handle.
     */
    public void removeInstance() {
        podCastDB = null;
    }

    /**
     * The instance keeps its closed handle afterwards, so it should be discarded with
     * removeInstance before further use.
     */
    public void closeDataBase() {
        if (this.sqLiteDatabase != null) {
            this.sqLiteDatabase.close();
        }
        if (this.databaseHelper != null) {
            this.databaseHelper.close();
        }
    }

    /**
     * Only value is bound as an argument; tableName and key are placed into the SQL as given. A
     * null cursor or zero rows gives false.
     */
    public boolean isValueExists(String tableName, String key, String value) {
        Cursor cursor = this.sqLiteDatabase.query(tableName, null, key + "=?", new String[]{value}, null, null, null, null);
        boolean exists = cursor != null && cursor.getCount() != 0;
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * An exception from one message stops the loop, but rows already inserted stay because each
     * insert is separate.
     */
    public void savePodCasts(List<Message> messages) {
        try {
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                savePodCast(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void savePodCast(Message m) {
        if (this.sqLiteDatabase == null) {
            // The open in the constructor failed, so the URL check could not run: reopen first.
            this.sqLiteDatabase = this.databaseHelper.getWritableDatabase();
        }
        // The URL is the duplicate check, so saving the same feed again adds only episodes whose
        // URL is new.
        if (!isValueExists("radio", URL, m.getUrl())) {
            ContentValues value = new ContentValues();
            try {
                value.put(TITLE, m.getTitle());
                value.put(DESCRIPTION, m.getDescription());
                value.put(URL, m.getUrl());
                value.put(FILESIZE, m.getFileSize());
                value.put(TYPE, m.getType());
                // Stored as whole seconds: 1500000000123 ms becomes 1500000000, which reads back
                // as 1500000000000, dropping the milliseconds.
                value.put(DATE, m.getDateMilli() / 1000);
                value.put(ABOUT, m.getAbout());
                this.sqLiteDatabase.insert("radio", null, value);
            } catch (NullPointerException e) {
                this.sqLiteDatabase = this.databaseHelper.getWritableDatabase();
                this.sqLiteDatabase.insert("radio", null, value);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns every episode newest first; on any exception it returns whatever rows were collected
     * before it.
     */
    public List<Message> readAllPodCast() {
        List<Message> list = new ArrayList<>();
        try {
            FileCache fc = new FileCache(this.mContext);
            String[] downlds = fc.getListFile();
            String[] favs = getAllFavorits();
            // The getString and getLong indices below depend on this column order, 0 for _id
            // through 7 for about.
            Cursor cursor = this.sqLiteDatabase.query("radio", new String[]{"_id", TITLE, DESCRIPTION, URL, FILESIZE, TYPE, DATE, ABOUT}, null, null, null, null, "pubDate DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Message m = new Message();
                        m.setTitle(cursor.getString(1));
                        m.setDescription(cursor.getString(2));
                        m.setUrl(cursor.getString(3));
                        m.setFileSize(cursor.getString(4));
                        m.setType(cursor.getString(5));
                        // Seconds are multiplied back to milliseconds for the Message.
                        m.setDate(cursor.getLong(6) * 1000);
                        m.setAbout(cursor.getString(7));
                        // Both flags use isExist's suffix match, against cached file names and
                        // against favorite URLs.
                        m.setDownload(isExist(downlds, cursor.getString(3)));
                        m.setFavrorite(isExist(favs, cursor.getString(3)));
                        list.add(m);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Empties only the episode table; favorites keep their URLs.
     */
    public void removeAllPodCast() {
        try {
            this.sqLiteDatabase.delete("radio", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Column 1 is url, given the order in onCreate; a failure returns null, which isExist treats
     * as matching nothing.
     */
    private String[] getAllFavorits() {
        String[] tmp = null;
        try {
            Cursor cursor = this.sqLiteDatabase.rawQuery("select * from favorites", null);
            if (cursor != null) {
                // Sized to the row count so each row fills exactly one slot.
                tmp = new String[cursor.getCount()];
                int index = 0;
                if (cursor.moveToFirst()) {
                    do {
                        tmp[index++] = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    private boolean isExist(String[] suffixes, String url) {
        if (suffixes == null) {
            return false;
        }
        for (int i = 0; i < suffixes.length; i++) {
            // Matches by suffix, so a cached file name counts as present when a URL ends with it.
            // A null array means nothing matches. A null url throws here, and the caller's catch
            // then ends its whole read.
            if (url.endsWith(suffixes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * insert reports a unique-constraint conflict through its return value, which is not checked,
     * so true means no exception was thrown, not that a new row was added.
     */
    public boolean saveFavorite(String url) {
        try {
            ContentValues value = new ContentValues();
            value.put(URL, url);
            this.sqLiteDatabase.insert("favorites", null, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void removeFavorite(String url) {
        try {
            this.sqLiteDatabase.delete("favorites", "url=?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including one from a null handle, yields false.
     */
    public boolean isFavorite(String url) {
        try {
            Cursor mCount = this.sqLiteDatabase.rawQuery("select count(*) from favorites where url=?", new String[]{url});
            mCount.moveToFirst();
            int count = mCount.getInt(0);
            mCount.close();
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The favorite URLs are collected and their cursor closed before one episode query per URL
     * runs, so the order follows the favorites table and a favorite with no stored episode adds
     * nothing.
     */
    public List<Message> readAllFavorite() {
        try {
            FileCache fc = new FileCache(this.mContext);
            String[] downlds = fc.getListFile();
            ArrayList<String> favUrls = new ArrayList<>();
            Cursor cursor = this.sqLiteDatabase.rawQuery("select * from favorites", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        favUrls.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            List<Message> list = new ArrayList<>();
            for (int i = 0; i < favUrls.size(); i++) {
                cursor = this.sqLiteDatabase.query("radio", new String[]{"_id", TITLE, DESCRIPTION, URL, FILESIZE, TYPE, DATE, ABOUT}, "url=?", new String[]{favUrls.get(i)}, null, null, "pubDate DESC");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // The favorite flag is fixed to true because every row came from a
                            // favorite URL.
                            Message m = new Message(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6) * 1000, cursor.getString(7), isExist(downlds, cursor.getString(3)), true);
                            list.add(m);
                        } while (cursor.moveToNext());
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Each cached file name is matched with LIKE against the end of the episode URL, so an episode
     * matching two cached names is listed twice, and % or _ in a name act as wildcards.
     */
    public List<Message> readAllDownload() {
        try {
            FileCache fc = new FileCache(this.mContext);
            String[] downlds = fc.getListFile();
            String[] favs = getAllFavorits();
            List<Message> list = new ArrayList<>();
            if (downlds != null) {
                for (int i = 0; i < downlds.length; i++) {
                    // SQLite's LIKE ignores ASCII case, unlike isExist's endsWith check.
                    Cursor cursor = this.sqLiteDatabase.query("radio", new String[]{"_id", TITLE, DESCRIPTION, URL, FILESIZE, TYPE, DATE, ABOUT}, "url Like ?", new String[]{"%" + downlds[i]}, null, null, "pubDate DESC");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                // The downloaded flag is fixed to true because the row was found
                                // through a cached file name.
                                Message message = new Message(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6) * 1000, cursor.getString(7), true, isExist(favs, cursor.getString(3)));
                                list.add(message);
                            } while (cursor.moveToNext());
                        }
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Never returns null: a missing row or an exception gives an empty Message. The downloaded and
     * favorite flags are not set by the constructor used here.
     */
    public Message readMessage(String url) {
        Message message;
        try {
            message = new Message();
            Cursor cursor = this.sqLiteDatabase.query("radio", new String[]{"_id", TITLE, DESCRIPTION, URL, FILESIZE, TYPE, DATE, ABOUT}, "url=?", new String[]{url}, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    message = new Message(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6) * 1000, cursor.getString(7));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            message = new Message();
        }
        return message;
    }

    /**
     * Builds the schema on first open and rebuilds it on version increases.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, PodcastDB.DATABASE_NAME, null, PodcastDB.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // pubDate falls back to a fixed default only when an insert omits it; savePodCast
            // always supplies it.
            db.execSQL("CREATE TABLE radio( _id  INTEGER PRIMARY KEY, title TEXT UNIQUET,description  TEXT,url  TEXT UNIQUET,filesize  TEXT,filetype  TEXT,pubDate INTEGER NOT NULL DEFAULT '1297728000',about TEXT )");
            db.execSQL("CREATE TABLE favorites( _id  INTEGER PRIMARY KEY, url TEXT UNIQUE )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS radio");
            db.execSQL("DROP TABLE IF EXISTS favorites");
            onCreate(db);
        }
    }
}
