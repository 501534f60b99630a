// Stand-in for Google Play services' Task (not served here): the outcome of a stand-in sign-in,
// which is always finished when it is handed out; listeners added are told at once.
package com.google.android.gms.tasks

import android.app.Activity

class Task<T> internal constructor(private val value: T?, val exception: Exception?) {

    val isComplete: Boolean get() = true

    val isSuccessful: Boolean get() = exception == null

    /** The result; a failed task throws its exception if it is of the given type. */
    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        exception?.let {
            if (exceptionType.isInstance(it)) throw exceptionType.cast(it)!!
            throw RuntimeException(it)
        }
        return value
    }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        // Called at once, inside this call; Play services instead posts the listener to the main
        // thread.
        listener.onComplete(this)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (isSuccessful) listener.onSuccess(value as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    companion object {
        internal fun <T> success(value: T): Task<T> = Task(value, null)

        internal fun <T> failure(e: Exception): Task<T> = Task(null, e)
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
