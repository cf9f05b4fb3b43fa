/*
 * Holds string key names as static fields, with no behavior of its own. Most values are the field
 * name in lowercase, but LOGGED_IN_KEY, USER_ID and SEARCH_LIBRARY_KEY differ from their names, so
 * match on the string value, not the field name.
 */
package com.calbevel.benchtools;

public class Config
{
   /**
    * This is the only final key, so its value is fixed at compile time and callers may get a copy
    * inlined into their own code.
    */
   public final static String LOGGED_IN_KEY = "logged_in";
   /**
    * From here on the fields are not final, so an assignment anywhere changes the key that every
    * later reader sees for the rest of the process.
    */
   public static String USER_ID = "uid";
   public static String START = "start";
   public static String FULL_NAME = "full_name";
   public static String EXPERIMENT_LABCOUNTER_ID = "experiment_labcounter_id";
   public static String EXPERIMENT_GROWTHCURVES_ID = "experiment_growthcurves_id";
   public static String EXPERIMENT_GC_FLAG = "experiment_gc_flag";
   public static String EXPERIMENT_LC_FLAG = "experiment_lc_flag";
   public static String TIME_PUBLIC_CHEMICAL = "time_public_chemical";
   public static String TEXT_SIZE_CHANGE_TITLE = "text_size_change_title";
   public static String TEXT_SIZE_TITLE = "text_size_title";
   public static String TEXT_SIZE_CHANGE_ABSTRACT = "text_size_change_abstract";
   public static String TEXT_SIZE_ABSTRACT = "text_size_abstract";
   public static String TYPE_SORT = "type_sort";
   public static String SORT_FIELD_RECOMMENDED = "sort_field_recommended";
   public static String SORT_POSITION_RECOMMENDED = "sort_position_recommended";
   public static String SORT_FIELD_LIBRARY = "sort_field_library";
   public static String SORT_POSITION_LIBRARY = "sort_position_library";
   public static String TIME_FRAME = "time_frame";
   /**
    * The value puts the words in a different order from the field name: search_key_library.
    */
   public static String SEARCH_LIBRARY_KEY = "search_key_library";
   public static String TIMESTAMP = "timestamp";
   public static String AFFILIATION = "affiliation";
   public static String CHAT_ID = "chat_id";
   public static String PROTOCOLS_TIMESTAMP = "protocols_timestamp";
   public static String STATE_SOUND_LC = "state_sound_lc";
   public static String PROFILE_IMAGE = "profile_image";
   public static String FIRST_NAME = "first_name";
   public static String LAST_NAME = "last_name";
   public static String MIGRATION = "migration";
   public static String SOCIAL_LOGIN = "social_login";
   public static String CHEMICALS_TIMESTAMP = "chemicals_timestamp";
}
