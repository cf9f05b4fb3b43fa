/*
 * Checks the launch state: the dashboard fragment fills the content, the main menu button shows,
 * an install id exists, and the vendor list fills in; the vendor check is handed to until, not
 * asserted at once.
 */
package com.calbevel.benchtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends Hosted {

    @Test
    public void theAppStartsOnTheDashboardAndFetchesTheVendors() {
        MainActivity activity = start();
        assertTrue(content(activity) instanceof DashboardMainFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jl_main_menu_button).getVisibility());
        assertNotNull(Installation.id(activity));
        until("the vendor list", () -> VendorsHelper.getVendors(activity).size() > 0);
    }
}
