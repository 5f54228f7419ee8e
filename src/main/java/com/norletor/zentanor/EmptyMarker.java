/*
 * Declares a final class with no fields, methods or explicit constructor.
 */
package com.norletor.zentanor;

public final class EmptyMarker {

}
