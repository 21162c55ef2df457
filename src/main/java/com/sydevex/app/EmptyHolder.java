/*
 * An empty final class that declares no fields, constructors or methods.
 */
package com.sydevex.app;

public final class EmptyHolder {
}
