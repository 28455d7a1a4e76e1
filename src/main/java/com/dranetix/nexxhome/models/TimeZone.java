/*
 * Gson model of a time zone entry whose equality and hash rest on the id alone, so two entries
 * with the same id match in list and set lookups whatever their names say.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One time zone the user can pick: its id and display name.
 */
public class TimeZone {

    @SerializedName("Id")
    @Expose
    private int id;
    @SerializedName("Name")
    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Zones are the same zone when their ids match; the name plays no part. */
    @Override
    public boolean equals(Object o) {
        return o instanceof TimeZone && ((TimeZone) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode in step with equals: two zones with id 5 and different
        // names are equal and both hash to 5.
        return id;
    }
}
