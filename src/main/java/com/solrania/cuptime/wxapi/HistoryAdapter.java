/*
 * Supplies the history list's rows from a list of maps, binding a date, an average, a score and a
 * rating level into each row. Rows are recycled through a ViewHolder stored in the row's tag, so
 * the findViewById lookups run only once per inflated row.
 */
package com.solrania.cuptime.wxapi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solrania.cuptime.R;

import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter {
    final WXEntryActivity activity;
    private LayoutInflater inflater;
    private List records;

    public HistoryAdapter(final WXEntryActivity activity, final Context context, final List records) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    public int getCount() {
        return this.records.size();
    }

    public Object getItem(final int n) {
        return null;
    }

    public long getItemId(final int n) {
        return 0L;
    }

    public View getView(final int n, View inflate, final ViewGroup viewGroup) {
        ViewHolder vviewHolder;
        // A null convertView means a fresh row, which is inflated and has its child views cached
        // in a new holder; otherwise the holder comes back from the tag.
        if (inflate == null) {
            vviewHolder = new ViewHolder(this);
            inflate = this.inflater.inflate(R.layout.list_item_habithistory, null);
            vviewHolder.dateText = (TextView)inflate.findViewById(R.id.ItemTalent);
            vviewHolder.averlyText = (TextView)inflate.findViewById(R.id.ItemAverly);
            vviewHolder.scoreText = (TextView)inflate.findViewById(R.id.ItemScore);
            vviewHolder.levelBar = (RatingBar)inflate.findViewById(R.id.Itemlevel);
            inflate.setTag((Object)vviewHolder);
        }
        else {
            vviewHolder = (ViewHolder)inflate.getTag();
        }
        // Each record is a map with the keys "date", "averly", "score" and "level". A missing text
        // key prints as "null" through string concatenation, and "averly" gets a " ml" suffix.
        final Map<String, Object> map = (Map)this.records.get(n);
        vviewHolder.dateText.setText((CharSequence)(map.get("date") + ""));
        vviewHolder.averlyText.setText((CharSequence)(map.get("averly") + " ml"));
        vviewHolder.scoreText.setText((CharSequence)(map.get("score") + ""));
        // The level value is cast to Float and unboxed, so it must be a non-null Float.
        vviewHolder.levelBar.setRating((Float)map.get("level"));
        return inflate;
    }
}
