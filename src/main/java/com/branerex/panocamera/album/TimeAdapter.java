package com.branerex.panocamera.album;

import com.branerex.panocamera.album.adapter.IbbListDelegateAdapter;

import java.util.List;

import app.album.view.DateGroupAdapter;
import app.album.view.ItemActionListener;

/**
 * The gallery's timeline: one DateSectionView for each DateGroup, drawn through DateGroupAdapter.
 */
public class TimeAdapter extends IbbListDelegateAdapter {

    /**
     * True while the timeline is in selection mode, where a tap ticks a photo instead of opening
     * it.
     */
    public static boolean selectionMode;

    public TimeAdapter(List dateGroups, ItemActionListener listener) {
        this.delegatesManager.addClickableDelegate(new DateGroupAdapter(listener));
        setItems(dateGroups);
    }
}
