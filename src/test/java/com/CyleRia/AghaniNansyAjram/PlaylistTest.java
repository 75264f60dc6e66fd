/*
 * Runs on plain objects with no Android runtime. The playlist helper makes numbered asset tracks,
 * and the tests move the current index with next and previous and check where it lands. Two
 * playlists made with the same id and size hold the same tracks and, until one is shuffled, the
 * same order.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Moving through a playlist under each repeat mode and in shuffle order, and the track rules the
 * screens and the cache rest on.
 */
public class PlaylistTest {
    /**
     * Id and name are both the given id; the items are trackN.ogg assets titled Track N with no
     * description.
     */
    private static Playlist playlist(String id, int size) {
        List<AudioItem> items = new ArrayList<AudioItem>();

        for (int i = 0; i < size; i++) {
            items.add(new AudioItem("track" + i + ".ogg", "Track " + i, "", AudioSource.ASSET));
        }
        return new Playlist(id, id, "Owner", PlaylistLoadMode.AUTOMATIC, items);
    }

    @Test
    public void repeatOffStopsAtBothEnds() {
        Playlist list = playlist("a", 3);

        // A new playlist has no current track, so the first next selects index 0.
        list.next(AdvanceReason.MANUAL);
        assertEquals(0, list.getCurrentIndex());
        // With repeat off, previous at index 0 stays at 0.
        list.previous();
        assertEquals(0, list.getCurrentIndex());
        list.next(AdvanceReason.MANUAL);
        list.next(AdvanceReason.AUTOMATIC);
        // The two calls before this reach 1 and then 2; this one, past the last of three tracks,
        // leaves the index at 2.
        list.next(AdvanceReason.AUTOMATIC);
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void repeatOneTrackHoldsOnlyAnAutomaticAdvance() {
        Playlist list = playlist("a", 3);

        list.setRepeatMode(RepeatMode.ONE_TRACK);
        list.setCurrentIndex(1);
        // ONE_TRACK holds the index only for an automatic advance; manual moves behave as they do
        // with repeat off.
        list.next(AdvanceReason.AUTOMATIC);
        assertEquals(1, list.getCurrentIndex());
        list.next(AdvanceReason.MANUAL);
        assertEquals(2, list.getCurrentIndex());
        list.next(AdvanceReason.MANUAL);
        assertEquals(2, list.getCurrentIndex());
        list.previous();
        assertEquals(1, list.getCurrentIndex());
    }

    @Test
    public void repeatAllTracksWrapsBothWays() {
        Playlist list = playlist("a", 3);

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        list.setCurrentIndex(2);
        // From index 2 of 3, next wraps to 0, and previous from 0 wraps back to 2.
        list.next(AdvanceReason.AUTOMATIC);
        assertEquals(0, list.getCurrentIndex());
        list.previous();
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void shuffleModeVisitsEveryTrackOnceInItsOwnOrder() {
        Playlist list = playlist("a", 8);
        List<Integer> visited = new ArrayList<Integer>();

        List<Integer> sequential = new ArrayList<Integer>();

        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Shuffles once, then up to 9 more times while the order still matches an unshuffled
        // playlist. The order check below fails only if all 10 shuffles kept the original order.
        for (int i = 0; i < 10 && (i == 0 || list.hasSameOrder(playlist("a", 8))); i++) {
            list.shuffle();
        }
        // The first next picks the first track of the shuffled order.
        list.next(AdvanceReason.MANUAL);
        for (int i = 0; i < 8; i++) {
            visited.add(list.getCurrentIndex());
            sequential.add(i);
            list.next(AdvanceReason.MANUAL);
        }
        assertEquals(8, new HashSet<Integer>(visited).size());
        assertFalse(visited.equals(sequential));
        // The ninth next, past the end of the order with repeat off, stayed on the last track.
        assertEquals(visited.get(7), Integer.valueOf(list.getCurrentIndex()));

        for (int i = 6; i >= 0; i--) {
            list.previous();
            assertEquals(visited.get(i), Integer.valueOf(list.getCurrentIndex()));
        }

        // The list is now at the first track of the order; with ALL_TRACKS, previous wraps to the
        // last track of the order.
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        list.previous();
        assertEquals(visited.get(7), Integer.valueOf(list.getCurrentIndex()));
    }

    @Test
    public void aCopyIsShuffledAgainOnlyWhenItsOrderDiffers() {
        Playlist mine = playlist("a", 6);
        Playlist service = playlist("a", 6);
        Set<Boolean> outcomes = new HashSet<Boolean>();

        assertTrue(mine.hasSameOrder(service));
        mine.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Shuffles up to 20 times, stopping once both outcomes have appeared; only a different
        // order is required.
        for (int i = 0; i < 20 && outcomes.size() < 2; i++) {
            mine.shuffle();
            outcomes.add(mine.hasSameOrder(service));
        }
        assertTrue(outcomes.contains(false));
        assertTrue(mine.hasSameOrder(mine));
        assertTrue(mine.hasSameTracks(service));
        // The same six items under id b are not the same tracks, so the id takes part in the
        // comparison.
        assertFalse(mine.hasSameTracks(playlist("b", 6)));
    }

    @Test
    public void theEmptyItemMatchesNoEntry() {
        Playlist list = playlist("a", 3);
        AudioItem empty = AudioItem.empty();

        assertEquals(-1, list.indexOf(empty));
        assertEquals(-1, list.indexOfUri(empty.getUri()));
        assertFalse(AudioItem.isSame(list.getItem(0), empty));
        // The empty item is not even the same as itself, so it can match no entry.
        assertFalse(empty.isSame(empty));
        assertFalse(list.isSamePlaylist(null));
        assertNull(list.getCurrentItem());
    }

    @Test
    public void trackTypesDecideAssetCacheAndLiveStream() {
        AudioItem asset = new AudioItem("a.ogg", "", "", AudioSource.fromTypeName("asset"));
        // Type names are matched without regard to case or surrounding spaces, as " File " giving
        // FILE shows.
        AudioItem file = new AudioItem("http://h/f.ogg", "", "", AudioSource.fromTypeName(" File "));
        AudioItem stream = new AudioItem("http://h/", "", "", AudioSource.fromTypeName("STREAM"));

        assertTrue(asset.isAsset() && !asset.isCacheable() && !asset.shouldShareUri());
        assertTrue(!file.isAsset() && file.isCacheable() && !file.getType().isLiveStream());
        assertTrue(!stream.isCacheable() && stream.getType().isLiveStream() && stream.shouldShareUri());
        assertEquals(AudioSource.FILE, AudioSource.fromTypeName("podcast"));
    }
}
