/*
 * Stand-in for ML Kit's MlKitException (not served): the checked exception the vision processors declare.
 */
package com.google.mlkit.common;

public class MlKitException extends Exception {
}
