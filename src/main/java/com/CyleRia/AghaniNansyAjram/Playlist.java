/*
 * Keeps a copy of the tracks, a current index and a play order. next and previous walk positions
 * in that order and map them to item indexes through itemAt and positionOf, which read
 * shuffleOrder only in SHUFFLE mode. shuffle rebuilds shuffleOrder, and setPlaylistMode alone
 * never reshuffles, so a switch to SHUFFLE plays in the old order until shuffle is called.
 * hasSameTracks and isEqualTo let a screen and the service decide whether two instances stand for
 * one playlist.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current track, the order they play in and what happens at the
 * ends. Its id is the playlist's name, which is also the folder of its bundled files in the
 * assets; the owner is the class name of the activity that made it.
 */
public class Playlist {
    /**
     * One generator, shared by all playlists, is used for every shuffle.
     */
    private static final Random random = new Random();

    private final String id;
    private final String folder;
    private final String activityName;
    private final PlaylistLoadMode loadMode;
    private final List<AudioItem> items;

    /** Positions of the items in shuffled play order: shuffleOrder[k] is the k-th item to play. */
    private int[] shuffleOrder;

    /**
     * -1 when no track is current; otherwise it is kept in range by setCurrentIndex, next and
     * previous.
     */
    private int currentIndex;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private PlayerState playerState;

    public Playlist(String id, String folder, String activityName, PlaylistLoadMode loadMode,
            List<AudioItem> items) {
        // Nulls become defaults: empty strings, the AUTOMATIC load mode and an empty list.
        this.id = id != null ? id : "";
        this.folder = folder != null ? folder : "";
        this.activityName = activityName != null ? activityName : "";
        this.loadMode = loadMode != null ? loadMode : PlaylistLoadMode.AUTOMATIC;
        // The items are copied into a new list, so later changes to the caller's list do not reach
        // this playlist.
        this.items = new ArrayList<AudioItem>(items != null ? items : Collections.<AudioItem>emptyList());
        // shuffleOrder matches the item count for good, since the class never adds or removes
        // items after construction.
        this.shuffleOrder = sequentialOrder(this.items.size());
        this.currentIndex = -1;
        this.playlistMode = PlaylistMode.SEQUENTIAL;
        this.repeatMode = RepeatMode.OFF;
        this.playerState = PlayerState.Stopped;
    }

    /**
     * Tells whether the playlist of these track arrays is made by its playlist manager in the
     * background (and kept in a file) rather than built on the spot: that is so when it names a
     * track outside the app, a remote file or a stream.
     */
    public static boolean isExpandable(Context context, int trackTypesId, int trackFilesId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesId);
        String[] files = resources.getStringArray(trackFilesId);
        // Entries past the shorter array are not looked at; for example, 5 types and 3 files check
        // only the first 3 types.
        int count = Math.min(types.length, files.length);

        for (int i = 0; i < count; i++) {
            // The first type that is not ASSET decides the answer; empty arrays give false.
            if (AudioSource.fromTypeName(types[i]) != AudioSource.ASSET) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before a playlist is compared with the service's copy. A playlist holds nothing
     * that must be made ready first, so there is nothing to do.
     */
    public static void prepareComparison() {
    }

    public String getId() {
        return id;
    }

    public String getFolder() {
        return folder;
    }

    public String getActivityName() {
        return activityName;
    }

    public PlaylistLoadMode getLoadMode() {
        return loadMode;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Returns the item at the index, or null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** Returns the URI of the item at the index, or null for an index out of range. */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    /** Returns the index of the current track, or -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Makes the track at the index current; -1 or an index out of range leaves none current. */
    public void setCurrentIndex(int index) {
        // With 4 items, for example, both 4 and -2 leave no track current.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // The -1 test makes isCurrentIndex(-1) false even when no track is current.
        return index != -1 && index == currentIndex;
    }

    /** Returns the current item, or null when there is none. */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** Returns the index of the first item that is the same track, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Items are matched with isSame; the argument is passed on as it is.
            if (items.get(i).isSame(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Returns the index of the first item with this URI, or -1. */
    public int indexOfUri(String uri) {
        // A null or empty URI never matches, not even an item whose URI is empty.
        if (uri != null && uri.length() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (uri.equals(items.get(i).getUri())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in play order. With no current track the first one becomes
     * current. At the last track, repeat mode OFF stays there and ALL_TRACKS wraps to the first.
     * ONE_TRACK keeps an automatic advance on the current track; a manual one moves on as with
     * OFF.
     */
    public void next(AdvanceReason reason) {
        // Example in SHUFFLE with shuffleOrder {2,0,1} and current index 0: positionOf(0) is 1, so
        // the position becomes 2 and the new index is itemAt(2) = 1. From index 1 the position
        // would be 3, past the end, so OFF stays on 1 and ALL_TRACKS goes to itemAt(0) = 2.
        int size = items.size();

        if (size == 0) {
            return;
        }
        // With no current track, the first in play order is taken, whatever the repeat mode or the
        // reason.
        if (currentIndex == -1) {
            currentIndex = itemAt(0);
            return;
        }
        // Any reason other than MANUAL, null included, counts as automatic here.
        if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL) {
            return;
        }

        int position = positionOf(currentIndex) + 1;

        if (position < size) {
            currentIndex = itemAt(position);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = itemAt(0);
        }
    }

    /**
     * Moves to the previous track in play order. With no current track the first one becomes
     * current. At the first track, repeat mode ALL_TRACKS wraps to the last; otherwise it stays.
     */
    public void previous() {
        int size = items.size();

        if (size == 0) {
            return;
        }
        if (currentIndex == -1) {
            currentIndex = itemAt(0);
            return;
        }

        // previous takes no reason, so ONE_TRACK acts like OFF here. Example: 3 items in sequence
        // at index 0 give position -1, so ALL_TRACKS moves to itemAt(2) = 2 and the other modes
        // stay on 0.
        int position = positionOf(currentIndex) - 1;

        if (position >= 0) {
            currentIndex = itemAt(position);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = itemAt(size - 1);
        }
    }

    /** Makes a new random play order, used while the playlist mode is SHUFFLE. */
    public void shuffle() {
        // A Fisher–Yates shuffle of 0..n-1: step i swaps slot i with a random slot j in 0..i.
        // currentIndex is left as it is, so the current track keeps its index and only its place
        // in the play order changes.
        int[] order = sequentialOrder(items.size());

        for (int i = order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];

            order[i] = order[j];
            order[j] = swap;
        }
        shuffleOrder = order;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        // Null is ignored.
        if (playlistMode != null) {
            this.playlistMode = playlistMode;
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (repeatMode != null) {
            this.repeatMode = repeatMode;
        }
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        if (playerState != null) {
            this.playerState = playerState;
        }
    }

    /** Tells whether the other list is this same playlist: the same id. Null is no playlist. */
    public boolean isSamePlaylist(Playlist other) {
        // Only the ids are compared, so two lists with the same id but different tracks count as
        // the same playlist.
        return other != null && id.equals(other.id);
    }

    /**
     * Tells whether the other object is this very playlist: only then do the two share their
     * current index and player state.
     */
    public boolean isEqualTo(Object other) {
        // Reference identity only; a second instance with equal content gives false.
        return this == other;
    }

    /**
     * Tells whether the other list plays its tracks in the same order as this one, so that it
     * need not be shuffled again.
     */
    public boolean hasSameOrder(Playlist other) {
        // Each list is walked through its own mode and shuffle order. A sequential list and a
        // shuffled one can therefore match if the shuffle happened to keep the order, and two
        // SHUFFLE lists with different shuffleOrder arrays never match unless the tracks repeat.
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int position = 0; position < items.size(); position++) {
            if (!items.get(itemAt(position)).isSame(other.items.get(other.itemAt(position)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether the other list is this same playlist with the same tracks, so that one may
     * take the other's place.
     */
    public boolean hasSameTracks(Playlist other) {
        // The ids must be equal as well, and tracks are compared index by index rather than in
        // play order, so the shuffle order plays no part.
        if (!isSamePlaylist(other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSame(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Returns the index of the item that plays at this position of the play order. */
    private int itemAt(int position) {
        // The position must be in 0..size-1; in SHUFFLE a position out of range throws
        // ArrayIndexOutOfBoundsException.
        return playlistMode == PlaylistMode.SHUFFLE ? shuffleOrder[position] : position;
    }

    /** Returns the position in the play order of the item at this index. */
    private int positionOf(int index) {
        // A linear search, done only in SHUFFLE; an index not found falls through and is returned
        // unchanged, as it is in sequential mode.
        if (playlistMode == PlaylistMode.SHUFFLE) {
            for (int position = 0; position < shuffleOrder.length; position++) {
                if (shuffleOrder[position] == index) {
                    return position;
                }
            }
        }
        return index;
    }

    private static int[] sequentialOrder(int size) {
        // Size 3 gives {0,1,2}, and size 0 gives an empty array.
        int[] order = new int[size];

        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        return order;
    }
}
