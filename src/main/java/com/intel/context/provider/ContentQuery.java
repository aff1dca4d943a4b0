package com.intel.context.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs queries on the content providers of the device through the context's resolver.
 */
public class ContentQuery {
    private final Context context;

    public ContentQuery(Context context) {
        this.context = context;
    }

    /**
     * Queries the given URI, as {@link android.content.ContentResolver#query}.
     *
     * @return The cursor, or null.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs,
                sortOrder);
    }
}
