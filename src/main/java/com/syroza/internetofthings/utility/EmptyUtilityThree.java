/*
 * Declares an empty final class with no fields or methods.
 */
package com.syroza.internetofthings.utility;

public final class EmptyUtilityThree {
}
