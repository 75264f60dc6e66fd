/*
 * Keeps one shared model per history file key, holding the activities that can handle an intent
 * plus a history of weighted choices used to rank them. getInstance returns the registered model
 * for a key, creating it on first use, and queues a PlayerHost task on a single-thread executor
 * when a read is pending. Choosing an activity or setting a default appends a weighted record,
 * trims the history to its limit, queues a HistoryWriter task and re-sorts the list. Observers
 * registered on the DataSetObservable learn of changes through notifyChanged. Most methods guard
 * the lists with the per-instance lock.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class DataModel extends DataSetObservable {
    static final String TAG;
    /**
     * Maps each key passed to getInstance to its single model; it is read and written only under
     * sLock.
     */
    private static final Map sRegistry;
    private static final Object sLock;
    /**
     * A single background thread, so queued PlayerHost and HistoryWriter tasks run one at a time
     * in submission order.
     */
    private static final Executor sExecutor;

    static{
        TAG = DataModel.class.getSimpleName();
        sRegistry = new HashMap();
        sLock = new Object();
        sExecutor = Executors.newSingleThreadExecutor();
    }

    final String historyFileName;
    final Context context;
    final Object lock;
    final List historicalRecords;
    private final List activities;
    private ListsCallback sorter;
    /**
     * Upper limit on historicalRecords, 50 by default; trimHistory drops the oldest records beyond
     * it.
     */
    private int historySize;
    private Intent intent;
    private Availability listener;
    /**
     * pendingRead, historyRead and historyChanged together gate the background tasks. getInstance
     * queues a PlayerHost task only while both pendingRead and historyChanged are true, and
     * addHistoricalRecord throws if historyRead is still false.
     */
    private boolean pendingRead;
    private boolean historyRead;
    final Handler handler;
    boolean historyChanged;

    private DataModel(final Context aContext, final String historyFileName) {
        super();
        this.lock = new Object();
        this.activities = new ArrayList();
        this.historicalRecords = new ArrayList();
        this.sorter = new AppRanker(this, (byte)0);
        this.historySize = 50;
        this.pendingRead = true;
        this.historyRead = false;
        this.historyChanged = true;
        this.handler = new Handler();
        this.context = aContext.getApplicationContext();
        // A non-empty name gains the .xml suffix unless it already ends with it, so "share"
        // becomes "share.xml"; a null or empty name is kept unchanged.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        }
        else {
            this.historyFileName = historyFileName;
        }
    }

    public static DataModel getInstance(final Context context, final String key) {
        DataModel dataModel;
        // Lookup and creation share the global sLock, so two callers with the same key receive one
        // instance; the model's own lock is then taken nested for the read gate.
        synchronized (DataModel.sLock) {
            dataModel = (DataModel)DataModel.sRegistry.get(key);
            if (dataModel == null) {
                dataModel = new DataModel(context, key);
                DataModel.sRegistry.put(key, dataModel);
            }
            synchronized (dataModel.lock) {
                // This clears pendingRead, so later calls queue nothing until addHistoricalRecord
                // sets it again. An empty file name skips the task but still marks the history as
                // read.
                if (dataModel.pendingRead && dataModel.historyChanged) {
                    dataModel.pendingRead = false;
                    dataModel.historyRead = true;
                    if (!TextUtils.isEmpty(dataModel.historyFileName)) {
                        DataModel.sExecutor.execute(new PlayerHost(dataModel, (byte)0));
                    }
                }
            }
        }
        return dataModel;
    }

    /**
     * getInstance must have run first, because it sets historyRead; otherwise the nested check
     * throws IllegalStateException. The nested synchronized on the same lock is re-entrant and
     * cannot deadlock.
     */
    private boolean addHistoricalRecord(final ActivityWeight activityWeight) {
        boolean added;
        synchronized (this.lock) {
            added = this.historicalRecords.add(activityWeight);
            if (added) {
                this.historyChanged = true;
                this.trimHistory();
                synchronized (this.lock) {
                    if (!this.historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // historyChanged was set just above, so this branch always runs: it clears the
                    // flag, re-arms pendingRead and queues a HistoryWriter task when a file name
                    // exists.
                    if (this.historyChanged) {
                        this.historyChanged = false;
                        this.pendingRead = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            DataModel.sExecutor.execute(new HistoryWriter(this, (byte)0));
                        }
                    }
                }
                this.sortAndNotify();
            }
        }
        return added;
    }

    /**
     * Does nothing, not even notifyChanged, when there is no sorter or no activities. The sorter
     * receives a read-only view of the history.
     */
    final void sortAndNotify() {
        synchronized (this.lock) {
            if (this.sorter != null && !this.activities.isEmpty()) {
                final ListsCallback sorter = this.sorter;
                final Intent intent = this.intent;
                sorter.onListsChanged(this.activities, Collections.unmodifiableList(this.historicalRecords));
                this.notifyChanged();
            }
        }
    }

    /**
     * Removes records from index 0, the oldest, since new ones are appended; for example, 53
     * records with a limit of 50 removes three. It takes no lock itself, and addHistoricalRecord
     * calls it while holding the lock.
     */
    final void trimHistory() {
        final List historicalRecords = this.historicalRecords;
        final int excess = historicalRecords.size() - this.historySize;
        if (excess <= 0) {
            return;
        }
        this.historyChanged = true;
        int removed = 0;
        while (true) {
            if (removed >= excess) {
                return;
            }
            historicalRecords.remove(0);
            ++removed;
        }
    }

    /**
     * Marks the history as changed and always returns true.
     */
    static boolean access$2900(DataModel model) {
        model.historyChanged = true;
        return true;
    }

    public final int getActivityCount() {
        synchronized (this.lock) {
            return this.activities.size();
        }
    }

    /**
     * Matches by reference, not equals, and reads the list without the lock; returns -1 when the
     * entry is absent.
     */
    public final int indexOfActivity(final ResolveInfo resolveInfo) {
        final List activities = this.activities;
        final int size = activities.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                return -1;
            }
            if (((WeightedResolveInfo)activities.get(i)).resolveInfo == resolveInfo) {
                return i;
            }
            ++i;
        }
    }

    public final ResolveInfo getActivity(final int index) {
        synchronized (this.lock) {
            return ((WeightedResolveInfo)this.activities.get(index)).resolveInfo;
        }
    }

    /**
     * Only a different Intent reference triggers a rebuild. The list is cleared, filled again from
     * the package manager and sorted, while a null intent leaves it empty and only notifies
     * observers.
     */
    public final void setIntent(final Intent intent) {
        synchronized (this.lock) {
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    final List<ResolveInfo> queryIntentActivities = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    for (int size = queryIntentActivities.size(), i = 0; i < size; ++i) {
                        final ResolveInfo resolveInfo = queryIntentActivities.get(i);
                        this.activities.add(new WeightedResolveInfo(this, resolveInfo));
                    }
                    this.sortAndNotify();
                }
                else {
                    this.notifyChanged();
                }
            }
        }
    }

    public final void setOnChooseListener(final Availability listener) {
        this.listener = listener;
    }

    /**
     * Returns an explicit copy of the current intent aimed at the chosen activity. If a listener
     * exists and isAvailable returns true, null is returned and nothing is recorded; otherwise the
     * choice is recorded with weight 1.0.
     */
    public final Intent chooseActivity(final int n) {
        final WeightedResolveInfo chosen = (WeightedResolveInfo)this.activities.get(n);
        final ComponentName componentName = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
        final Intent intent = new Intent(this.intent);
        intent.setComponent(componentName);
        if (this.listener != null) {
            new Intent(intent);
            if (this.listener.isAvailable()) {
                return null;
            }
        }
        this.addHistoricalRecord(new ActivityWeight(componentName, System.currentTimeMillis(), 1.0f));
        return intent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (this.lock) {
            if (!this.activities.isEmpty()) {
                return ((WeightedResolveInfo)this.activities.get(0)).resolveInfo;
            }
            return null;
        }
    }

    /**
     * The record's weight is first.weight minus chosen.weight plus 5; for example, a first entry
     * of 3.0 and a chosen entry of 1.0 give 7.0. The 1.0 fallback applies only when slot 0 holds
     * null.
     */
    public final void setDefaultActivity(final int n) {
        final WeightedResolveInfo chosen = (WeightedResolveInfo)this.activities.get(n);
        final WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo)this.activities.get(0);
        float n2;
        if (weightedResolveInfo != null) {
            n2 = weightedResolveInfo.weight - chosen.weight + 5.0f;
        }
        else {
            n2 = 1.0f;
        }
        this.addHistoricalRecord(new ActivityWeight(new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name), System.currentTimeMillis(), n2));
    }

}
