package com.rentaren.wdconnectivity.repository

/**
 * Marks a repository class as one to be left open (extendable) for tests.
 */
@Target(AnnotationTarget.CLASS)
annotation class Open
