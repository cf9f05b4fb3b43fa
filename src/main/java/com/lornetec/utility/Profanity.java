/*
 * Declares an empty Profanity class with no fields or methods.
 */
package com.lornetec.utility;

public class Profanity {
}
