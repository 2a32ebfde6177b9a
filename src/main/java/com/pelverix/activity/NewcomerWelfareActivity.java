/*
 * Shows a newcomer reward screen: a list of reward tasks the signed-in user can complete or claim,
 * followed by cards of recommended books, all as rows of one HotModelAdapter under a ListView
 * header with login and rule links. The first loadWelfares call appends reward rows, records each
 * reward's row position in welfarePositions and then chains loadWelfareCards, whose bindCards
 * appends the book cards. Every later reload passes true and only rewrites status and server time
 * on the reward items already in the adapter. A click on a reward row checks login, then uses
 * calcWelfareState to choose between a toast, opening a task screen and a TakeWelfareTask that
 * reloads on success; calcWelfareState measures the server time against the account's creation
 * day. Scrolling reports each card title once as it comes into view, through the title positions
 * stored in tempCards.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.HotModelAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotModelByCardTitle;
import com.pelverix.model.HotStat;
import com.pelverix.model.JXBookItem;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.NewWelfareCardResult;
import com.pelverix.model.NewWelfareItem;
import com.pelverix.model.NewWelfareResult;
import com.pelverix.model.TakeWelfareResult;
import com.pelverix.model.TempCard;
import com.pelverix.model.Tips;
import com.pelverix.model.User;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoginTask;
import com.pelverix.task.WelfareCardTask;
import com.pelverix.task.WelfareListTask;
import com.pelverix.task.TakeWelfareTask;
import com.pelverix.util.AccountUtil;
import com.pelverix.util.EventStatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Acts as click listener for the back button and header views, as row click listener for the list,
 * and as the ClickCallBack that grouped book rows call when one of their books is tapped.
 */
public class NewcomerWelfareActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HotModel.ClickCallBack {

    /**
     * Values of NewWelfareItem.getStatus() as sent by the server; once a task's window is open,
     * every handler below takes no action for STATUS_RECEIVED or STATUS_NONE.
     */
    private static final int STATUS_GO = 0; //去完成
    private static final int STATUS_GET = 1;//去领取
    private static final int STATUS_RECEIVED = 2;//已领取
    private static final int STATUS_NONE = -1;//不可领取

    /**
     * Request code for the follow-flow web page; onActivityResult reloads the rewards whenever a
     * result comes back with this code, whatever the result code.
     */
    private static final int REQUEST_CODE_CONCERN = 5112;

    @InjectView(R.id.act_welfare_back)
    ImageView backView;

    @InjectView(R.id.act_welfare_list)
    ListView listView;

    /**
     * Holds the reward rows first and the card rows after them in one flat list; its positions
     * leave out the ListView header, so list positions are reduced by getHeaderViewsCount before
     * use.
     */
    private HotModelAdapter adapter;

    private LinearLayout loginLayout;
    private TextView loginTextView;
    private LinearLayout overdueLayout;
    private TextView overdueExplainView;
    private TextView overdueExplainTopView;
    private View overdueDividerView;

    /**
     * Set only after the recharge screen is opened; onResume then reloads the rewards once and
     * clears it.
     */
    private boolean needRefresh;

    /**
     * Maps a reward id to the adapter position of its row, filled only on the first load;
     * refreshes update items through it, so reward rows must stay at the front of the adapter.
     */
    private SparseIntArray welfarePositions = new SparseIntArray();
    /**
     * Maps a book id to the name of the card it was shown in, filled by bindCards and read for
     * click event labels; a book that appears in several cards keeps the name of the last card
     * bound.
     */
    private Map<String, String> bookTagNames = new HashMap<>();

    public static Intent getStartIntent(Context context) {
        return new Intent(context, NewcomerWelfareActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_new_welfare;
    }

    /**
     * Keyed by the adapter position of each card's title row. reportVisibleCards looks these keys
     * up by visible adapter position, the list position less the header.
     */
    private SparseArray<TempCard> tempCards = new SparseArray<>();
    /**
     * Range of adapter positions handled by the last reportVisibleCards call, -1 before any;
     * positions inside it are skipped on the next call.
     */
    private int firstCardPosition = -1;
    private int lastCardPosition = -1;
    /**
     * Last visible range from onScroll in adapter positions; scrollLast is one past the last
     * visible row.
     */
    private int scrollFirst = -1;
    private int scrollLast = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records a view action for this page with target page_self through SFHelper, before any
        // content loads.
        SFHelper.addToDB(buildStatRecord(StatActionType.view, StatPageType.page_self.name()));

        EventStatUtil.onEvent("Newbie_PV");
        // The header is added before setAdapter; older platform versions of ListView only accept
        // header views before an adapter is set.
        initHeader();
        backView.setOnClickListener(this);

        adapter = new HotModelAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Converts list positions to adapter positions by removing the header. With the
                // header on screen, firstVisibleItem 0 and visibleItemCount 5 give scrollFirst -1
                // and scrollLast 4, so reportVisibleCards gets -1..3; position -1 holds no card
                // and is skipped.
                scrollFirst = firstVisibleItem - listView.getHeaderViewsCount();
                scrollLast = scrollFirst + visibleItemCount;
                reportVisibleCards(scrollFirst, scrollLast - 1);
            }
        });

        // false marks the first load, which adds the reward rows and then chains the card load.
        loadWelfares(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared once the reload starts so that later resumes do not reload again.
        if (needRefresh) {
            loadWelfares(true);
            needRefresh = false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            finish();
        } else if (view == loginTextView) {
            EventStatUtil.onEvent("Newbie_Login_Click");
            startLogin();
        } else if (view == overdueExplainView || view == overdueDividerView || view == overdueExplainTopView) {
            EventStatUtil.onEvent("Newbie_Rule_Click");

            showRuleDialog(this);
        }
    }

    private void showRuleDialog(Context c) {
        // Two copies of the dialog layout are inflated: the copy given to setView is replaced when
        // the window content is set to contentView after show, so only contentView's button is
        // wired to dismiss.
        AlertDialog dialog = LightAlertDialog.create(c);
        View contentView = LayoutInflater.from(c).inflate(R.layout.dialog_welfare_explain_layout, null);
        dialog.setView(((Activity) c).getLayoutInflater().inflate(R.layout.dialog_welfare_explain_layout, null));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        contentView.findViewById(R.id.dialog_welfare_explain_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on the header becomes -1 here and is dropped by the range check.
        position = position - listView.getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) return;
        HotModel item = adapter.getHotModel(position);
        if (item == null) return;
        // The types rejected below include the spacer 5, the divider 7 and the grouped types 0 and
        // 14 that bindCards creates; grouped rows report book taps through callback instead of a
        // row click.
        int viewType = item.getItemViewType();
        //这些类型的条目不响应点击
        if (viewType == 5 || viewType == 7 || viewType == 0 || viewType == 2
                || viewType == 9 || viewType == 10 || viewType == 11 || viewType == 12
                || viewType == 13 || viewType == 14 || viewType == 15 || viewType == 16) {
            return;
        }
        // Reward rows carry a NewWelfareItem; types 1, 4, 6 and 8 carry a Book; type 3 carries the
        // card title.
        if (viewType == adapter.getWelfareViewType()) {
            NewWelfareItem nwi = (NewWelfareItem) item.getData();
            handleWelfareClick(nwi);
        } else if (viewType == 1 || viewType == 4 || viewType == 6 || viewType == 8) {
            Book book = (Book) item.getData();
            String tagName = bookTagNames.get(book.getBookID());
            // The label joins the card's tag name from bookTagNames with the book title in double
            // angle brackets.
            EventStatUtil.onEventWithLabel("Newbie_Card", tagName + "<<" + book.getBookTitle() + ">>");
            startActivity(BookDetailsActivity.createIntent(this, book, NewcomerWelfareActivity.class.getSimpleName()));
        } else if (viewType == 3) { //卡片标题
            HotModelByCardTitle cardTitle = (HotModelByCardTitle) item.getData();
            // Opens the full list for the card's type id, titled with the card title.
            startActivity(NewBookListActivity.createIntent(this, cardTitle.getCardTypeId(), cardTitle.getTitle()));
            EventStatUtil.onEventWithLabel("Newbie_More", cardTitle.getTitle());
        }
    }

    /**
     * Temporary or absent users only get a toast asking them to log in. For others the reward id
     * picks a handler, and each handler passes calcWelfareState its own day offset: 0 for ids 1
     * and 2, 3 for id 3, 5 for id 4 and 7 for id 5. Any other id does nothing.
     */
    private void handleWelfareClick(NewWelfareItem nwi) {
        User user = AccountUtil.getCurrentUser();
        if (user == null || user.isTempUser()) {
            ToastUtil.show(this, "请点击上方登录按钮，登录后即可开启");
            return;
        }
        switch (nwi.getWelfare()) {
            case 2://关注公众号
                handleBindMobileWelfare(nwi.getStatus(), nwi.getUserCreateDate(), nwi.getNowTime());
                break;
            case 3:
                handleConcernWelfare(nwi.getStatus(), nwi.getUserCreateDate(), nwi.getNowTime());
                break;
            case 4://充值
                handleRechargeWelfare(nwi.getStatus(), nwi.getUserCreateDate(), nwi.getNowTime());
                break;
            case 5://阅读时长
                handleReadingWelfare(nwi.getStatus(), nwi.getUserCreateDate(), nwi.getNowTime());
                break;
            case 1://见面礼
                handleMeetingGiftWelfare(nwi.getStatus(), nwi.getUserCreateDate(), nwi.getNowTime());
                break;
        }

    }

    private void handleMeetingGiftWelfare(int status, String userCreateDate, String nowTime) {
        //见面礼使用 userCreateDate
        int mode = calcWelfareState(userCreateDate, nowTime, 0);
        // Expired or not-yet-open rewards only show a toast; an expired reward that was already
        // claimed gets the claimed toast instead of the expired one.
        if (mode == -1 || mode == 0) {
            if (mode == -1) {
                if (status == STATUS_RECEIVED) {//已领取
                    ToastUtil.show(this, "已领取");
                    return;
                }
            }
            showWelfareStatusToast(mode);
            return;
        }
        // Any status other than received or none claims reward 1 at once, with no separate
        // go-to-task step.
        if (status != STATUS_RECEIVED && status != STATUS_NONE) {
            EventStatUtil.onEventWithLabel("Newbie_Get_Click", "新人见面礼");
            takeWelfare(1);
        }
    }


    private void handleRechargeWelfare(int status, String userCreateDate, String nowTime) {
        // Offset 5 opens the recharge reward from midnight four days after the creation day.
        int mode = calcWelfareState(userCreateDate, nowTime, 5);
        if (mode == -1 || mode == 0) {
            if (mode == -1) {
                if (status == STATUS_RECEIVED) {//已领取
                    ToastUtil.show(this, "已领取");
                    return;
                }
            }
            showWelfareStatusToast(mode);
            return;
        }
        if (status == STATUS_RECEIVED) {//已领取
        } else if (status == STATUS_NONE) {
        } else if (status == STATUS_GO) {//去完成
            EventStatUtil.onEventWithLabel("Newbie_Go_Done", "完成一次充值");
            // Sets needRefresh so the list reloads when the user comes back from the recharge
            // screen.
            startActivity(RechargeActivity.createIntent(this, this.getClass().getName()));
            needRefresh = true;
        } else if (status == STATUS_GET) {//去领取
            EventStatUtil.onEventWithLabel("Newbie_Get_Click", "完成一次充值");
            takeWelfare(4);
        }
    }

    /**
     * Returns -1 when expired, 0 when not yet open and 1 when open; both strings are parsed with
     * the same date-time pattern.
     */
    private int calcWelfareState(String userCreateDate, String nowTime, int day) {
        int result = 0;//初始状态
        // Cuts the creation time to midnight by replacing everything from its first space; the
        // string must contain a space, as without one substring(-1) throws.
        userCreateDate = userCreateDate.replace(userCreateDate.substring(userCreateDate.indexOf(" ")), " 00:00:00");
        long createTimeLong = DateUtil.getMillonsByDateStr(userCreateDate, "yyyy-MM-dd HH:mm:ss");
        long nowTimeLong = DateUtil.getMillonsByDateStr(nowTime, "yyyy-MM-dd HH:mm:ss");
        //计算过期时间
        long maxTimeLong = 24 * 60 * 60 * 1000L * 7;
        // Expiry is seven days after the creation midnight, and the test is strictly greater, so a
        // server time exactly at that instant still counts as not expired.
        maxTimeLong += createTimeLong;
        if (nowTimeLong > maxTimeLong) {//已过期
            result = -1;
        } else {//可领取/未开启
            // Offset is (day - 1) days, except day 0 gives -1 day. Example: account created at
            // 15:30 on day D gives a base of midnight D; with day 3 the reward opens at midnight
            // D+2, with day 1 at midnight D, and with day 0 a day before midnight D.
            long openTimeLong = 24 * 60 * 60 * 1000L * ((day - 1 < 0 ? 0 : day) - 1);
            openTimeLong += createTimeLong;//未开启
            if (nowTimeLong >= openTimeLong) {//可领取
                result = 1;
            }
        }
        return result;
    }

    /**
     * Any mode other than -1 shows the not-yet-open message, so callers pass only -1 or 0.
     */
    private void showWelfareStatusToast(int mode) {
        String msg;
        if (mode == -1) {//过期
            msg = "活动已过期!";
        } else {//未开启
            msg = "活动暂未开启!";
        }
        ToastUtil.show(this, msg);
    }


    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Both events reload the rewards in place; loadWelfares updates views and starts a task,
        // so it is posted through postRunOnUi.
        if (event.getWhat() == SettingService.EVENT_WELFARE_STATUS_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadWelfares(true);
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_WELFARE_PROGRESS_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadWelfares(true);
                }
            });
        }
    }

    private void handleReadingWelfare(int status, String userCreateDate, String nowTime) {
        // Offset 7 opens the reading reward from midnight six days after the creation day, one day
        // before it expires.
        int mode = calcWelfareState(userCreateDate, nowTime, 7);
        if (mode == -1 || mode == 0) {
            if (mode == -1) {
                if (status == STATUS_RECEIVED) {//已领取
                    ToastUtil.show(this, "已领取");
                    return;
                }
            }
            showWelfareStatusToast(mode);
            return;
        }
        if (status == STATUS_RECEIVED) {//已领取
        } else if (status == STATUS_NONE) {
        } else if (status == STATUS_GO) {//去完成
            EventStatUtil.onEventWithLabel("Newbie_Go_Done", "阅读时长大于3小时");
            // Sends the user to tab 0 of the main screen to read; unlike recharge, this path does
            // not set needRefresh.
            startActivity(MainActivity.createIntent(this, 0));
        } else {//去领取
            EventStatUtil.onEventWithLabel("Newbie_Get_Click", "阅读时长大于3小时");
            takeWelfare(5);
        }
    }

    /**
     * Claims one reward by id with a progress dialog shown in onPreExecute and closed in
     * onFinally; a non-null result shows the reward and reloads the list in place.
     */
    private void takeWelfare(int welfareId) {
        TakeWelfareTask task = new TakeWelfareTask(this, welfareId) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在领取...");
            }

            @Override
            protected void onSuccess(TakeWelfareResult takeWelfareResult) throws Exception {
                super.onSuccess(takeWelfareResult);
                if (takeWelfareResult != null) {
                    showTakeResult(takeWelfareResult, getWelfareId());
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };

        task.execute();
    }

    /**
     * Reward type 1 shows the number as a voucher count; any other type shows it as VIP days.
     */
    private void showTakeResult(TakeWelfareResult takeWelfareResult, int welfareId) {
        String msg = "领取成功：代金券 + %d";
        if (takeWelfareResult.getReward() == 1) {
            msg = String.format(msg, takeWelfareResult.getNum());
        } else {
            msg = String.format("领取成功：获得 %d 天VIP", takeWelfareResult.getNum());
        }

        Tips.makeTips(this, 2000).show(msg);
        // Reloads in place so the claimed reward's row shows its new status.
        loadWelfares(true);
    }

    private void handleBindMobileWelfare(int status, String userCreateDate, String nowTime) {
        // Same offset 0 as the meeting gift, so this reward is open from the start until the seven
        // days end.
        int mode = calcWelfareState(userCreateDate, nowTime, 0);
        if (mode == -1 || mode == 0) {
            if (mode == -1) {
                if (status == STATUS_RECEIVED) {//已领取
                    ToastUtil.show(this, "已领取");
                    return;
                }
            }
            showWelfareStatusToast(mode);
            return;
        }
        if (status == STATUS_RECEIVED) {//已领取
        } else if (status == STATUS_NONE) {
        } else if (status == STATUS_GO) {//去完成
            EventStatUtil.onEventWithLabel("Newbie_Go_Done", "关注公众号");
            startActivity(BindMobileActivity.createIntent(this));
        } else {//去领取
        }
    }

    private void handleConcernWelfare(int status, String userCreateDate, String nowTime) {
        // Offset 3 opens this reward from midnight two days after the creation day.
        int result = calcWelfareState(userCreateDate, nowTime, 3);
        if (result == -1 || result == 0) {
            if (result == -1) {
                if (status == STATUS_RECEIVED) {//已领取
                    ToastUtil.show(this, "已领取");
                    return;
                }
            }
            showWelfareStatusToast(result);
            return;
        }
        if (status == STATUS_RECEIVED) {//已领取
        } else if (status == STATUS_NONE) {
        } else if (status == STATUS_GO) {//去完成
            EventStatUtil.onEventWithLabel("Newbie_Go_Done", "关注公众号");
            // Opens the follow flow in a web page with sharing off and waits for its result, so
            // onActivityResult can reload the status.
            Intent intent = BarHasSharedWebActivity.createIntent(this, "关注流程",
                    "https://d.bookapp.example/WebResource/page/spa/concernWechatNew.html?hostsdk=unshareable", false);
            startActivityForResult(intent, REQUEST_CODE_CONCERN);
        } else {//去领取
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONCERN) {
            loadWelfares(true);
        }
    }

    private void initHeader() {
        // Builds the list header holding the login prompt, the rule links and the overdue notice;
        // its listeners are set here because these views belong to the header, not the activity
        // layout.
        View v = LayoutInflater.from(this).inflate(R.layout.header_new_welfare_layout, null);
        loginLayout = v.findViewById(R.id.header_new_welfare_login_layout);
        loginTextView = v.findViewById(R.id.header_new_welfare_login_tv);
        loginTextView.setOnClickListener(this);

        overdueExplainTopView = v.findViewById(R.id.header_new_welfare_overdue_explain_top);
        overdueExplainTopView.setOnClickListener(this);

        overdueLayout = v.findViewById(R.id.header_new_welfare_overdue_layout);
        overdueExplainView = v.findViewById(R.id.header_new_welfare_overdue_explain);
        overdueExplainView.setOnClickListener(this);

        overdueDividerView = v.findViewById(R.id.header_new_welfare_overdue_divider);
        overdueDividerView.setOnClickListener(this);
        //补齐分割线的宽度
        int ruleWidth = (int) overdueExplainView.getPaint().measureText("福利说明");
        // Sizes the divider under the rule link to the measured width of that literal text in the
        // rule view's paint, so the line spans just the text.
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) overdueDividerView.getLayoutParams();
        dividerParams.width = ruleWidth;
        overdueDividerView.setLayoutParams(dividerParams);

        // Adding the header shifts every list position by one, which onScroll and onItemClick
        // subtract.
        listView.addHeaderView(v);
    }

    /**
     * On success logs the login event and reloads in place, which also hides the login prompt
     * through updateHeaderVisibility.
     */
    private void startLogin() {
        LoginTask loginTask = new LoginTask(this) {
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);
                EventStatUtil.onEvent("Newbie_Login_Done");
                loadWelfares(true);
            }
        };
        loginTask.execute();
    }

    /**
     * The login prompt shows for absent or temporary users. The overdue notice shows only when the
     * prompt is hidden and offset 0 gives -1, that is when the server time is more than seven days
     * past the creation midnight.
     */
    private void updateHeaderVisibility(String userCreateDate, String nowTime) {
        User u = AccountUtil.getCurrentUser();
        if (u == null || u.isTempUser()) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }

        int result = calcWelfareState(userCreateDate, nowTime, 0);
        if (result == -1 && loginLayout.getVisibility() == View.GONE) {
            overdueLayout.setVisibility(View.VISIBLE);
        } else {
            overdueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With isRefresh false it appends reward rows and records their positions; with true it only
     * updates those items. The first load leaves its progress dialog open for the card task to
     * close, while a refresh closes it itself.
     */
    private void loadWelfares(final boolean isRefresh) {
        WelfareListTask task = new WelfareListTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("请稍后...");
            }

            @Override
            protected void onSuccess(NewWelfareResult newWelfareResult) throws Exception {
                super.onSuccess(newWelfareResult);
                if (newWelfareResult != null) {
                    List<NewWelfareItem> welfares = newWelfareResult.getWelfares();
                    // An empty or missing list returns before the header update and the notify;
                    // after an empty first load welfarePositions stays empty, so later refreshes
                    // change nothing.
                    if (welfares == null || welfares.size() == 0) return;
                    updateHeaderVisibility(newWelfareResult.getUserCreateDate(), newWelfareResult.getNowTime());
                    for (int i = 0; i < welfares.size(); i++) {
                        NewWelfareItem nwi = welfares.get(i);
                        if (isRefresh) {
                            // Items are updated in place through the positions recorded on the
                            // first load. The fresh items from the server are not added, and
                            // items with no recorded position are skipped.
                            int originPosition = welfarePositions.get(nwi.getWelfare(), -1);
                            if (originPosition < 0) continue;
                            // The stored item object is changed in place, so the adapter shows the
                            // new values after the notify below.
                            NewWelfareItem item = (NewWelfareItem) adapter.getHotModel(originPosition).getData();
                            item.setUserCreateDate(newWelfareResult.getUserCreateDate());
                            item.setStatus(nwi.getStatus());
                            item.setNowTime(newWelfareResult.getNowTime());
                        } else {
                            // Every reward row but the last is followed by a divider, so reward i
                            // sits at i * 2. With three rewards the rows are reward 0, divider,
                            // reward 1, divider, reward 2, putting reward 2 at position 4; this
                            // holds because the adapter is empty on the first load and cards are
                            // appended later.
                            welfarePositions.put(nwi.getWelfare(), i * 2);
                            //设置这两个数据，设置状态需要用到和当前时间判断
                            nwi.setUserCreateDate(newWelfareResult.getUserCreateDate());
                            nwi.setNowTime(newWelfareResult.getNowTime());
                            adapter.addHotModel(new HotModel<NewWelfareItem>(adapter.getWelfareViewType(), nwi));
                            // No divider after the last welfare. The notify below still runs, as
                            // the chained card load may fail before bindCards notifies.
                            if (i == welfares.size() - 1) {
                                break;
                            }
                            adapter.addHotModel(new HotModel(7));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Only the first load chains the card load, leaving the progress dialog for that
                // task to close.
                if (!isRefresh) {
                    loadWelfareCards();
                } else {
                    closeProgressDialog();
                }
            }
        };
        task.execute();
    }

    /**
     * Fetches the recommended cards, passes their tags to bindCards and closes the dialog opened
     * by the first loadWelfares.
     */
    private void loadWelfareCards() {
        WelfareCardTask welfareCardTask = new WelfareCardTask(this) {

            @Override
            protected void onSuccess(NewWelfareCardResult newWelfareCardResult) throws Exception {
                super.onSuccess(newWelfareCardResult);
                if (newWelfareCardResult != null) {
                    List<JXBookTagInfo> tagInfos = newWelfareCardResult.getTags();
                    bindCards(tagInfos);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        welfareCardTask.execute();
    }

    /**
     * Appends one card per tag after the reward rows, each starting with spacer 5 and title 3. The
     * layout value picks the body: 1 and 12 to 17 give one type-4 row per book; 2 gives a type-4
     * first book then type-8 rows; 3 gives a type-6 cover and one grouped row of the rest; 6, 7
     * and 9 give grouped rows of three; any other layout gives a grouped row of spanCount books
     * then type-1 rows.
     */
    private void bindCards(List<JXBookTagInfo> tagInfos) {
        int spanCount = 0;
        String tagId;
        String tagName;
        int layout = 0;
        List<JXBookItem> jxBookItems;
        boolean hasMore = false;
        JXBookTagInfo tagInfo;
        HotModel<Book> itemBook;
        for (int i = 0; i < tagInfos.size(); i++) {
            tagInfo = tagInfos.get(i);
            tagId = "" + tagInfo.getId();
            tagName = tagInfo.getName();
            HotStat tagStat = new HotStat();
            tagStat.setFrom(tagInfo.getTagDataSource());
            tagStat.setTagName(tagName);
            spanCount = BookShelfFragment.getSpanCount();
            layout = tagInfo.getLayout();
            jxBookItems = tagInfo.getBooks();
            //少于三本或多于十五本不显示
            if (jxBookItems == null || jxBookItems.size() == 0 || jxBookItems.size() < 3 || jxBookItems.size() > 15) {
                continue;
            }
            //记录每本书所属卡片的标签名
            for (JXBookItem jxBookItem : jxBookItems) {
                bookTagNames.put(jxBookItem.getId(), tagName);
            }
            // The card title offers more only when the tag's total count is above three.
            if (tagInfo.getTempTotalCount() > 3) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // Layouts 1 and 12 to 17 go to the final else branch; all others are split inside this
            // branch.
            if (layout != 1 && (layout < 12 || layout > 17)) {
                if (layout == 2) {
                    HotModel<Void> space = new HotModel<>(5);
                    adapter.addHotModel(space);//加间距
                    HotModel<HotModelByCardTitle> title = new HotModel<HotModelByCardTitle>(3);
                    title.setData(new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), hasMore));
                    // The title's position is taken just before it is added, so the tempCards key
                    // equals the title's adapter position.
                    putTempCard(adapter.getCount(), tagInfo.getTempCard());
                    adapter.addHotModel(title);//加标题
                    if (jxBookItems.size() > 0) {
                        Book groupCover = jxBookItems.get(0).toBook();
                        itemBook = new HotModel<Book>(4);
                        itemBook.setStat(tagStat);
                        itemBook.setData(groupCover);
                        adapter.addHotModel(itemBook);
                        // Dividers go only between the type-8 rows, not between the first book and
                        // them, and not after the last.
                        for (int j = 1; j < jxBookItems.size(); j++) {
                            Book book = jxBookItems.get(j).toBook();
                            HotModel<Book> v = new HotModel<Book>(8);
                            v.setStat(tagStat);
                            v.setData(book);
                            adapter.addHotModel(v);
                            if (j != jxBookItems.size() - 1) {
                                adapter.addHotModel(new HotModel(7));
                            }
                        }
                    }
                } else if (layout == 3) {
                    HotModel<Void> space = new HotModel<>(5);
                    adapter.addHotModel(space);//加间距
                    HotModel<HotModelByCardTitle> title = new HotModel<HotModelByCardTitle>(3);
                    title.setData(new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), hasMore));
                    putTempCard(adapter.getCount(), tagInfo.getTempCard());
                    adapter.addHotModel(title);//加标题
                    if (jxBookItems.size() > 0) {
                        Book groupCover = jxBookItems.get(0).toBook();
                        itemBook = new HotModel<Book>(6);
                        itemBook.setStat(tagStat);
                        itemBook.setData(groupCover);
                        adapter.addHotModel(itemBook);
                        List<Book> others = new ArrayList<>();
                        for (int j = 1; j < jxBookItems.size(); j++) {
                            others.add(jxBookItems.get(j).toBook());
                        }
                        // The rest go into one grouped row; setCcb makes its book taps come back
                        // through callback.
                        HotModel<List<Book>> group = new HotModel<>(0);
                        group.setCcb(this);
                        group.setStat(tagStat);
                        group.setData(others);
                        adapter.addHotModel(group);
                    }
                } else if (layout != 6 && layout != 7 && layout != 9) {
                    // The first spanCount books form the grouped row and the rest become single
                    // rows. With spanCount 4 and six books: a group of four, a divider, then two
                    // type-1 rows with one divider between them. A divider follows the group even
                    // when no books remain.
                    List<Book> group1 = new ArrayList<>();
                    List<Book> group2 = new ArrayList<>();
                    for (JXBookItem jxBookItem : jxBookItems) {
                        if (group1.size() < spanCount) {
                            group1.add(jxBookItem.toBook());
                        } else {
                            group2.add(jxBookItem.toBook());
                        }
                    }
                    //===>Header
                    HotModel<Void> space = new HotModel<>(5);
                    adapter.addHotModel(space);//加间距
                    HotModel<HotModelByCardTitle> title = new HotModel<HotModelByCardTitle>(3);
                    title.setData(new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), hasMore));
                    putTempCard(adapter.getCount(), tagInfo.getTempCard());
                    adapter.addHotModel(title);//加标题
                    HotModel<List<Book>> groupModel = new HotModel<>(0);
                    groupModel.setCcb(this);
                    groupModel.setData(group1);
                    groupModel.setStat(tagStat);
                    adapter.addHotModel(groupModel);//加文章分组
                    adapter.addHotModel(new HotModel(7));
                    //===>Cells
                    for (int j = 0; j < group2.size(); j++) {
                        Book book = group2.get(j);
                        itemBook = new HotModel<Book>(1);
                        itemBook.setStat(tagStat);
                        itemBook.setData(book);
                        adapter.addHotModel(itemBook);//加文章逐一显示
                        if (j != group2.size() - 1) {
                            adapter.addHotModel(new HotModel(7));
                        }
                    }
                } else {
                    HotModel<Void> space = new HotModel<>(5);
                    adapter.addHotModel(space);//加间距
                    HotModel<HotModelByCardTitle> title = new HotModel<HotModelByCardTitle>(3);
                    title.setData(new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), hasMore));
                    putTempCard(adapter.getCount(), tagInfo.getTempCard());
                    adapter.addHotModel(title);//加标题
                    if (jxBookItems.size() > 0) {
                        //每三本一组，不足三本的剩余部分不显示
                        List<List<Book>> groups = new ArrayList<>();
                        List<Book> group = null;
                        // With eight books this builds two groups of three and drops the last two
                        // books.
                        for (int j = 0; j < jxBookItems.size(); j++) {
                            if (group == null) {
                                group = new ArrayList<>();
                            }
                            group.add(jxBookItems.get(j).toBook());
                            if (group.size() >= 3) {
                                groups.add(group);
                                group = null;
                            }
                        }
                        int index = 0;
                        for (List<Book> books : groups) {
                            // The first group of a card uses type 0 and every later group type 14.
                            HotModel<List<Book>> groupModel = new HotModel<>(index == 0 ? 0 : 14);
                            groupModel.setCcb(this);
                            groupModel.setStat(tagStat);
                            groupModel.setData(books);
                            adapter.addHotModel(groupModel);
                            index++;
                        }
                    }
                }
            } else {
                HotModel<Void> space = new HotModel<>(5);
                adapter.addHotModel(space);//加间距
                HotModel<HotModelByCardTitle> title = new HotModel<HotModelByCardTitle>(3);
                title.setData(new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), hasMore));
                putTempCard(adapter.getCount(), tagInfo.getTempCard());
                adapter.addHotModel(title);//加标题
                if (jxBookItems.size() > 0) {
                    for (int j = 0; j < jxBookItems.size(); j++) {
                        Book book = jxBookItems.get(j).toBook();
                        itemBook = new HotModel<Book>(4);
                        itemBook.setStat(tagStat);
                        itemBook.setData(book);
                        adapter.addHotModel(itemBook);
                        if (j != jxBookItems.size() - 1) {
                            adapter.addHotModel(new HotModel(7));
                        }
                    }
                }
            }
        }
        // One notify after every card is appended.
        adapter.notifyDataSetChanged();
    }

    private void putTempCard(int position, TempCard tempCardDetail) {
        // The SparseArray may hold a null TempCard for a title; reportVisibleCards skips null
        // entries.
        if (tempCards == null) {
            tempCards = new SparseArray<>();
        }
        tempCards.put(position, tempCardDetail);
    }

    /**
     * Titles already reported on this screen; only the keys are used.
     */
    private Map<String, String> reportedCardTitles = new HashMap<>();

    /**
     * Reports each visible card title once. A call with the same range as the last returns at
     * once, and positions in the last range are skipped: after 0..5, a range of 2..8 checks only
     * 6, 7 and 8. Titles in reportedCardTitles are skipped too, so two cards with the same title
     * give one report. Until cards are bound the method returns before saving the range.
     */
    private void reportVisibleCards(int first, int last) {
        if (tempCards == null || tempCards.size() == 0) return;
        if (firstCardPosition == first && lastCardPosition == last) return;
        for (int i = first; i <= last; i++) {
            if (i >= firstCardPosition && i <= lastCardPosition) {
                continue;
            }
            TempCard tempCardDetail = tempCards.get(i);
            if (tempCardDetail == null) {
                continue;
            }
            if (reportedCardTitles.containsKey(tempCardDetail.getTitle())) {
                continue;
            }
            EventStatUtil.onEventWithLabel("Newbie_CardPV", tempCardDetail.getTitle());
            LogUtil.e(tag, "statics add card " + tempCardDetail.getTitle());
            reportedCardTitles.put(tempCardDetail.getTitle(), "");
        }
        firstCardPosition = first;
        lastCardPosition = last;
    }


    /**
     * Every card title gets this same color.
     */
    private int getCardTitleColor() {
        return 0xff529bff;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Releases the adapter when the screen is destroyed.
            adapter.release();
        }
    }

    @Override
    public void callback(Book book, int position, int groupPosition, HotStat stat) {
        String tagName = bookTagNames.get(book.getBookID());
        EventStatUtil.onEventWithLabel("Newbie_Card", tagName + "<<" + book.getBookTitle() + ">>");
        startActivity(BookDetailsActivity.createIntent(this, book, this.getClass().getName()));
    }


    /**
     * Builds a stat record for the newcomer task page with the parent page name, the action name
     * and the given target.
     */
    private StatRecord buildStatRecord(StatActionType actionType, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.xin_shou_ren_wu.name());
        record.setParentPage(this.getParentPageName());
        record.setAction(actionType.name());
        record.setTarget(target);
        return record;
    }

}
