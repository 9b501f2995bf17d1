package com.belvidex.BodyMind.filters;

import java.util.ArrayList;

/**
 * One group of the class list's filters: 1 favourites, 3 activity types, 4 time of the class.
 */
public class Filter {
    public int id;
    /**
     * The classes screen replaces this list as a whole when it rebuilds the activity types, rather
     * than editing it in place.
     */
    public ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();

    public Filter(int id) {
        this.id = id;
    }
}
