/*
 * Callback through which the sort dialog reports the chosen sort type and order.
 */
package com.zalterex.FileManager;

public interface MediaSortListener {

    void onSortChanged(String type, String order);

}
