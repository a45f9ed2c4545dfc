/*
 * Supplies dropdown suggestion rows for a filterable text input. The filter offers a fresh copy of
 * the whole items array whenever the input is non-empty, and publishing replaces the shown
 * suggestions and refreshes the list. Rows are inflated once and then reused through a holder kept
 * in the view tag, with an optional icon and optional single-line truncation.
 */
package com.calvazo.id.app.calvazo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends BaseAdapter implements Filterable {

    /**
     * Starts empty, so getCount is 0 until the first filtering with non-empty input has been
     * published.
     */
    private ArrayList<String> suggestions;
    /**
     * Kept by reference; each non-empty filtering copies every entry from it.
     */
    private String[] items;
    private Drawable icon;
    private LayoutInflater inflater;
    private boolean singleLine;

    public SuggestAdapter(Context context, String[] items, Drawable drawable, boolean singleLine) {
        inflater = LayoutInflater.from(context);
        suggestions = new ArrayList<>();
        this.items = items;
        this.icon = drawable;
        this.singleLine = singleLine;
    }


    private class SuggestViewHolder {
        TextView titleView;
        ImageView iconView;

        public SuggestViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.suggestion_text);

            // The icon is set once when the holder is created; with no icon iconView stays null
            // and the layout's own image is left untouched.
            if (icon != null) {
                iconView = (ImageView) itemView.findViewById(R.id.suggestion_icon);
                iconView.setImageDrawable(icon);
            }
        }
    }


    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // For null or empty input, values stays null and count 0, so publishResults keeps
                // the previous suggestions.
                if (!TextUtils.isEmpty(charSequence)) {
                    // every suggestion is offered as soon as there is any input
                    List<String> new_items = new ArrayList<String>();
                    for (String item : items) {
                        new_items.add(item);
                    }

                    filterResults.values = new_items;

                    filterResults.count = new_items.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // This cast holds because performFiltering always stores an ArrayList in
                    // values.
                    suggestions=(ArrayList<String>)results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return suggestions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SuggestViewHolder holder;
        // A new row is inflated only when there is no view to reuse; otherwise its holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.suggest_item, viewGroup, false);
            holder = new SuggestViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SuggestViewHolder)convertView.getTag();
        }

        String item = (String)getItem(i);
        holder.titleView.setText(item);

        // Single-line truncation at the end is applied on every bind when the adapter was built
        // with singleLine true.
        if(singleLine){
            holder.titleView.setSingleLine();
            holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        }

        return convertView;
    }
}
