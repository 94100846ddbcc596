/*
 * Declares an empty class with no fields or methods.
 */
package com.alvitia.rentaren.ui.installer;

public class ConfigwMotActivity {}
