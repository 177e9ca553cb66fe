@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

/**
 * Runs a suspending block on a receiver directly in the calling thread, without dispatching,
 * and resumes [continuation] with its result or failure unless the block suspended.
 */
object CoroutineStarter {

  @JvmStatic
  fun <R, T> runSuspendBlock(
    block: suspend R.() -> T,
    receiver: R,
    continuation: Continuation<T>
  ) {
    // All later resumption goes through the continuation returned by the probe, so a debug probe
    // sees this coroutine's completion.
    val actualCompletion = probeCoroutineCreated(continuation)
    val value = try {
      val context = continuation.context
      // The block runs with the continuation's thread context installed
      val oldState = updateThreadContext(context, null)
      try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
      } finally {
        // Restored in finally, so the thread context is undone even when the block throws, and
        // before the continuation is resumed.
        restoreThreadContext(context, oldState)
      }
    } catch (e: Throwable) {
      // Exceptions thrown synchronously by the block resume the continuation as a failure instead
      // of reaching the caller.
      actualCompletion.resumeWith(Result.failure(e))
      return
    }
    // A suspended block resumes the completion itself later, so resuming here would resume it
    // twice.
    if (value === COROUTINE_SUSPENDED) return
    @Suppress("UNCHECKED_CAST")
    actualCompletion.resumeWith(Result.success(value as T))
  }
}
