/*
 * Plain mutable holder for one episode's fields, filled either all at once through a constructor
 * or field by field through the setters. It does no checking, so any field may be null. Two
 * boolean marks, downloaded and favorite, sit beside the feed data and default to false.
 */
package com.braritra.rssparser;

/**
 * One podcast episode, as PodcastDB stores and reads it. The date is in milliseconds.
 */
public class Message {
    private String title;
    private String description;
    private String url;
    /**
     * The size is kept as text, as in the tests' "1000", and is never parsed here.
     */
    private String fileSize;
    private String type;
    private long date;
    private String about;
    private boolean download;
    private boolean favorite;

    /**
     * Leaves every field null, zero or false; the tests expect a Message like this, with a null
     * URL, for an unknown episode.
     */
    public Message() {
    }

    /**
     * Sets the feed data only, so the download and favorite marks stay false until set.
     */
    public Message(String title, String description, String url, String fileSize, String type, long date, String about) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.fileSize = fileSize;
        this.type = type;
        this.date = date;
        this.about = about;
    }

    public Message(String title, String description, String url, String fileSize, String type, long date, String about, boolean download, boolean favorite) {
        // Delegates first so the seven feed fields are set in one place, then adds the two marks.
        this(title, description, url, fileSize, type, date, about);
        this.download = download;
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDateMilli() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavrorite(boolean favorite) {
        this.favorite = favorite;
    }
}
