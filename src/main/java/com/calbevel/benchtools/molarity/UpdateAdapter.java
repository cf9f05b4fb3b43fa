package com.calbevel.benchtools.molarity;

/**
 * A bus event to indicate that the UI should update
 */
public class UpdateAdapter {}
