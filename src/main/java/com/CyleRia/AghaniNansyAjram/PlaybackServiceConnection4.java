package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// binds the playback service and hands it the playlist
final class PlaybackServiceConnection4 implements ServiceConnection {

        PlaybackServiceConnection4(Audio143870 player) {
            this.player = player;
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder must be a ServiceBinder, or this cast throws.
            player.audioService = (AudioService) ((ServiceBinder) service).getService();
            player.serviceBound = true;

            // The views are built only once the service is bound, because they read its state.
            player.updateSeekBar();

            player.syncViews();

            // reflect a paused service
            if (player.audioService.getState() == PlayerState.Paused) {
                player.onPaused();
            }

            // transfer playlist to service
            if (player.playlist != null && player.audioService != null) {
                Playlist currentPlaylist = player.audioService.getPlaylist();

                // An empty or missing service playlist gets ours; otherwise ours is only replaced
                // when hasSameTracks allows it, and if neither holds the service keeps its own
                // playlist.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    // service has no playlist - give it ours
                    player.audioService.setPlaylist(player.playlist);

                    player.audioService.notifyPlaylistChanged();
                    player.audioService.setResumeEnabled(player.getPlaybackMode());
                } else if (player.playlist.hasSameTracks(currentPlaylist)) {
                    // take over the service's playlist
                    player.playlist = currentPlaylist;

                    player.audioService.notifyPlaylistChanged();
                    player.audioService.setResumeEnabled(player.getPlaybackMode());
                    player.getPlaybackMode();

                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(currentPlaylist);
                }
                player.getPlaybackMode();

                // The saved queue and position are restored only after the playlist has been
                // settled.
                if (player.pendingResume) {
                    player.restoreQueue();
                    player.restorePosition();

                }
            }

            player.updateAfterBind();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            player.serviceBound = false;
        }

        final Audio143870 player;
}
