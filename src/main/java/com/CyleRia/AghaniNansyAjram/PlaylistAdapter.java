/*
 * BaseAdapter over a Playlist that can be swapped for another instance. Each row reads its item
 * and the current index from whichever playlist is set when getView runs, so after
 * notifyDataSetChanged the bold row follows that playlist's current index.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the tracks of a playlist in the row layout it is given: the title in android.R.id.text1,
 * the description in android.R.id.text2, the current track's title in bold.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    /**
     * May be null; the list is then empty and getItem returns null.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /** Shows another playlist, such as the service's instance of the same list. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id names a place in the list, not a track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both text views are always set again, so no text or
        // bold style carries over from its earlier position.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        TextView titleView = (TextView) row.findViewById(android.R.id.text1);
        TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);

        // A row layout without text1 or text2 simply leaves that part out.
        if (titleView != null) {
            titleView.setText(item != null ? item.getTitle() : "");
            titleView.setTypeface(null, playlist != null && playlist.isCurrentIndex(position)
                    ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (descriptionView != null) {
            descriptionView.setText(item != null ? item.getDescription() : "");
        }
        return row;
    }
}
