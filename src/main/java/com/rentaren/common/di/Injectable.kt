package com.rentaren.common.di

/**
 * Marks an activity / fragment injectable.
 */
interface Injectable
