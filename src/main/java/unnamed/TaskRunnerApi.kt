package unnamed

/** A runner of task queues. */
interface TaskRunnerApi
