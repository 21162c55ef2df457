/*
 * Runnable marker type that BackgroundTask and AbstractTask implement.
 */
package nls.apps.task;

public interface Task extends Runnable {

}
