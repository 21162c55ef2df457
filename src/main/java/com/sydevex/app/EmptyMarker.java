/*
 * A package-private class with no members, visible only inside this package.
 */
package com.sydevex.app;

class EmptyMarker {
}
