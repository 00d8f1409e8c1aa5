/*
 * One-method listener that the POST tasks call on the main thread with the response body.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.master;

public interface ResultCallback<T> {
    void onResult(T result);
}
