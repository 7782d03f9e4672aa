package app.coroutine

/**
 * A task queued on an [EventLoop].
 */
abstract class RunnableTask<T> : Runnable
