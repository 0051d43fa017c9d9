package com.solvobex.ui.components.photopicker.entity;

/**
 * One image of the device's media store: its row id there and its file path.
 */
public class Photo {
    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
