/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.lornetec.utility.events;

public class PreloaderStateChanged {
}
