/*
 * Groups HistoryInfo entries under a title for the expandable RecyclerView library, passing both
 * to ExpandableGroup and also keeping them in its own fields.
 */
package com.dranetix.nexxhome.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;

public class HistoryItem extends ExpandableGroup<HistoryInfo> {

    private String title;
    private ArrayList<HistoryInfo> listItems;

    public HistoryItem(String title, ArrayList<HistoryInfo> items) {
        super(title, items);
        this.title = title;
        this.listItems = items;
    }

    public ArrayList<HistoryInfo> getListItems() {
        return listItems;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * These setters assign only the fields declared here and do not call into ExpandableGroup, so
     * whatever it stored from the constructor is left as is.
     */
    public void setListItems(ArrayList<HistoryInfo> listItems) {
        this.listItems = listItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
