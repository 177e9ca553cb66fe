/*
 * An empty final class with no fields or methods.
 */
package com.syroza.internetofthings.views.customviews;

public final class CustomViewsMarker {
}
