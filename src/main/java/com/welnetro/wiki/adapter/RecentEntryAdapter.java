/*
 * Shows the Entry rows of the caller's list, each with its doc and formatted time inside a
 * SwipeLayout. Tapping the surface starts EntryDetailActivity with the doc. The delete button
 * removes the row's record from the browse table when flag is 1 and from the collection table
 * otherwise, then drops the row from the list. The swipe item manager inherited from
 * RecyclerSwipeAdapter tracks which rows are open, so each bind registers its row with it.
 */
package com.welnetro.wiki.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.welnetro.baike3g.R;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.bean.Entry;
import com.welnetro.wiki.db.bean.Browse;
import com.welnetro.wiki.db.bean.Collection;
import com.welnetro.wiki.util.CommonUtils;

import java.util.List;

/**
 * Rows of the local favourites (flag 0) or browse history (flag 1). Tapping a row opens the entry;
 * swiping it reveals a delete button that removes the row from the list and from the database.
 */
public class RecentEntryAdapter extends RecyclerSwipeAdapter<RecentEntryAdapter.ViewHolder> {
    private final Context context;
    private final List<Entry> entries;
    /**
     * Only the value 1 picks the browse history table for deletes; any other value picks the
     * favourites table.
     */
    private final int flag;

    /**
     * The list is kept as given, so a delete also removes the entry from the caller's list.
     */
    public RecentEntryAdapter(Context context, RecyclerView recyclerView, List<Entry> entries, int flag) {
        this.context = context;
        this.entries = entries;
        this.flag = flag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent_entry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Entry entry = entries.get(position);
        holder.docText.setText(entry.doc);
        holder.timeText.setText(entry.time == null ? "" : CommonUtils.formatTime(entry.time));
        holder.surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EntryDetailActivity.class);
                intent.putExtra("entry", entry.doc);
                context.startActivity(intent);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row is bound, because
                // earlier deletes shift rows without rebinding this one. NO_POSITION means the row
                // is already leaving the list.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                Entry removed = entries.get(pos);
                if (flag == 1) {
                    Browse browse = new Browse();
                    // Only the id is set because Room's delete matches rows by primary key, so a
                    // bare object carrying the id removes the stored row.
                    browse.setId(removed.id);
                    AppInitProvider.database.browseDao().delete(browse);
                } else {
                    Collection collection = new Collection();
                    collection.setId(removed.id);
                    AppInitProvider.database.collectionDao().delete(collection);
                }
                // The row's layout is dropped from the open set and every row is closed, so an
                // open swipe state doesn't carry over to the row that slides into its place.
                mItemManger.removeShownLayouts(holder.swipeLayout);
                entries.remove(pos);
                notifyItemRemoved(pos);
                mItemManger.closeAllItems();
            }
        });
        // Registers the row with the swipe manager, which finds the row's SwipeLayout through
        // getSwipeLayoutResourceId.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_recent_entry;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SwipeLayout swipeLayout;
        final View surface;
        final TextView docText;
        final TextView timeText;
        final View deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_recent_entry);
            surface = itemView.findViewById(R.id.ll_recent_entry);
            docText = (TextView) itemView.findViewById(R.id.tv_recent_entry_doc);
            timeText = (TextView) itemView.findViewById(R.id.tv_recent_entry_time);
            deleteButton = itemView.findViewById(R.id.tv_recent_entry_delete);
        }
    }
}
