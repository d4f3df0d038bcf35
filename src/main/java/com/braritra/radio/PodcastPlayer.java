/*
 * Holds the mutable, app-wide database version that PodcastDB and the tests read.
 */
package com.braritra.radio;

public class PodcastPlayer {
    /** The SQLite version of PodcastDB's database; raising it drops and recreates both tables. */
    public static int database_version = 1;
}
