/*
 * Declares an empty public class with no members in the UI package.
 */
package com.rentaren.wdnetwork.ui;

public class testset {
}
