/*
 * Spinner adapter that hides its final entry from the list of choices.
 */
package com.fennolor.art.studio.community.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The gender choices; the last entry is the "Gender" hint, shown when nothing is chosen but not
 * offered in the list.
 */
public class GenderAdapter extends ArrayAdapter<String> {

    public GenderAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public int getCount() {
        // For example, 4 strings give 3 rows; Math.max keeps an empty list at 0 instead of -1.
        return Math.max(0, super.getCount() - 1);
    }
}
