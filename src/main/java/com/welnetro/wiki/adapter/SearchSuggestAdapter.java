/*
 * Supplies search-box suggestions through Android's Filter. performFiltering runs on the filter's
 * worker thread and calls fetch, which sends a Volley request for the trimmed text and blocks
 * until the answer comes. publishResults then replaces the list on the main thread and notifies
 * the view. Each suggestion is an Entry with only doc set, and that doc is both the row's text and
 * the string a chosen result is converted to.
 */
package com.welnetro.wiki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.wiki.bean.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for a search box: while the user types, entry titles that match the text are asked
 * from the suggestion service ({"status":1,"value":["title",…]}) and listed under the box.
 */
public class SearchSuggestAdapter extends BaseAdapter implements Filterable {
    /**
     * The URL asks for at most ten suggestions, and fetch appends the URL-encoded keyword after
     * the final parameter.
     */
    private static final String SUGGEST_URL = "http://api.wiki.example/searchSuggest.do?count=10&keyword=";
    private final LayoutInflater inflater;
    /**
     * publishResults replaces this list rather than changing it, so getView and getCount always
     * read the latest filter result.
     */
    private List<Entry> entries = new ArrayList<>();

    public SearchSuggestAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The suggestion at a position, or null when the position is outside the list.
     */
    public Entry getEntry(int position) {
        if (position < 0 || position >= entries.size()) {
            return null;
        }
        return entries.get(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_search_suggest, parent, false));
        // The inflated layout's root is cast to TextView, so the row layout must be a single
        // TextView.
        view.setText(entries.get(position).doc);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Entry> found = new ArrayList<>();
                // Null, empty or whitespace-only text gives an empty result without sending any
                // request.
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    found = fetch(constraint.toString().trim());
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                entries = results.values != null ? (List<Entry>) results.values : new ArrayList<Entry>();
                // With no results the data set is marked invalid; otherwise the rows are redrawn.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Any value that is not an Entry converts to an empty string.
                return resultValue instanceof Entry ? ((Entry) resultValue).doc : "";
            }
        };
    }

    /**
     * Runs on the filter's worker thread, so the request is waited for there.
     */
    private List<Entry> fetch(String keyword) {
        List<Entry> found = new ArrayList<>();
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            // The future serves as both the success and the error listener, so a request error is
            // thrown from future.get.
            StringRequest request = new StringRequest(SUGGEST_URL + URLEncoder.encode(keyword, "UTF-8"), future, future);
            future.setRequest(request);
            VolleyUtils.getRequestQueue().add(request);
            // Waits at most ten seconds. A timeout, network error or malformed JSON lands in the
            // catch, and the method returns the still empty list.
            JSONObject response = new JSONObject(future.get(10, TimeUnit.SECONDS));
            // A status other than 1 returns no suggestions, and that includes a missing status,
            // which optInt reads as 0.
            if (response.optInt("status") != 1) {
                return found;
            }
            JSONArray titles = response.optJSONArray("value");
            if (titles == null) {
                return found;
            }
            for (int i = 0; i < titles.length(); i++) {
                Entry entry = new Entry();
                entry.doc = titles.optString(i);
                found.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }
}
