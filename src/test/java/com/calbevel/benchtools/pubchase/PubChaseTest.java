/*
 * Drives the publication screens of MainActivity under Robolectric from the drawer. It checks
 * lists, article abstracts, search, the library, PDF download and the reading settings against
 * expected article ids and row counts. The helpers chain: pubMenu taps a drawer item and returns
 * the shown fragment, loaded waits until its list holds an exact row count, ids reads the rows'
 * article ids, and open taps one id's row to reach the abstract screen. Tests that need an account
 * sign in first through MolarityTest.signIn.
 */
package com.calbevel.benchtools.pubchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.molarity.MolarityTest;
import com.calbevel.benchtools.pubchase.api.Article;
import com.calbevel.benchtools.pubchase.api.ScienceField;
import com.lornetec.utility.events.PubSearchSelected;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits start, content, until, idle and controller from Hosted; every test uses them to launch
 * MainActivity, read the shown fragment and wait on asynchronous replies.
 */
public class PubChaseTest extends Hosted {

    /** Opens the drawer's PubChase menu (if closed) and taps its item. */
    private static Fragment pubMenu(MainActivity activity, int item) {
        View menu = activity.findViewById(R.id.pubchase_menu);
        // The search field is taken as the sign that the menu is open, so the header is clicked
        // only when the field is absent, and an open menu is left as it is.
        if (menu.findViewById(R.id.search_field) == null) menu.findViewById(R.id.header_section).performClick();
        ((ListView) menu.findViewById(R.id.listView)).performItemClick(null, item, item);
        return content(activity);
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(android.R.id.list);
    }

    private static ListView loaded(Fragment f, int rows) {
        // Waits for at least the given count, then requires exactly that count, so a list that
        // grows past it fails instead of passing.
        until(rows + " rows", () -> list(f).getAdapter().getCount() >= rows);
        assertEquals(rows, list(f).getAdapter().getCount());
        return list(f);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // Every adapter item is cast to Article, so this helper suits only article lists; on the
        // topics' ScienceField rows it would throw ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Article) list.getAdapter().getItem(i)).articleID);
        return ids;
    }

    /** Taps the row of the article with this id; the abstract screen opens. */
    private static ArticleAbstractFragment open(MainActivity activity, ListView list, String aid) {
        // indexOf gives -1 for an id that is not in the list, so callers pass only ids they expect
        // among the loaded rows.
        int i = ids(list).indexOf(aid);
        list.performItemClick(null, i, i);
        return (ArticleAbstractFragment) content(activity);
    }

    @Test
    public void recommendedArticlesOpenAnAbstractThatSharesOpensItsTitleOrItsWebView() {
        MainActivity activity = start();
        Fragment recommended = pubMenu(activity, 0);
        assertTrue(recommended instanceof RecommendationsFragment);
        ListView list = loaded(recommended, 9);
        View root = open(activity, list, "bt-1003").getView();
        TextView title = (TextView) root.findViewById(R.id.article_title_field);
        assertEquals("Buffer preparation errors and their effect on enzyme kinetics", title.getText().toString());

        title.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("/articles/bt-1003"));

        root.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The share text is checked in parts rather than as a whole: the author line, then the
        // journal with its volume and pages.
        assertTrue(text, text.contains("Novak L, Haddad O, Wei C, et. al"));
        assertTrue(text, text.contains("Bench Biochemistry Reports 4:210-218"));

        // The citation's year is the article's own, also for one years old.
        activity.getFragmentManager().popBackStackImmediate();
        // After the pop, the list is read from the current content again and waited on for nine
        // rows, because the article screen had replaced it in the content area.
        View old = open(activity, loaded(content(activity), 9), "bt-1004").getView();
        String date = ((TextView) old.findViewById(R.id.article_date_field)).getText().toString();
        old.findViewById(R.id.share_button).performClick();
        String cited = shadowOf(activity).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The first four characters of the shown date are taken as the year, which must appear in
        // parentheses just before the start of the title in the citation.
        assertTrue(date + " " + cited, cited.contains("(" + date.substring(0, 4) + ") Shared protocols"));

        // An article without an open PDF opens in the web view.
        activity.getFragmentManager().popBackStackImmediate();
        View closed = open(activity, loaded(content(activity), 9), "bt-1002").getView();
        TextView view = (TextView) closed.findViewById(R.id.pdf_button);
        // Without an open PDF the button reads view_article instead of download_pdf, and tapping
        // it opens the in-app web view rather than a download.
        assertEquals(activity.getString(R.string.view_article), view.getText().toString());
        view.performClick();
        Fragment webView = content(activity);
        assertTrue(webView instanceof ArticleWebViewFragment);
        String url = shadowOf((WebView) webView.getView().findViewById(R.id.article_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/articles/bt-1002"));
    }

    @Test
    public void aSearchFromTheDrawerRunsOncePerEnterWithItsSortAndTimeFrame() {
        MainActivity activity = start();
        MolarityTest.signIn(activity, "reader-search@lab.example", true);
        List<String> posted = new ArrayList<>();
        // An anonymous Otto subscriber records the key of each PubSearchSelected event, so the
        // number of entries is the number of searches posted; the finally block unregisters it
        // from the shared bus even when an assertion fails.
        Object counter = new Object() {
            @Subscribe public void on(PubSearchSelected e) { posted.add(e.key); }
        };
        MainBus.bus.register(counter);
        try {
            View menu = activity.findViewById(R.id.pubchase_menu);
            menu.findViewById(R.id.header_section).performClick();
            TextView search = (TextView) menu.findViewById(R.id.search_field);
            search.setText("buffer");
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // Both the down and the up event of Enter are sent, and exactly one post is expected,
            // so one key press must run only one search.
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertEquals(List.of("buffer"), posted);
            Fragment found = content(activity);
            assertTrue(found instanceof SearchFragment);
            assertEquals(List.of("bt-1003"), ids(loaded(found, 1)));

            // Sort by relevance: the search runs again with the stored sort.
            View sort = menu.findViewById(R.id.sort_menu);
            // Sort item 1 is stored as relevance, and a second post shows that the search ran
            // again at once.
            sort.findViewById(R.id.header_section).performClick();
            ((ListView) sort.findViewById(R.id.listView)).performItemClick(null, 1, 1);
            assertEquals("relevance", Options.getFieldSortRecommended(activity));
            assertEquals(2, posted.size());

            // The time frame is stored and sent when the finger lifts, then the search runs again:
            // for all articles, the 6 of the last year.
            search.setText("");
            // The search text was just cleared, so the rerun matches every article and its count
            // depends only on the time frame.
            TimeFrameExpandableMenu time = (TimeFrameExpandableMenu) menu.findViewById(R.id.time_menu);
            time.findViewById(R.id.header_section).performClick();
            android.widget.SeekBar bar = (android.widget.SeekBar) time.findViewById(R.id.time_seekbar);
            // The bar is laid out with an 800-pixel track inside its padding, because touch
            // positions map to progress only once the view has a width.
            bar.layout(0, 0, bar.getPaddingLeft() + 800 + bar.getPaddingRight(), 40);
            // A single ACTION_UP at 500 of the 800 pixels is expected to store time frame 5, so
            // the value is stored from the finger lifting alone, with no down or move event.
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, bar.getPaddingLeft() + 500, 0, 0));
            assertEquals(5, Options.getTimeFrameSearch(activity));
            // The third post arrives only after the settings reply, so it is waited for instead of
            // asserted at once.
            until("the settings reply", () -> posted.size() == 3);
            assertTrue(content(activity) instanceof SearchFragment);
            loaded(content(activity), 6);
        } finally {
            MainBus.bus.unregister(counter);
        }
    }

    @Test
    public void topicsListTheFieldsAndATopicsArticles() {
        MainActivity activity = start();
        Fragment topics = pubMenu(activity, 1);
        assertTrue(topics instanceof TopicsFragment);
        ListView fields = loaded(topics, 5);
        // Back from the background, the screen fetches the fields again in place of the shown ones.
        Object first = fields.getAdapter().getItem(0);
        controller.pause().stop().restart().resume();
        // The refetch is detected by object identity: the same five fields come back, so the wait
        // ends once the first item is a different object or the count has changed.
        until("the fields again", () -> fields.getAdapter().getCount() != 5 || fields.getAdapter().getItem(0) != first);
        assertEquals(5, fields.getAdapter().getCount());
        // The field is found by its description, not by its position; if no field had that
        // description, getItem would run past the end.
        int i = 0;
        while (!((ScienceField) fields.getAdapter().getItem(i)).description.equals("Microbiology")) i++;
        fields.performItemClick(null, i, i);
        Fragment detail = content(activity);
        assertTrue(detail instanceof TopicsDetailFragment);
        assertEquals(List.of("bt-1001", "bt-1002"), ids(loaded(detail, 2)));
    }

    /** Taps the star of the article's row, as its adapter draws it, and waits for the server's reply. */
    private static void star(ListView list, String aid, boolean inLibrary) {
        int i = ids(list).indexOf(aid);
        // The row is built afresh through the adapter's getView, and a click on its library button
        // runs the handler the adapter attached.
        list.getAdapter().getView(i, null, list).findViewById(R.id.library_button).performClick();
        // The wait ends when the client's own library state matches, which is how the reply is
        // seen here.
        until(aid + (inLibrary ? " in" : " out of") + " the library", () -> APIClient.articleIsInLibrary(list.getContext(), aid) == inLibrary);
    }

    @Test
    public void theLibraryListsSearchesAddsAndRemovesArticles() {
        MainActivity activity = start();
        MolarityTest.signIn(activity, "reader-library@lab.example", true);
        ListView recommended = loaded(pubMenu(activity, 0), 9);
        star(recommended, "bt-1002", true);
        star(recommended, "bt-1005", true);

        Fragment library = pubMenu(activity, 2);
        assertTrue(library instanceof LibraryFragment);
        // The library is expected to list the two starred articles in the reverse of the order in
        // which they were starred.
        assertEquals(List.of("bt-1005", "bt-1002"), ids(loaded(library, 2)));
        TextView search = (TextView) library.getView().findViewById(R.id.search_field);
        search.setText("neurons");
        // Unlike the drawer search, only the down event of Enter is sent here, and the list
        // narrows to the one matching article.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until("the library search", () -> ids(list(library)).equals(List.of("bt-1005")));

        star(list(library), "bt-1005", false);
        // This id is added only to the client's local set, so a refresh from the server must drop
        // it; this shows that the refresh replaces the local ids rather than merging with them.
        APIClient.addLibraryID("bt-1003");
        LibraryFragment.updateLibraryIDs(activity);
        until("the server's library ids", () -> !APIClient.articleIsInLibrary(activity, "bt-1003"));
        assertTrue(APIClient.articleIsInLibrary(activity, "bt-1002"));
        assertFalse(APIClient.articleIsInLibrary(activity, "bt-1005"));
    }

    @Test
    public void anOpenAccessPdfIsDownloadedViewedAndSavedToTheCloud() {
        MainActivity activity = start();
        MolarityTest.signIn(activity, "reader-pdf@lab.example", true);
        View root = open(activity, loaded(pubMenu(activity, 0), 9), "bt-1001").getView();
        TextView pdf = (TextView) root.findViewById(R.id.pdf_button);
        assertEquals(activity.getString(R.string.download_pdf), pdf.getText().toString());
        pdf.performClick();
        until("the reader", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFReaderAct.class.getName(), read.getComponent().getClassName());
        assertEquals("bt-1001", read.getStringExtra("article_id"));
        // The PDF is stored under external storage, named by its article id, and must not be
        // empty.
        File file = new File(Environment.getExternalStorageDirectory(), "benchtools/pubchase/bt-1001.pdf");
        assertTrue(file.length() > 0);
        assertTrue(APIClient.fileIsInDevice("bt-1001"));

        // PDFReaderAct cannot be created here (PdfRenderer has no native side under Robolectric), so
        // this is what its "Save to cloud" item runs: the library add, the S3 grant and upload, the verify.
        new SavePDF(activity).addLibraryServer("bt-1001");
        // ProgressDialog is a subclass of AlertDialog, so the second check keeps the wait from
        // ending on the upload's progress dialog.
        until("the upload verified", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(APIClient.articleIsInLibrary(activity, "bt-1001"));
        idle();
        open(activity, loaded(pubMenu(activity, 0), 9), "bt-1001");
        // The reopened article is read from the static ArticleAbstractFragment.article, and its
        // statusUrl is expected to be 1 after the save.
        assertEquals(1, ArticleAbstractFragment.article.statusUrl);
    }

    @Test
    public void essaysTheReadingSettingsAndTheMendeleyPage() {
        MainActivity activity = start();
        activity.findViewById(R.id.pb_main_menu_button).performClick();
        Fragment essays = content(activity);
        assertTrue(essays instanceof EssaysFragment);
        loaded(essays, 2);
        assertEquals(View.GONE, essays.getView().findViewById(R.id.empty_progressbar).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.settings);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView titlePreview = (TextView) settings.findViewById(R.id.title_field);
        assertEquals(20, titlePreview.getTextSize(), 0);
        SeekBar titleBar = (SeekBar) settings.findViewById(R.id.title_seekbar);
        titleBar.setProgress(5);
        // setProgress does not call onStopTrackingTouch, so the listener is read by reflection
        // from SeekBar's private field and called the way a finished drag would call it, which
        // applies the size.
        SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(titleBar, "mOnSeekBarChangeListener");
        drag.onStopTrackingTouch(titleBar);
        // Progress 5 is expected to raise the preview's text size from 20 to 24.
        assertEquals(24, titlePreview.getTextSize(), 0);
        settings.findViewById(R.id.mendeley_button).performClick();
        Fragment mendeley = content(activity);
        assertTrue(mendeley instanceof MendeleyFragment);
        String page = shadowOf((WebView) mendeley.getView().findViewById(R.id.article_webview)).getLastLoadedUrl();
        // The address of the page that the mendeley button opens carries this installation's id as
        // its uid parameter.
        assertTrue(page, page.endsWith("/mendeley?uid=" + Installation.id(activity)));

        ListView list = loaded(pubMenu(activity, 3), 2);
        list.performItemClick(null, 0, 0);
        View essay = content(activity).getView();
        TextView title = (TextView) essay.findViewById(R.id.title_field);
        assertEquals("Why we stopped counting colonies by hand", title.getText().toString());
        // The essay's title uses the size set in the dialog, so the setting outlasts the dialog.
        assertEquals(24, title.getTextSize(), 0);
        // The body is loaded with loadDataWithBaseURL, and the shadow keeps the data it was given.
        String body = shadowOf((WebView) essay.findViewById(R.id.abstract_webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("Manual colony counts are slow"));
    }
}
