package com.belvidex.BodyMind.filters;

/**
 * One choice of a filter group; nothing is selected until the user ticks it.
 */
public class FilterItem {
    /**
     * Ids repeat across groups: favourites and time of the class both use 1 and 2.
     */
    public int id;
    public String name;
    public boolean selected = false;

    public FilterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
