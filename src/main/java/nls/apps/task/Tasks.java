/*
 * Package-private class with no members.
 */
package nls.apps.task;

class Tasks {
}
