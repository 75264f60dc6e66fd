/*
 * Takes any number of paths as execute arguments, and runs the handler on the UI thread only if
 * every delete succeeded.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes cached files off the main thread; when all are gone it runs its completion handler.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
    final DeleteCompletionHandler handler;

    FileDeleteTask(DeleteCompletionHandler handler1)
    {
        handler = handler1;
    }

    @Override
    protected final Boolean doInBackground(String... filePaths)
    {
        boolean deleted = true;

        // Uses &= rather than a short-circuit, so every file is tried even after one fails; with
        // no paths the result is true.
        for (String filePath : filePaths)
            deleted &= new File(filePath).delete();

        return deleted;
    }

    @Override
    protected final void onPostExecute(Boolean deleted)
    {
        // A file that could not be deleted stays in the cache as it was.
        if (deleted)
            handler.run();
    }
}
