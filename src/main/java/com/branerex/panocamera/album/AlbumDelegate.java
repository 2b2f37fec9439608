/*
 * Binds photo items of a delegating list into PhotoCellView cells. It claims a position when the
 * item there is an AlbumPhoto, and each bind rebuilds the click handlers around that position's
 * photo. In the shared selection mode, a tap on a checkable photo flips its selected flag and cell
 * state and notifies checkClickListener before the item listener runs.
 */
package com.branerex.panocamera.album;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.BaseItemDelegate;
import app.album.view.AlbumPhoto;
import app.album.view.ItemActionListener;
import app.album.view.PhotoCellView;

/**
 * Draws each AlbumPhoto as a PhotoCellView. In selection mode a tap ticks or unticks the photo and
 * tells checkClickListener (the section's header); every tap then goes to the listener.
 */
public class AlbumDelegate extends BaseItemDelegate {

    public final ItemActionListener listener;
    public final View.OnClickListener checkClickListener;

    public AlbumDelegate(ItemActionListener listener, View.OnClickListener checkClickListener) {
        this.listener = listener;
        this.checkClickListener = checkClickListener;
    }

    @Override
    public boolean isForViewType(Object items, int position) {
        return ((List) items).get(position) instanceof AlbumPhoto;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Every holder wraps a fresh PhotoCellView; binding casts itemView back to it.
        return new RecyclerView.ViewHolder(new PhotoCellView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(Object items, int position, RecyclerView.ViewHolder holder, List payloads) {
        final AlbumPhoto photo = (AlbumPhoto) ((List) items).get(position);
        final PhotoCellView cell = (PhotoCellView) holder.itemView;
        cell.bindItem(photo);
        cell.setContentDescription(photo.name);
        // The selection flag passed to the badges is true only in selection mode and only for a
        // checkable photo.
        cell.updateBadges(TimeAdapter.selectionMode && photo.isCheckable, photo.isVideo, photo.duration);
        if (photo.isVideo) {
            // Dividing by 1000 turns milliseconds into the seconds formatElapsedTime expects:
            // 75000 becomes 75 and shows as 01:15.
            cell.durationText.setText(DateUtils.formatElapsedTime(photo.duration / 1000));
            cell.durationText.setVisibility(View.VISIBLE);
        }
        cell.setSelectedState(photo.selected);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips before either listener runs, so checkClickListener and
                // onItemClick both see the new selected value.
                if (TimeAdapter.selectionMode && photo.isCheckable) {
                    photo.setSelected(!photo.selected);
                    cell.setSelectedState(photo.selected);
                    checkClickListener.onClick(view);
                }
                // Runs on every tap, in or out of selection mode.
                listener.onItemClick(photo, view);
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(photo, view);
                return true;
            }
        });
    }
}
