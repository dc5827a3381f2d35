package com.android.internal.http.multipart;

/**
 * Stand-in for the platform's hidden multipart Part, absent from the SDK jar. Each part is a
 * commons-httpclient part that ApiServiceAsyncTask encodes as multipart/form-data.
 */
public interface Part {
}
