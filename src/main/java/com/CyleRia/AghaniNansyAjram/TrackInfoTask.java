package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;

/**
 * A background task that gets what the track info dialog shows for one track: the status page of
 * a live stream (StreamMetadataTask) or the tags of a file (RemoteTrackInfoTask). A screen keeps
 * the running one in a single field, so the progress dialog's cancel listener can cancel either.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
