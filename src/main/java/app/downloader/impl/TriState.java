/*
 * Three-valued option, with Auto alongside No and Yes.
 */
package app.downloader.impl;

enum TriState {
    Auto,
    No,
    Yes
}
