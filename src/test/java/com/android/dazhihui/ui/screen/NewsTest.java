/*
 * Checks that the news tab lists the server's news and opens an article, and that the bulletin
 * list opens a web page. It also holds helpers other tests import. await polls a condition while
 * running the main looper, filledList finds a shown, non-empty ListView, awaitList combines the
 * two, and text gathers a view tree's text. StubServers.start runs before each test so the screens
 * get replies from the stub servers.
 */
package com.android.dazhihui.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/** The news tab lists the server's news and opens an article; the bulletin list opens a web page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void start() throws Exception {
        StubServers.start();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Sets a deadline of 20 seconds of real time, measured with nanoTime.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round runs 100 ms of the main looper's clock, then sleeps 20 ms of real time so
            // that work on other threads, such as the stub replies, can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Pre-order depth-first search; a list counts only if shown and holding at least one row, so
     * empty or hidden lists are skipped.
     */
    static ListView filledList(View view) {
        if (view instanceof ListView && view.isShown() && ((ListView) view).getCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = filledList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static ListView awaitList(Activity activity) throws InterruptedException {
        final View root = activity.getWindow().getDecorView();
        await("a filled list", () -> filledList(root) != null);
        // Searches again because the await lambda does not keep the list it found.
        return filledList(root);
    }

    static void click(ListView list, int position) {
        // Passes the list's own item id, so click listeners that read the id see the real value.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void newsTabOpensArticle() throws Exception {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Switches to the news tab; its page fragment is read next.
        main.switchTab(MainContainer.TAB_NEWS, null, 0);
        // the home page's news sections are lists too: look inside the news page only
        Fragment page = main.getMainContainer().getCurrentPage().baseFragment;
        // Waits until the page's view exists and its list has exactly the stub's two rows.
        await("both news rows", () -> page.getView() != null && filledList(page.getView()) != null
                && filledList(page.getView()).getCount() == 2);
        ListView list = filledList(page.getView());
        // The first row's item text must start with the stub's first headline.
        assertTrue(String.valueOf(list.getItemAtPosition(0)).startsWith("央行开展逆回购操作"));
        click(list, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailInfo.class.getName(), intent.getComponent().getClassName());
        final NewsDetailInfo detail = Robolectric.buildActivity(NewsDetailInfo.class, intent).setup().get();
        // The article body arrives asynchronously, so the text of the whole window is polled.
        await("the article", () -> text(detail.getWindow().getDecorView()).contains("维护流动性合理充裕"));
    }

    @Test
    public void bulletinOpensWebPage() throws Exception {
        // the home page's bulletin row: 更多 -> the bulletin list (screenType 1)
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        View home = main.getMainContainer().getCurrentPage().baseFragment.getView();
        // The more link is shown only once the home page has loaded its bulletin row.
        await("the bulletin row", () -> home.findViewById(R.id.tv_bulletin_more).isShown());
        home.findViewById(R.id.tv_bulletin_more).performClick();
        // Builds the bulletin list from the intent the click recorded.
        MoreNewsListScreen screen = Robolectric.buildActivity(MoreNewsListScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = awaitList(screen);
        // its header has no refresh button (the news list's, which the bulletin list lacks); its icon opens search
        View header = screen.findViewById(R.id.customHeader);
        // A null lookup for tag 2 shows the header has no refresh button.
        assertEquals(null, header.findViewWithTag(2));
        // The view tagged 3 starts the search screen, checked on the next line.
        header.findViewWithTag(3).performClick();
        assertEquals(SearchStockScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, list.getCount());
        // The second bulletin opens a BrowserActivity, not a news detail.
        click(list, 1);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity browser = page.get();
        // Runs pending main-looper work so the browser fragment loads its URL before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18080/news/bulletin2.html", shadowOf(browser.browserFragment.webView).getLastLoadedUrl());
        page.recreate(); // turning the phone keeps one page, not a second one over it
        // After recreate, the fragment manager must hold exactly one fragment.
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * Joins the text of every TextView in the tree in pre-order, each followed by a newline, so a
     * phrase can be found anywhere on screen.
     */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
