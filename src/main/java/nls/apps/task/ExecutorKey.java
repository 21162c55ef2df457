/*
 * Identifies a thread pool by its size and task type, so PoolExecutor can use it as a HashMap key
 * and reuse one pool per combination.
 */
package nls.apps.task;

class ExecutorKey {
    private final int poolSize;
    private final String taskType;

    ExecutorKey(int poolSize, String taskType) {
        this.poolSize = poolSize;
        this.taskType = taskType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final ExecutorKey key = (ExecutorKey)o;

        // Keys match only when both fields match; taskType is dereferenced here, so it must be
        // non-null, which PoolExecutor's setTaskType enforces.
        return poolSize == key.poolSize ? taskType.equals(key.taskType) : false;
    }

    @Override
    public int hashCode() {
        // Example: poolSize 3 gives 93 plus the type's hash, and int overflow simply wraps.
        int result = poolSize;
        result = (31 * result) + taskType.hashCode();
        return result;
    }
}
