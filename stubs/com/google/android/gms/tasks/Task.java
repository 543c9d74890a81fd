// Plain stand-in for Google Play services in this project: the result of an asynchronous call.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** The result, or the failure thrown as the given exception type. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
