/*
 * Holds one row of the Videos table, an id with the video's name and file path, filled either by
 * the three-argument constructor or by the setters.
 */
package com.solrivo.direct.videodownloaderfortwitter.Items;

/**
 * A downloaded video as stored in the Videos table.
 */
public class Videos {

    private int id;
    private String name;
    private String path;

    /**
     * The empty constructor leaves id at 0 and name and path null until the setters fill them.
     */
    public Videos() {
    }

    public Videos(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
