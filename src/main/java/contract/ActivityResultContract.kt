package contract

import android.content.Context
import android.content.Intent

/**
 * A contract specifying that an activity can be called with an input of type [I]
 * and produce an output of type [O].
 */
abstract class ActivityResultContract<I, O> {
    /**
     * Create an [Intent] for the given input.
     *
     * @param context Context to use to create the intent.
     * @param input Type-safe input to the contract type.
     *
     * @return Intent to launch.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Convert the result into a type-safe output.
     *
     * @param resultCode The delivered result code.
     * @param intent The delivered intent. Callers
     * may pass `null` when no data is returned.
     * @return Type-safe parsed output value.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Get a result without a round-trip to a separate Activity.
     *
     * By default, this method returns null.
     *
     * @return a `SynchronousResult` object wrapping the return value of this contract
     * or null if this method cannot directly provide that value.
     */
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? {
        // Returning null means no value is available directly, so the caller has to launch the
        // Intent from createIntent and later read parseResult.
        return null
    }

    /**
     * Simple wrapper class used to return output from
     * [ActivityResultContract.getSynchronousResult].
     *
     * @param T The type of the output.
     */
    class SynchronousResult<T>(val value: T)
}
