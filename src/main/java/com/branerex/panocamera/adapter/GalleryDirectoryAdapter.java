/*
 * Lists directory names as text rows and passes taps and long presses to a DirectoryListener by
 * position. Click handlers are set once per holder when it is created, and they ask the holder for
 * its current adapter position at tap time, so a recycled row reports the item it now shows.
 */
package com.branerex.panocamera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branerex.panocamera.R;

import java.util.List;

/**
 * The gallery's day folders, one cell each with the folder's name.
 */
public class GalleryDirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface DirectoryListener {
        void onDirectoryClick(int position);

        void onDirectoryLongClick(View view, int position);
    }

    public final DirectoryListener listener;
    /**
     * Raw list; each entry is cast to String when bound, so it must hold only strings.
     */
    public final List directories;

    public GalleryDirectoryAdapter(DirectoryListener listener, List directories) {
        this.listener = listener;
        this.directories = directories;
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_directory_item, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition can be NO_POSITION (-1) while the list is updating, and the
                // listener receives that value unchanged.
                listener.onDirectoryClick(holder.getAdapterPosition());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onDirectoryLongClick(view, holder.getAdapterPosition());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText((String) directories.get(position));
    }
}
