/*
 * Feeds a ListView from a plain list of HotModel rows, each drawn by the view type its model
 * carries rather than by its position. Callers add rows with addHotModel, which does not notify,
 * so the list only redraws after notifyDataSetChanged; release empties the list and notifies. Most
 * types share one inflated text row, spacers and dividers are bare Views, and rows of books are
 * built fresh each call with one click listener per book that reports to the model's
 * ClickCallBack.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotModelByCardTitle;
import com.pelverix.model.NewWelfareItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of welfares and book cards, each drawn by its HotModel's view type: 0 and 14 a row of
 * books, 1, 4, 6 and 8 a book, 3 a card title, 5 a spacer, 7 a divider, and the welfare type.
 */
public class HotModelAdapter extends BaseAdapter {
    /** Types 0 to 16 belong to book rows, so welfare rows take the next one. */
    private static final int WELFARE_VIEW_TYPE = 17;
    /**
     * Pattern of both the server time and the rebuilt creation-day string that getWelfareState
     * parses.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Seven days in milliseconds: 24 * 60 * 60 * 1000 is 86,400,000 per day, times 7 is
     * 604,800,000.
     */
    private static final long WELFARE_WINDOW = 24 * 60 * 60 * 1000L * 7;

    private final Context context;
    /**
     * Rows in display order; an adapter position is an index into this list.
     */
    private final List<HotModel> models = new ArrayList<>();

    public HotModelAdapter(Context context) {
        this.context = context;
    }

    public void addHotModel(HotModel model) {
        models.add(model);
    }

    public HotModel getHotModel(int position) {
        return models.get(position);
    }

    public int getWelfareViewType() {
        return WELFARE_VIEW_TYPE;
    }

    public void release() {
        models.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Android needs every type below this count; types run 0 to 17, so the count is 18.
        return WELFARE_VIEW_TYPE + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The list hands back recycled views by this type, so each type must always build the same
        // kind of view.
        return models.get(position).getItemViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotModel model = models.get(position);
        int type = model.getItemViewType();
        // Book rows ignore convertView and are rebuilt on every call, because their cell count
        // follows each row's own book list.
        if (type == 0 || type == 14) {
            return getGroupView(model, position);
        }
        if (type == 5 || type == 7) {
            // A recycled view here is always a bare View from an earlier call, because recycling
            // matches view types.
            View line = convertView != null ? convertView : new View(context);
            // Type 5 is a 12dp spacer and type 7 a 1dp divider; at density 2.0 they come out 24
            // and 2 pixels high.
            line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(type == 5 ? 12 : 1)));
            line.setBackgroundColor(type == 5 ? 0xfff2f2f2 : 0xffdddddd);
            return line;
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_hot_row, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.hot_row_text);
        TextView extraView = (TextView) row.findViewById(R.id.hot_row_extra);
        // Reset first, because a recycled row may have had its extra text hidden by an earlier
        // title or book row.
        extraView.setVisibility(View.VISIBLE);
        if (type == WELFARE_VIEW_TYPE) {
            // Welfare rows must carry a NewWelfareItem, title rows a HotModelByCardTitle and
            // single-book rows a Book; other data fails the cast.
            NewWelfareItem item = (NewWelfareItem) model.getData();
            textView.setText(item.getName());
            extraView.setText(getWelfareState(item));
        } else if (type == 3) {
            HotModelByCardTitle title = (HotModelByCardTitle) model.getData();
            textView.setText(title.getTitle());
            // getColor is used as a packed ARGB colour int.
            textView.setTextColor(title.getColor());
            extraView.setText(R.string.more);
            // The more link shows only when the card has more books than it lists.
            extraView.setVisibility(title.hasMore() ? View.VISIBLE : View.GONE);
        } else {
            textView.setText(((Book) model.getData()).getBookTitle());
            extraView.setVisibility(View.GONE);
        }
        return row;
    }

    /** A received welfare stays received; any other is expired once the 7-day window is over. */
    private String getWelfareState(NewWelfareItem item) {
        // Status 2 is checked before the window, so a received welfare never shows expired.
        if (item.getStatus() == 2) {
            return "已领取";
        }
        // The creation time is cut to its day and set to midnight, so a user created at 15:30 gets
        // a window from 00:00 that day to 00:00 seven days later.
        String createDay = item.getUserCreateDate().split(" ")[0] + " 00:00:00";
        // nowTime must use the same pattern, and the window is over only when now is strictly
        // later than midnight plus 604,800,000 ms.
        if (DateUtil.getMillonsByDateStr(item.getNowTime(), DATE_PATTERN)
                > DateUtil.getMillonsByDateStr(createDay, DATE_PATTERN) + WELFARE_WINDOW) {
            return "已过期";
        }
        // Inside the window, status 0 asks the user to finish the task, 1 to claim it, and any
        // other value is shown as not claimable.
        return item.getStatus() == 0 ? "去完成" : item.getStatus() == 1 ? "去领取" : "不可领取";
    }

    /** Books side by side; a tap goes to the row's ClickCallBack with the book's place in the row. */
    private View getGroupView(final HotModel model, final int position) {
        // A LinearLayout is horizontal by default, so the cells sit side by side.
        LinearLayout row = new LinearLayout(context);
        List<Book> books = (List<Book>) model.getData();
        for (int i = 0; i < books.size(); i++) {
            final Book book = books.get(i);
            final int groupPosition = i;
            TextView cell = new TextView(context);
            // Width 0 with weight 1 splits the row equally, so with three books each takes a
            // third.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(dp(4), dp(12), dp(4), dp(12));
            cell.setText(book.getBookTitle());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the row's place in the adapter and groupPosition the book's
                    // place in the row, so the second book of row 20 reports 20 and 1. The model
                    // must have a ClickCallBack set before a tap.
                    model.getCcb().callback(book, position, groupPosition, model.getStat());
                }
            });
            row.addView(cell);
        }
        return row;
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density and truncates, so 12dp at density 1.5 gives 18
        // pixels.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
