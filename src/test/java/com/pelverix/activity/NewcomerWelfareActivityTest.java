/*
 * Drives NewcomerWelfareActivity under Robolectric against a WelfareServer built from the shared
 * JSON data, checking rows, taps, claims, sign-in, stats and events. Each test edits the data,
 * then calls open, which starts the server, may sign in, builds the screen with Shelf as parent
 * page and waits for the loading dialog to close. Edits made while the screen is live lock the
 * data object. Five welfare rows with a divider after each of the first four come first, so
 * welfare n sits at adapter position (n - 1) * 2.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelverix.R;
import com.pelverix.adapter.HotModelAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoginTask;
import com.pelverix.task.WelfareServerTask;
import com.pelverix.util.AccountUtil;
import com.pelverix.util.EventStatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.WelfareServer;

@RunWith(RobolectricTestRunner.class)
public class NewcomerWelfareActivityTest {
    /**
     * The class name the screen passes as the from extra to the screens it opens.
     */
    private static final String SCREEN = NewcomerWelfareActivity.class.getName();

    /**
     * Read anew in setUp, so one test's edits do not carry into the next.
     */
    private JsonObject data;
    private WelfareServer server;
    private ActivityController<NewcomerWelfareActivity> controller;
    private NewcomerWelfareActivity activity;
    private ListView listView;
    /**
     * The HotModelAdapter behind the list's header wrapper; its positions leave the headers out.
     */
    private HotModelAdapter adapter;

    @Before
    public void setUp() throws IOException {
        data = WelfareServer.read("stubs/welfare.json");
        // The current user is static, so each test starts again as a guest.
        AccountUtil.setCurrentUser(null);
    }

    @After
    public void tearDown() {
        // Every test calls open, which sets server.
        server.stop();
    }

    private JsonObject reader() {
        return data.getAsJsonObject("users").getAsJsonObject("reader");
    }

    /** Sets the reader's status of a welfare on the server. */
    private void setStatus(int welfare, int status) {
        synchronized (data) {
            // The key is the welfare id as text, so welfare 4 is stored under "4".
            reader().getAsJsonObject("status").addProperty("" + welfare, status);
        }
    }

    private void open(boolean signIn) throws IOException {
        server = new WelfareServer(data);
        // Set before the login and the screen run, since every task reads serverUrl when it asks.
        WelfareServerTask.serverUrl = server.url();
        if (signIn) {
            // The login runs in the background; waitFor turns the main looper until the user is
            // stored.
            new LoginTask(RuntimeEnvironment.getApplication()).execute();
            waitFor(() -> AccountUtil.getCurrentUser() != null);
        }
        Intent intent = NewcomerWelfareActivity.getStartIntent(RuntimeEnvironment.getApplication());
        // Shelf is the parent page the screen's view record must carry.
        controller = Robolectric.buildActivity(NewcomerWelfareActivity.class, intent.putExtra(SupperActivity.EXTRA_FROM, "Shelf"));
        activity = controller.setup().get();
        listView = (ListView) activity.findViewById(R.id.act_welfare_list);
        // The list has header views, so the adapter is taken out of the HeaderViewListAdapter
        // wrapper.
        adapter = (HotModelAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // Loading counts as done once the screen's progress dialog has been shown and closed.
        waitFor(() -> {
            Dialog progress = ShadowDialog.getLatestDialog();
            return progress != null && !progress.isShowing();
        });
    }

    /**
     * Polls every 10 ms for up to 10 seconds, running pending main-thread work each time so
     * background results arrive, and fails with timed out.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The state shown on a welfare's row; the rows are welfares 1 to 5 with dividers between. */
    private String state(int welfare) {
        // Welfare 3 sits at position 4, after welfares 1 and 2 and their dividers; a fresh view
        // shows the current data even when the row is off screen.
        View row = adapter.getView((welfare - 1) * 2, null, listView);
        return ((TextView) row.findViewById(R.id.hot_row_extra)).getText().toString();
    }

    private void tap(int adapterPosition) {
        // Header rows come first in the ListView, so adapter positions are shifted by their count.
        listView.performItemClick(null, adapterPosition + listView.getHeaderViewsCount(), 0);
    }

    private void tapWelfare(int welfare) {
        tap((welfare - 1) * 2);
    }

    private int firstRowOfType(int type) {
        int position = 0;
        // If no row has the type, this runs past the end and throws.
        while (adapter.getHotModel(position).getItemViewType() != type) {
            position++;
        }
        return position;
    }

    private long logCount(String message) {
        // Matches whole messages under EventStatUtil.TAG, so a labelled event is matched as event,
        // colon, space, label.
        return ShadowLog.getLogsForTag(EventStatUtil.TAG).stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    public void openingRecordsTheViewAndLaysOutWelfaresAndCards() throws IOException {
        // Sixteen books go into a copy of the first card, which the expected layout shows being
        // left out.
        JsonArray books = new JsonArray();
        for (int i = 0; i < 16; i++) {
            JsonObject book = new JsonObject();
            book.addProperty("id", "many" + i);
            books.add(book);
        }
        // A deep copy, so adding books leaves the original first card as it was.
        JsonObject tooMany = data.getAsJsonArray("tags").get(0).getAsJsonObject().deepCopy();
        tooMany.add("books", books);
        data.getAsJsonArray("tags").add(tooMany);
        open(false);

        // Opens the stats file directly to read the record the screen wrote when it opened.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(SFHelper.DB_NAME).getPath(), null, 0);
        try (Cursor c = db.rawQuery("SELECT page, parent_page, action, target FROM " + SFHelper.TABLE_STAT, null)) {
            // Opening writes exactly one record.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Page, parent page from the Shelf extra, action, then target.
            assertEquals(Arrays.asList("xin_shou_ren_wu", "Shelf", "view", "page_self"),
                    Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        // The page view is also logged once.
        assertEquals(1, logCount("Newbie_PV"));
        // The welfare type, 17, is taken from the adapter rather than written out.
        int w = adapter.getWelfareViewType();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Gathers every row's type in order to compare with the expected layout.
            types.add(adapter.getHotModel(i).getItemViewType());
        }
        // welfares; layout 2; layout 3; layout 6 (the 7th book dropped); layout 1; layout 5 by a span
        // count of 3; the cards with 2 and 16 books are left out
        assertEquals(Arrays.asList(w, 7, w, 7, w, 7, w, 7, w,
                5, 3, 4, 8, 7, 8,
                5, 3, 6, 0,
                5, 3, 0, 14,
                5, 3, 4, 7, 4, 7, 4,
                5, 3, 0, 7, 1, 7, 1), types);
        // A guest's first welfare shows the finish-the-task text of status 0.
        assertEquals("去完成", state(1));
    }

    @Test
    public void welfaresShowWhenTheCardsFailToLoad() throws IOException {
        // A string where the tags array belongs makes the card answer unreadable.
        data.addProperty("tags", "unreadable");
        open(false);
        listView.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        // Nine rows remain: five welfares and the four dividers between them, with no card rows.
        assertEquals(9, listView.getCount() - listView.getHeaderViewsCount());
    }

    @Test
    public void backClosesTheScreen() throws IOException {
        open(false);
        // The back view finishes the screen.
        activity.findViewById(R.id.act_welfare_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signingInHidesThePromptAndReloadsTheUsersRows() throws IOException {
        open(false);
        View loginLayout = activity.findViewById(R.id.header_new_welfare_login_layout);
        // A guest sees the sign-in prompt.
        assertEquals(View.VISIBLE, loginLayout.getVisibility());
        tapWelfare(1);
        // A guest tapping a welfare only gets a toast asking them to sign in with the button
        // above.
        assertEquals("请点击上方登录按钮，登录后即可开启", ShadowToast.getTextOfLatestToast());

        // The header's login view signs in, and the reader's rows reload until welfare 1 shows the
        // claim text.
        activity.findViewById(R.id.header_new_welfare_login_tv).performClick();
        waitFor(() -> state(1).equals("去领取"));
        assertEquals(View.GONE, loginLayout.getVisibility());
        // The expired banner stays hidden while the window is open.
        assertEquals(View.GONE, activity.findViewById(R.id.header_new_welfare_overdue_layout).getVisibility());
        // The finished sign-in is logged once.
        assertEquals(1, logCount("Newbie_Login_Done"));
    }

    @Test
    public void signingInAfterAnEmptyFirstLoadLeavesTheCardsAlone() throws IOException {
        JsonArray welfares = data.getAsJsonArray("welfares");
        // The first load gets no welfares; the original array is kept to put back.
        data.add("welfares", new JsonArray());
        open(false);
        int count = adapter.getCount();
        // Put back under the data lock, as the other live edits are.
        synchronized (data) {
            data.add("welfares", welfares);
        }
        activity.findViewById(R.id.header_new_welfare_login_tv).performClick();
        waitFor(() -> activity.findViewById(R.id.header_new_welfare_login_layout).getVisibility() == View.GONE);
        // No log entry carries an exception, so the reload after sign-in logged no error.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.throwable != null));
        // The row count is unchanged, so signing in does not add the cards a second time.
        assertEquals(count, adapter.getCount());
    }

    @Test
    public void anExpiredWindowShowsTheBannerAndExpiresAllButReceivedRows() throws IOException {
        // Created nine days ago, past the seven days that HotModelAdapter counts from midnight of
        // the creation day.
        reader().addProperty("createdDaysAgo", 9);
        // Welfare 2 is already received.
        setStatus(2, 2);
        open(true);
        // Past the window the expired banner shows, and the prompt stays hidden for a signed-in
        // user.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_new_welfare_overdue_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.header_new_welfare_login_layout).getVisibility());
        assertEquals("已过期", state(1));
        assertEquals("已领取", state(2));
        for (int welfare = 1; welfare <= 5; welfare++) {
            tapWelfare(welfare);
            // Every row but the received one answers with the expired toast; the received one
            // repeats its received text.
            assertEquals(welfare == 2 ? "已领取" : "活动已过期!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void welfaresBeforeTheirDayAreNotOpenYet() throws IOException {
        // Created today, so welfares 3 to 5 have not opened yet and a tap gives the not-open-yet
        // toast.
        reader().addProperty("createdDaysAgo", 0);
        open(true);
        for (int welfare = 3; welfare <= 5; welfare++) {
            tapWelfare(welfare);
            assertEquals("活动暂未开启!", ShadowToast.getTextOfLatestToast());
        }
        // The row still shows the claim text, because the adapter judges only status and window.
        assertEquals("去领取", state(5));
    }

    @Test
    public void ruleDialogOpensFromEachRuleViewAndClosesOnKnown() throws IOException {
        open(false);
        // Three views open the same rule dialog, and its known button closes it each time.
        for (int id : new int[]{R.id.header_new_welfare_overdue_explain, R.id.header_new_welfare_overdue_divider,
                R.id.header_new_welfare_overdue_explain_top}) {
            activity.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.dialog_welfare_explain_known).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void claimsShowTheRewardAndMarkTheRowReceived() throws IOException {
        // Made claimable so that welfares 1, 4 and 5 can all be claimed.
        setStatus(4, 1);
        open(true);
        // Indexed by welfare minus one, so entries 2 and 3 go unused; welfare 1 rewards vouchers,
        // and welfares 4 and 5 give VIP days.
        String[] tips = {"领取成功：代金券 + 50", null, null, "领取成功：获得 3 天VIP", "领取成功：获得 7 天VIP"};
        for (int welfare : new int[]{1, 4, 5}) {
            tapWelfare(welfare);
            // Waits until the claim's answer marks the row received before reading the toast.
            waitFor(() -> state(welfare).equals("已领取"));
            assertEquals(tips[welfare - 1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRefusedClaimShowsNoReward() throws IOException {
        open(true);
        // Changed after loading, so the row still shows claimable while the server already counts
        // it as received.
        setStatus(1, 2);
        tapWelfare(1);
        // The refused claim fails with an IOException that ends up in the log.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof IOException));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No toast shows and the row keeps its claim text.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("去领取", state(1));
    }

    @Test
    public void goFinishRowsOpenTheirScreensAndReloadOnReturn() throws IOException {
        // Welfare 5 goes back to status 0, so its row opens a screen instead of claiming.
        setStatus(5, 0);
        open(true);
        tapWelfare(2);
        // Welfare 2 opens the mobile-binding screen.
        assertEquals(BindMobileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapWelfare(5);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Welfare 5 opens the main screen at tab 0.
        assertEquals(0, main.getIntExtra(MainActivity.EXTRA_TAB, -1));

        tapWelfare(4);
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge screen is told the welfare screen opened it.
        assertEquals(SCREEN, recharge.getStringExtra(SupperActivity.EXTRA_FROM));
        setStatus(4, 1);
        // Pausing and resuming reloads the rows, so the change made on the server meanwhile shows
        // up.
        controller.pause().resume();
        waitFor(() -> state(4).equals("去领取"));

        tapWelfare(3);
        // The web screen starts for a result, and any result, even a cancel, reloads the rows.
        Intent web = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarHasSharedWebActivity.class.getName(), web.getComponent().getClassName());
        setStatus(3, 1);
        shadowOf(activity).receiveResult(web, Activity.RESULT_CANCELED, null);
        waitFor(() -> state(3).equals("去领取"));
    }

    @Test
    public void booksAndCardTitlesOpenTheirScreens() throws IOException {
        open(false);
        // A single-book row opens its book's details, b1 in the data.
        tap(firstRowOfType(4));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("b1", ((Book) details.getSerializableExtra(BookDetailsActivity.EXTRA_BOOK)).getBookID());

        ViewGroup group = (ViewGroup) adapter.getView(firstRowOfType(0), null, listView);
        // The second cell of the first grouped row is book b6, and its details carry the welfare
        // screen as from.
        group.getChildAt(1).performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("b6", ((Book) details.getSerializableExtra(BookDetailsActivity.EXTRA_BOOK)).getBookID());
        assertEquals(SCREEN, details.getStringExtra(SupperActivity.EXTRA_FROM));

        // The first card title opens that card's list with id 11 and title New.
        tap(firstRowOfType(3));
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewBookListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra(NewBookListActivity.EXTRA_CARD_TYPE_ID));
        assertEquals("New", list.getStringExtra(NewBookListActivity.EXTRA_TITLE));
    }

    @Test
    public void aCardTitleIsReportedOnceWhenItScrollsIntoView() throws IOException {
        open(false);
        // The grid card's title sits two rows above its type 14 row, since that card lays out as
        // title, type 0 row, type 14 row.
        int grid = firstRowOfType(14) - 2;
        shadowOf(Looper.getMainLooper()).idle();
        // The title is not on screen yet, so nothing is logged.
        assertEquals(0, logCount("Newbie_CardPV: Grid books"));
        // Two passes scroll the title into view and back out, and the count stays at 1, so a title
        // is reported once per screen.
        for (int pass = 0; pass < 2; pass++) {
            listView.setSelection(grid + listView.getHeaderViewsCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, logCount("Newbie_CardPV: Grid books"));
            listView.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void welfareEventsReloadTheRows() throws IOException {
        open(true);
        setStatus(2, 1);
        // A status event makes the screen reload, so welfare 2 turns claimable.
        SupperActivity.sendEvent(new BaseEvent(SettingService.EVENT_WELFARE_STATUS_CHANGED));
        waitFor(() -> state(2).equals("去领取"));
        setStatus(3, 1);
        // A progress event reloads the rows too, so welfare 3 turns claimable.
        SupperActivity.sendEvent(new BaseEvent(SettingService.EVENT_WELFARE_PROGRESS_CHANGED));
        waitFor(() -> state(3).equals("去领取"));
    }
}
