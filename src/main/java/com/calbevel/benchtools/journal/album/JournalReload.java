package com.calbevel.benchtools.journal.album;

/**
 * Asks the journal screens to reload their photo lists. Declares no fields, so it carries only
 * its type.
 */
public class JournalReload {
}
