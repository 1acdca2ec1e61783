/*
 * Supplies the rows of a collection widget: the factory reads a list of strings from the intent's
 * "data" extra and renders each one as a plain-text row whose click fill-in intent carries the row
 * position. The list is read once in the constructor and onDataSetChanged reloads nothing, so new
 * data needs a new factory built from a new intent.
 */
package com.welnetro.wiki.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.welnetro.baike3g.R;
import com.welnetro.base.util.Logger;
import com.welnetro.wiki.util.CommonUtils;

import java.util.ArrayList;

public class WidgetService extends RemoteViewsService {
    private final String logTag = getClass().getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Logger.logInfo(getClass().getSimpleName()," RemoteViewsFactory ");
        return new ItemRemoteViewsFactory(this, intent);
    }

    private class ItemRemoteViewsFactory implements RemoteViewsFactory {
        private ArrayList<String> texts;
        private int appWidgetId;
        private Context context;

        public ItemRemoteViewsFactory(Context context, Intent intent) {
            Logger.logInfo(getClass().getSimpleName()," MyRemoteViewsFactory ");
            this.context = context;
            texts = intent.getStringArrayListExtra("data");
            if (texts != null)
                Log.i(logTag, "arrText length:" + texts.size());

            int flag = intent.getIntExtra("flag", 0);
            if (flag == 0)
            {
                // The widget id is the number in the data URI's scheme-specific part minus an
                // offset from another class, and flag selects which offset applies; any other flag
                // leaves appWidgetId at 0, and a non-numeric part throws.
                appWidgetId = Integer.valueOf(intent.getData().getSchemeSpecificPart()) - WidgetReceiver.uniqueSalt;
            } else if (flag == 1) {
                appWidgetId = Integer.valueOf(intent.getData().getSchemeSpecificPart()) - DateChangeReceiver.randomSuffix;
            }
            Log.i(logTag, "GridRemoteViewsFactory mAppWidgetId:" + appWidgetId);

        }

        @Override
        public int getCount() {
            // Missing data counts as an empty list, so getViewAt is never called.
            if (texts == null)
            {
                return 0;
            }
            return texts.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Log.d(logTag, "GridRemoteViewsFactory getViewAt:" + position);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_item);
            // Only the position goes into the fill-in intent; the widget's pending-intent template
            // supplies the rest when a row is tapped.
            remoteViews.setTextViewText(R.id.tv_entry, CommonUtils.stripHtml(texts.get(position)));
            Intent intent = new Intent();
            intent.putExtra("com.welnetro.wiki.COLLECTION_VIEW_EXTRA", position);
            remoteViews.setOnClickFillInIntent(R.id.item_layout, intent);
            return remoteViews;
        }

        @Override
        public void onCreate() {
            Log.i(logTag, "onCreate");
        }

        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onDestroy() {

        }
    }

}
