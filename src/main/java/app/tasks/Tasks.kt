package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Awaits for completion of the task without blocking a thread.
 *
 * This suspending function is cancellable.
 *
 * @param T the result of Task.
 *
 * @throws CancellationException task was cancelled normally
 */
internal suspend fun <T> Task<T>.await(): T = awaitWithSource(null)

/**
 * Awaits the task; a non-null [source] is cancelled when the waiting coroutine is cancelled.
 */
private suspend fun <T> Task<T>.awaitWithSource(source: CancellationTokenSource?): T {
    // Fast path
    if (isComplete) {
        // A stored exception wins over the cancelled flag; only a task cancelled without an
        // exception becomes a CancellationException.
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    // The listener runs on CompletionExecutor; a cancelled task cancels the waiting coroutine
    // instead of resuming it.
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(
            CompletionExecutor,
            OnCompleteListener {
                val exception = it.exception
                if (exception == null) {
                    if (it.isCanceled) {
                        cont.cancel()
                    } else {
                        cont.resume(it.result)
                    }
                } else {
                    cont.resumeWithException(exception)
                }
            })

        // Only a non-null source links coroutine cancellation to the task; await passes null, so
        // the task keeps running.
        source?.let { tokenSource ->
            cont.invokeOnCancellation { tokenSource.cancel() }
        }
    }
}

/**
 * Runs each completion listener on the thread that completes the task.
 */
private object CompletionExecutor : Executor {
    override fun execute(command: Runnable) = command.run()
}
