/*
 * A callback that receives two lists at once; both are raw Lists, so the element type is left to
 * the implementer.
 */
package com.CyleRia.AghaniNansyAjram;

import java.util.List;

public interface ListsCallback {
    public abstract void onListsChanged(List lists, List otherLists);
}
