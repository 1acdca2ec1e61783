/*
 * Drives a home-screen widget that shows a month and day, a list of up to four events for that
 * date, a major-event image and title, and arrow buttons to step the date. onUpdate and
 * refreshWidgets rebuild every instance, store today's month and day in preferences and call
 * loadTodayData. onReceive handles each button broadcast: it reads the stored date, changes it,
 * writes it back and calls loadTodayData again. loadTodayData queues a Volley request whose
 * listeners fill the lists, cache them as JSON in preferences and push partial updates. List and
 * image clicks read those caches to open EntryDetailActivity, so they depend on an earlier
 * successful load.
 */
package com.welnetro.wiki.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.bean.TodayData;
import com.welnetro.wiki.bean.TodayItemData;
import com.welnetro.wiki.net.ApiJsonRequest;
import com.welnetro.wiki.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONObject;

public class WidgetReceiver extends AppWidgetProvider {
	/**
	 * Lines shown in the widget list, each "year title"; handleTodayResponse fills it, and it is
	 * sent as the "data" extra to WidgetService.
	 */
	private ArrayList<String> displayTexts = new ArrayList<String>();
	/**
	 * Items in the same order as displayTexts, so a list position indexes both; refilled from the
	 * response or from the "WIDGET_LIST_CACHE" preference.
	 */
	private List<TodayItemData> todayItems = new ArrayList<>();
	private final String tag = getClass().getSimpleName();
	// 随机数，使每次 setRemoteAdapter 的 Intent data 不同
	public static int uniqueSalt = 0;
	// 获取json对象
	private Gson gson = new Gson();
	/**
	 * Month (1 to 12) and day of month shown by the widget; onReceive reloads them from the
	 * "month" and "day" preferences because the stored values are what persist between broadcasts.
	 */
	private int day, month;
	private RequestQueue requestQueue;
	public WidgetReceiver(){
		// Every instance, including the one refreshWidgets creates, shares the request queue held
		// by VolleyUtils.
		requestQueue=VolleyUtils.getRequestQueue();
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// After the base class work, every id passed in is rebuilt and a data load for today is
		// started.
		updateAppWidgets(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Gives each instance a fresh full layout with all click bindings, today's date, an
	 * empty-or-current list adapter and the two images, then starts one data load for all
	 * instances. The date fields are set inside the loop, so the MMdd string after it uses today's
	 * date.
	 */
	private void updateAppWidgets(Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		Log.i(getClass().getSimpleName(), "appWidgetIds  > length:" + appWidgetIds.length);
		// 启动更新服务
		context.startService(new Intent(context, UpdateService.class));

		// 遍历每个appWidgetId
		for (int appWidgetId : appWidgetIds) {
			// 获取widget对应的远程视图views，用来设置widget视图中组件的属性
			final RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.my_widget);
			// 设置 logo 点击事件
			Intent intent = new Intent(context, MainActivity.class);
			// The flag travels to MainActivity with the logo click; using appWidgetId as request
			// code keeps one PendingIntent per instance, so FLAG_UPDATE_CURRENT does not merge
			// them.
			intent.putExtra("UPDATE_WIDGET_FLAG", true);
			PendingIntent pi = PendingIntent.getActivity(context, appWidgetId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 指定视图中的id为iv_logo的组件上发生点击事件时，由PendingIntent，pi来启动activity
			views.setOnClickPendingIntent(R.id.iv_logo, pi);
			//绑定点击事件
			bindClickIntents(context, views,appWidgetId);
			
			Calendar cal = Calendar.getInstance();
			// 获取月份
			month = cal.get(Calendar.MONTH) + 1;
			// 设置文本
			views.setTextViewText(R.id.tv_month, String.valueOf(month) + "月");
			// Storing the date makes later arrow clicks start from today rather than from a
			// previously browsed date.
			PreferenceUtils.putInt(context, "month", month);
			//获取天
			day = cal.get(Calendar.DATE);
			views.setTextViewText(R.id.tv_day, String.valueOf(day) + "日");
			PreferenceUtils.putInt(context, "day", day);

			// 绑定列表的数据源
			Intent widgetService=new Intent(context, WidgetService.class);
			// The list passed here holds whatever this object has loaded so far; the response
			// listener later sends a filled list with a new adapter intent.
			widgetService.putExtra("data", displayTexts);
			widgetService.putExtra("appWidgetId",appWidgetId);
			// Gives a value from 1 to 1000; adding it to the widget id makes the Uri differ
			// between calls, so the adapter intent is treated as new. Example: id 7 and salt 300
			// give data "content:307".
			uniqueSalt=(int) (Math.random()*1000)+1;
			widgetService.setData(Uri.fromParts("content",String.valueOf(uniqueSalt+appWidgetId), null));
			views.setRemoteAdapter(
					R.id.lv, widgetService);

			// 加载圆角 logo
			Glide.with(context)
					.load(Integer.valueOf(R.drawable.icon_launcher))
					.bitmapTransform(new Transformation[]{
							new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), CommonUtils.dpToPx(context, 15.0F), 0)
					})
					.into(new SimpleTarget<GlideDrawable>() {
						@Override
						public void onResourceReady(GlideDrawable resource,
								GlideAnimation<? super GlideDrawable> animation) {
							// The cast assumes Glide decoded the resource as a bitmap drawable;
							// its bitmap becomes the logo.
							GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource.getCurrent();
							views.setImageViewBitmap(R.id.iv_logo, drawable.getBitmap());
							// This callback runs after loading finishes and pushes this pass's
							// views to every id in the array, not only the current one.
							appWidgetManager.updateAppWidget(appWidgetIds, views);
						}
					});
			
			// 加载默认图片
			Glide.with(context)
			.load(Integer.valueOf(com.welnetro.lore.R.drawable.default_news_cat_pic))
			.into(new SimpleTarget<GlideDrawable>() {

				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource.getCurrent();
					// Shows the default image until a response supplies the major-event image.
					views.setImageViewBitmap(R.id.widget_imageview, drawable.getBitmap()); // 设置bitmap
					appWidgetManager.updateAppWidget(appWidgetIds, views);
				}
			
			});
			// Intent广播设置点击启动一个Intent
			Intent  itent=new Intent();
			// List rows share this template; each row's fill-in intent adds the position extra
			// read in onReceive. Request code 0 means every instance shares one template
			// PendingIntent.
			itent.setAction("com.welnetro.wiki.COLLECTION_VIEW_ACTION");
			PendingIntent itentroot = PendingIntent.getBroadcast(context, 0, itent, 0);
			views.setPendingIntentTemplate(R.id.lv, itentroot);
			// Full update: replaces this instance's whole layout with the views built above.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// Builds the MMdd key the request expects. Example: month 3, day 7 gives "0307"; month 11,
		// day 25 gives "1125".
		String dateFormat=(month < 10 ? "0" + month: String.valueOf(month))+(day < 10 ? "0" + day
				: String.valueOf(day));
		loadTodayData(context, dateFormat);
	}
	/**
	 * Lets other code redraw every placed instance without a system broadcast; it uses a new
	 * receiver object, so that object's list fields start empty.
	 */
	public static void refreshWidgets(Context context){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    ComponentName componentName = new ComponentName(context, WidgetReceiver.class);
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
	    //更新Widget所需的代码寫在新方法裡
	    new WidgetReceiver().updateAppWidgets(context,appWidgetManager,appWidgetIds);
	}
	/**
	 * Points the seven controls at broadcasts back to this class, each with its own action string.
	 * They share the request code, but the differing actions keep the PendingIntents distinct.
	 * Every partial update below calls this again with the views it sends.
	 */
	private void bindClickIntents(Context context, RemoteViews views,
			int appWidgetId) {
		views.setOnClickPendingIntent(R.id.iv_month_top, PendingIntent
				.getBroadcast(context, appWidgetId, new Intent(context,
						WidgetReceiver.class)
						.setAction("com.welnetro.wiki.MONTH_TOP_CLICK"),
						PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.iv_month_down, PendingIntent
				.getBroadcast(context, appWidgetId, new Intent(context,
						WidgetReceiver.class)
						.setAction("com.welnetro.wiki.MONTH_DOWN_CLICK"),
						PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.iv_day_top, PendingIntent
				.getBroadcast(context, appWidgetId, new Intent(context,
						WidgetReceiver.class)
						.setAction("com.welnetro.wiki.DAY_TOP_CLICK"),
						PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.iv_day_down, PendingIntent
				.getBroadcast(context, appWidgetId, new Intent(context,
						WidgetReceiver.class)
						.setAction("com.welnetro.wiki.DAY_DOWN_CLICK"),
						PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.widget_imageview, PendingIntent
				.getBroadcast(context, appWidgetId, new Intent(context,
						WidgetReceiver.class)
						.setAction("com.welnetro.wiki.IMAGEVIEW_CLICK"),
						PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.tv_reload, PendingIntent.getBroadcast(
				context, appWidgetId, new Intent(context,WidgetReceiver.class).setAction("com.welnetro.wiki.RELOAD_DATA_CLICK"), PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.tv_more, PendingIntent.getBroadcast(
				context, appWidgetId, new Intent(context,WidgetReceiver.class).setAction("com.welnetro.wiki.SEE_MORE_CLICK"), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) { // 删除
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) { // 当窗口小部件的第一个实例被创建的时候被调用
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) { // 广播，重写接受广播
		// The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and the
		// other callbacks; the custom actions below fall through to this code.
		super.onReceive(context, intent);
		String action = intent.getAction();
		Log.i(getClass().getSimpleName(), "action:" + action);
		month = PreferenceUtils.getInt(context, "month");
		day = PreferenceUtils.getInt(context, "day");
		Calendar cal = Calendar.getInstance();
		// A stored 0 counts as "not set yet" and is replaced by today's value; the same fallback
		// recurs in every branch.
		if (month == 0) {
			month = cal.get(Calendar.MONTH) + 1;
		}
		if (day == 0) {
			day = cal.get(Calendar.DATE);
		}
		Log.i(getClass().getSimpleName(), "month:" + month);
		Log.i(getClass().getSimpleName(), "day:" + day);
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if ("com.welnetro.wiki.MONTH_TOP_CLICK".equals(action)) {
			// Wraps forward past December: 12 becomes 0, so month + 1 is 1 (January). The shown
			// and stored month is month + 1.
			if (month == 12) {
				month = 0;
			}
			setViewText(context, R.id.tv_month, month + 1 + "月");
			PreferenceUtils.putInt(context, "month", month + 1);
			
			// 月份切换后,确保日期不溢出
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(Calendar.YEAR,cal.get(Calendar.YEAR));
			// After the increment, month equals the new month's 0-based Calendar value. Example:
			// stored 1 shows 2, and Calendar.MONTH 1 is February.
			calendar.set(Calendar.MONTH, month);
			// Day count of the new month in the current year, so February gives 28 or 29 depending
			// on this year.
			int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			
			int m=PreferenceUtils.getInt(context, "month");
			int dd=PreferenceUtils.getInt(context, "day");
			// A day past the end of the new month resets to 1 rather than clamping to the last
			// day. Example: January 31 then up arrow gives February 1.
			if(dd>maxDate){
				PreferenceUtils.putInt(context, "day", 1);
				setViewText(context,R.id.tv_day,1+"日");
				dd=1;
			}
			// The values just written are read back from preferences, so the load uses the new
			// month together with the possibly reset day.
			m = m == 0 ? (cal.get(Calendar.MONTH) + 1) : m;
			dd = dd == 0 ? (cal.get(Calendar.DATE)) : dd;
			loadTodayData(context, (m < 10 ? "0" + m: String.valueOf(m))+(dd < 10 ? "0" + dd
					: String.valueOf(dd)));
		} else if ("com.welnetro.wiki.MONTH_DOWN_CLICK".equals(action)) {
			// Wraps backward past January: 1 becomes 13, so month - 1 is 12 (December).
			if (month == 1) {
				month = 13;
			}
			setViewText(context, R.id.tv_month, (month - 1) + "月");
			PreferenceUtils.putInt(context, "month", month - 1);
			
			// 月份切换后,确保日期不溢出
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(Calendar.YEAR,cal.get(Calendar.YEAR));
			// Java中month从0开始,api从1开始,  api-1 ==java 月
			calendar.set(Calendar.MONTH, month-2);
			int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			Logger.logInfo(tag, "本月有多少天:"+maxDate+","+(month-1));
			int m=PreferenceUtils.getInt(context, "month");
			int dd=PreferenceUtils.getInt(context, "day");
			// Same reset as the forward case: March 31 then down arrow gives February 1.
			if(dd>maxDate){
				PreferenceUtils.putInt(context, "day", 1);
				setViewText(context,R.id.tv_day,1+"日");
				dd=1;
			}
			m = m == 0 ? (cal.get(Calendar.MONTH) + 1) : m;
			dd = dd == 0 ? (cal.get(Calendar.DATE)) : dd;
			loadTodayData(context, (m < 10 ? "0" + m: String.valueOf(m))+(dd < 10 ? "0" + dd
					: String.valueOf(dd)));
		} else if ("com.welnetro.wiki.DAY_TOP_CLICK".equals(action)) {
			// Lenient Calendar arithmetic rolls the day over month and year ends: December 31
			// becomes January 1 of next year, and the month display then changes to 1.
			Calendar calendar=nextDay(createDate(Calendar.getInstance().get(Calendar.YEAR),month, day));
			int d=calendar.get(Calendar.DATE);
			int m=calendar.get(Calendar.MONTH);
			// Calendar.MONTH is 0-based, so m + 1 is compared with the 1-based stored month and
			// the month text is rewritten only when the day crossed into another month.
			if(month != (m+1)){
				setViewText(context, R.id.tv_month, (m+1)+ "月");
				PreferenceUtils.putInt(context, "month", (m+1));
			}
			setViewText(context, R.id.tv_day, (d) + "日");
			PreferenceUtils.putInt(context, "day", d);
			
			// Reads the date back from preferences, so the load gets the month and day just
			// written.
			int dn=PreferenceUtils.getInt(context, "month");
			int ddn=PreferenceUtils.getInt(context, "day");
			dn = dn == 0 ? (cal.get(Calendar.MONTH) + 1) : dn;
			ddn = ddn == 0 ? (cal.get(Calendar.DATE)) : ddn;
			loadTodayData(context, (dn < 10 ? "0" + dn: String.valueOf(dn))+(ddn < 10 ? "0" + ddn
					: String.valueOf(ddn)));
		} else if ("com.welnetro.wiki.DAY_DOWN_CLICK".equals(action)) {
			// Steps back one day with the same rollover: March 1 becomes February 28 or 29 of the
			// current year, and January 1 becomes December 31.
			Calendar calendar=previousDay(createDate(Calendar.getInstance().get(Calendar.YEAR),month, day));
			int d1=calendar.get(Calendar.DATE);
			int m1=calendar.get(Calendar.MONTH);
			Logger.logInfo(tag,"m1:"+(m1+1));
			if(month != (m1+1)){
				setViewText(context, R.id.tv_month, (m1+1) + "月");
				PreferenceUtils.putInt(context, "month", (m1+1));
			}
			setViewText(context, R.id.tv_day, d1 + "日");
			PreferenceUtils.putInt(context, "day", d1);
			int dn=PreferenceUtils.getInt(context, "month");
			int ddn=PreferenceUtils.getInt(context, "day");
			dn = dn == 0 ? (cal.get(Calendar.MONTH) + 1) : dn;
			ddn = ddn == 0 ? (cal.get(Calendar.DATE)) : ddn;
			loadTodayData(context, (dn < 10 ? "0" + dn: String.valueOf(dn))+(ddn < 10 ? "0" + ddn
					: String.valueOf(ddn)));
		}
		// 点击跳转
		else if("com.welnetro.wiki.COLLECTION_VIEW_ACTION".equals(action)){
			// A list row was tapped; its position comes from the fill-in extra, defaulting to 0.
			int pos = intent.getIntExtra("com.welnetro.wiki.COLLECTION_VIEW_EXTRA", 0);
			String json=PreferenceUtils.getString(context, "WIDGET_LIST_CACHE");
			// With no cached list there is nothing to open, so a load for the stored date is
			// started instead.
			if(TextUtils.isEmpty(json)){
				//重新发起网络请求
				int m=PreferenceUtils.getInt(context, "month");
				int dd=PreferenceUtils.getInt(context, "day");
				m = m == 0 ? (cal.get(Calendar.MONTH) + 1) : m;
				dd = dd == 0 ? (cal.get(Calendar.DATE)) : dd;
				loadTodayData(context, (month < 10 ? "0" + m: String.valueOf(m))+(day < 10 ? "0" + dd
				: String.valueOf(dd)));
			} else{
				//词条控制,跳转相应的词条信息
				Type type = new TypeToken<List<TodayItemData>>() {}.getType();
				// The cache holds the items shown in the list, in display order, so pos maps
				// straight to the tapped row.
				List<TodayItemData> result = gson.fromJson(json, type);
				todayItems.clear();
				todayItems.addAll(result);
				Logger.logInfo(getClass().getSimpleName(), "datas:" + todayItems.size());
				// A position beyond the cached list is ignored.
				if(pos >= todayItems.size()){
					return;
				}
				String url=todayItems.get(pos).url;
				// The entry name is the last path segment of the item's url; with no "/" the whole
				// string is used.
				String doc = url.substring(url.lastIndexOf("/")+1,url.length());
				Logger.logInfo(getClass().getSimpleName(), "doc:" +doc);
				Intent in=new Intent(context, EntryDetailActivity.class);
				// Starting an activity from a broadcast context needs a new task.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// getBytes uses the platform charset, so equal byte and char counts mean all
				// characters are single-byte. Only such a segment goes through URL decoding, so an
				// encoded segment like "%E5%8C%97" is decoded and one already holding non-ASCII
				// text is passed as it is.
				if(!(doc.getBytes().length==doc.length())){
					//有中文
				}else{
					try {
						doc=URLDecoder.decode(doc,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				Logger.logInfo(getClass().getSimpleName(), "doc:" +doc);
				in.putExtra("entry", doc);
				in.putExtra("UPDATE_WIDGET_FLAG", true);
				context.startActivity(in);
			}
		}
		// 跳转大事件词条
		else if ("com.welnetro.wiki.IMAGEVIEW_CLICK".equals(action)) {
			// The major event cached by the last successful load; with no cache or a JSON null,
			// Gson gives null and the click does nothing.
			String json=PreferenceUtils.getString(context, "majorEvent");
			TodayItemData majorEvent=gson.fromJson(json, TodayItemData.class);
			if(majorEvent==null){
				return;
			}
			// Same last-segment and conditional decoding as the list click.
			String doc = majorEvent.getUrl().substring(majorEvent.getUrl().lastIndexOf("/")+1,majorEvent.getUrl().length());
			Logger.logInfo(getClass().getSimpleName(), "doc:" +doc);
			Intent in=new Intent(context, EntryDetailActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(!(doc.getBytes().length==doc.length())){
				//有中文
			}else{
				try {
					doc=URLDecoder.decode(doc,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Logger.logInfo(getClass().getSimpleName(), "doc:" +doc);
			in.putExtra("entry", doc);
			context.startActivity(in);
		}
		//重新加载数据
		else if ("com.welnetro.wiki.RELOAD_DATA_CLICK".equals(action)
				) {
			// Switches every instance to the loading state before the new request is queued.
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
					context, WidgetReceiver.class));
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.my_widget);
			views.setViewVisibility(R.id.tv_reload, View.GONE);
			views.setViewVisibility(R.id.progressbar,View.VISIBLE);
			// Every fresh RemoteViews rebinds the click intents. All instances share the first
			// widget id as request code.
			if(appWidgetIds.length>0){
				bindClickIntents(context, views,appWidgetIds[0]);
			}
			// A partial update keeps the list, images and texts that the layout does not touch
			// here.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
			//重新发起网络请求
			int m=PreferenceUtils.getInt(context, "month");
			int dd=PreferenceUtils.getInt(context, "day");
			// The stored date is reloaded, falling back to today for a 0 value.
			m = m == 0 ? (cal.get(Calendar.MONTH) + 1) : m;
			dd = dd == 0 ? (cal.get(Calendar.DATE)) : dd;
			loadTodayData(context, (month < 10 ? "0" + m: String.valueOf(m))+(day < 10 ? "0" + dd
			: String.valueOf(dd)));
		}
		// 跳转详情页面查看更多..
		else if ("com.welnetro.wiki.SEE_MORE_CLICK".equals(action)
				) {
			// Opens the detail page for the stored date, using "M月D日" both as the entry name and
			// as the final part of a page address. Example: month 3, day 7 gives "3月7日".
			int m=PreferenceUtils.getInt(context, "month");
			int dd=PreferenceUtils.getInt(context, "day");
			m = m == 0 ? (cal.get(Calendar.MONTH) + 1) : m;
			dd = dd == 0 ? (cal.get(Calendar.DATE)) : dd;
			String months=m+"月",days=dd+"日";
			Intent in=new Intent(context, EntryDetailActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra("entry", m+"月"+dd+"日");
			in.putExtra("url", "http://www.encyclopedia.example/cwiki/"+months+days);
			context.startActivity(in);
		}
	}

	/**
	 * Partially updates every instance of the widget with only this text plus the click
	 * bindings.
	 */
	private void setViewText(Context context, int viewId, String text) {
		// A fresh RemoteViews carries only this text change plus the bindings, so sending it
		// partially leaves all other views of each instance as they are.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.my_widget);
		rv.setTextViewText(viewId, text); // 绑定textview数据源
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, WidgetReceiver.class));
		if(appWidgetIds.length>0){
			bindClickIntents(context, rv,appWidgetIds[0]);
		}
		appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, rv); // 更新加载后界面
	}

	// 按 MMdd 格式的日期加载当日数据
	private void loadTodayData(final Context context, final String day) {
		// Returns with no update at all when CommonUtils.isRapidRepeat reports true.
		if(CommonUtils.isRapidRepeat()){
			return ;
		}
		// Shows the progress bar and hides the retry text on all instances before any network
		// work.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetReceiver.class));
	    final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.my_widget);
	    views.setViewVisibility(R.id.progressbar,View.VISIBLE);
	    views.setViewVisibility(R.id.tv_reload, View.GONE);
	    if(appWidgetIds.length>0){
			bindClickIntents(context, views,appWidgetIds[0]);
		}
	    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
	    // Offline path: writes the message into tv_reload, then hides progress and list and shows
	    // that message; tapping it sends the reload broadcast.
	    if(!CommonUtils.isNetworkAvailable()){
	    	setViewText(context, R.id.tv_reload, "请检查网络连接");
			// Blocks the calling thread for 500 ms between the loading state and the offline
			// state.
			SystemClock.sleep(500);
	    	views.setViewVisibility(R.id.progressbar,View.GONE);
	    	views.setViewVisibility(R.id.lv, View.GONE);
			views.setViewVisibility(R.id.tv_reload, View.VISIBLE);
			if(appWidgetIds.length>0){
				bindClickIntents(context, views,appWidgetIds[0]);
			}
			appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
	    	return ;
	    }
	    // The day query parameter carries the MMdd string built by the caller.
	    final String url="http://api.encyclopedia.example/dict.do?type=82&from=partner&appkey=YOUR_APP_KEY&count=10&returnType=1&day="+day;
		Logger.logInfo(getClass().getSimpleName(), "url:" + url);
		// Both listeners get the same ids, manager and views, so each adds its changes to the
		// loading-state RemoteViews built above.
		final AppWidgetManager manager=appWidgetManager; 
		// Method 0 is Volley's GET; the response body arrives as a JSONObject in the response
		// listener.
		final ApiJsonRequest request = new ApiJsonRequest(0, url,null, new WidgetResponseListener(context,appWidgetIds,manager,views), new WidgetErrorListener(context,appWidgetIds,manager,views));
		// 设置重连
		request.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(request);
	}

	/**
	 * Handles a completed request; as an inner class it writes the outer object's displayTexts,
	 * todayItems and gson.
	 */
	class WidgetResponseListener implements Response.Listener{
		Context context;
		int[] appWidgetIds;
		AppWidgetManager manager;
		RemoteViews views;
		
		public WidgetResponseListener(Context context,int[] appWidgetIds,AppWidgetManager manager ,RemoteViews views) {
			this.context=context;
			this.appWidgetIds=appWidgetIds;
			this.manager=manager;
			this.views=views;
		}
		/**
		 * Status 1 counts as success: it fills the lists, caches them, rebinds the list and major
		 * event, and shows the list. Any other status shows the default image, clears the title
		 * and shows the retry text.
		 */
		public void handleTodayResponse(JSONObject response) {
			// With no placed instances there is nothing to update.
			if(appWidgetIds==null || appWidgetIds.length==0){
				return;
			}
			if (response.optInt("status") == 1) {
				String json = response.optJSONObject("value").toString();
				TodayData todayData=gson.fromJson(json, TodayData.class);
				displayTexts.clear();
				todayItems.clear();
				// At most four lines are shown. Items with an empty year are left out of both
				// lists. Example: if the second item has no year, four lines use
				// five items.
				for (TodayItemData data : todayData.normarlEvents) {
					if(displayTexts.size()==4){
						break;
					}
					if(!TextUtils.isEmpty(data.year)){
						displayTexts.add(data.year+" "+data.title);
						todayItems.add(data);
					}
				}
				// Only the kept items are cached, which is why a row position in onReceive matches
				// them.
				PreferenceUtils.putString("WIDGET_LIST_CACHE", gson.toJson(todayItems));
				// Saved so a click on the image can open this event later.
				PreferenceUtils.putString("majorEvent", gson.toJson(todayData.majorEvent));
				Logger.logInfo(getClass().getSimpleName(), "arrtext:" + displayTexts.size());
				Logger.logInfo(getClass().getSimpleName(), "datas:" + todayItems.size());
				Intent  itent=new Intent();
				itent.setAction("com.welnetro.wiki.COLLECTION_VIEW_ACTION");
				PendingIntent itentroot = PendingIntent.getBroadcast(context, 0, itent, 0);
				// The template is set again because this RemoteViews was built fresh in
				// loadTodayData.
				views.setPendingIntentTemplate(R.id.lv, itentroot);
				// 绑定列表的数据源
				Intent widgetService=new Intent(context, WidgetService.class);
				widgetService.putExtra("data", displayTexts);
				// The adapter intent carries the first instance's id, and a new salt makes its Uri
				// differ from the last one so the list reloads with the new lines.
				widgetService.putExtra("appWidgetId",appWidgetIds[0]);
				uniqueSalt=(int) (Math.random()*1000)+1;
				widgetService.setData(Uri.fromParts("content",String.valueOf(appWidgetIds[0]+uniqueSalt), null));
				views.setRemoteAdapter(
						R.id.lv, widgetService);
				Logger.logInfo(getClass().getSimpleName(), "majorEvent.img ........." + todayData.majorEvent.img);
				// Without an image address the default picture is shown; otherwise the remote
				// image is loaded at 700 by 900 and center-cropped.
				if(TextUtils.isEmpty(todayData.majorEvent.img)){
					Glide.with(context)
					.load(Integer.valueOf(com.welnetro.lore.R.drawable.default_news_cat_pic))
							.placeholder(com.welnetro.lore.R.drawable.default_news_cat_pic)
							.error(com.welnetro.lore.R.drawable.default_news_cat_pic)
					.into(new SimpleTarget<GlideDrawable>() {

						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
							Logger.logInfo(getClass().getSimpleName(), "onResourceReady .........");
							GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource.getCurrent();
							views.setImageViewBitmap(R.id.widget_imageview, drawable.getBitmap());
							// The image callback runs later and sends the whole accumulated views
							// again, including the list and visibility state.
							manager.partiallyUpdateAppWidget(appWidgetIds, views);
						}
					
					});
				}else{
					Glide.with(context)
					.load(todayData.majorEvent.img)
							.override(700, 900)
					.centerCrop()
					.into(new SimpleTarget<GlideDrawable>() {

						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
							Logger.logInfo(getClass().getSimpleName(), "onResourceReady .........");
							GlideBitmapDrawable bitmapDrawable = (GlideBitmapDrawable) resource.getCurrent();
							Bitmap bitmap = bitmapDrawable.getBitmap();
							int w = bitmap.getWidth();
							int h = bitmap.getHeight();
							Logger.logInfo(getClass().getSimpleName(), "宽高 w："+w+",h"+h);
							views.setImageViewBitmap(R.id.widget_imageview, bitmap);
							manager.partiallyUpdateAppWidget(appWidgetIds, views);
						}
					
					});
				}
				
				// main_title goes out in its own partial update before the list state below is
				// pushed.
				setViewText(context, R.id.main_title, todayData.majorEvent.title);
				// Loading finished: progress and retry text hidden, list shown.
				views.setViewVisibility(R.id.progressbar,View.GONE);
				views.setViewVisibility(R.id.tv_reload, View.GONE);
				views.setViewVisibility(R.id.lv, View.VISIBLE);
				if(appWidgetIds.length>0){
					bindClickIntents(context, views,appWidgetIds[0]);
				}
				manager.partiallyUpdateAppWidget(appWidgetIds, views); // 更新加载后界面
				return;
			}
			
			// Non-success status: the default picture with rounded corners replaces the event
			// image.
			Glide.with(context)
			.load(Integer.valueOf(com.welnetro.lore.R.drawable.default_news_cat_pic))
					.placeholder(com.welnetro.lore.R.drawable.default_news_cat_pic)
					.error(com.welnetro.lore.R.drawable.default_news_cat_pic)
					.bitmapTransform(new Transformation[]{
							new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), CommonUtils.dpToPx(context, 15.0F), 0)
					})
			.into(new SimpleTarget<GlideDrawable>() {

				@Override
				public void onResourceReady(GlideDrawable resource,
						GlideAnimation<? super GlideDrawable> animation) {
					Logger.logInfo(getClass().getSimpleName(), "onResourceReady .........");
					GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource.getCurrent();
					views.setImageViewBitmap(R.id.widget_imageview, drawable.getBitmap()); // 设置bitmap
					manager.partiallyUpdateAppWidget(appWidgetIds, views);
				}
			
			});
			
			// The title and message text go out in their own partial updates through setViewText;
			// the visibility changes follow in this object's views.
			setViewText(context, R.id.main_title, "");
			views.setViewVisibility(R.id.progressbar, View.GONE);
			views.setViewVisibility(R.id.lv, View.GONE);
			setViewText(context, R.id.tv_reload,"加载失败，点击重试");
			views.setViewVisibility(R.id.tv_reload, View.VISIBLE);
			if (appWidgetIds.length > 0) {
				bindClickIntents(context, views, appWidgetIds[0]);
			}
			manager.partiallyUpdateAppWidget(appWidgetIds, views); // 更新加载后界面
			// The server message is only logged.
			String msg = response.optString("msg");
			Logger.logInfo(getClass().getSimpleName(), "msg:" + msg);
		}
		@Override
		public void onResponse(Object response) {
			// The request delivers a JSONObject, so the cast holds for responses from it.
			JSONObject json= (JSONObject) response;
			handleTodayResponse(json);
		}
		
	}
	/**
	 * Handles a failed or timed-out request by showing the default image and a retry message on
	 * every instance.
	 */
	class WidgetErrorListener implements Response.ErrorListener{
		Context context;
		int[] appWidgetIds;
		AppWidgetManager manager;
		RemoteViews views;
		
		public WidgetErrorListener(Context context,int[] appWidgetIds,AppWidgetManager manager ,RemoteViews views) {
			this.context=context;
			this.appWidgetIds=appWidgetIds;
			this.manager=manager;
			this.views=views;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.logInfo(getClass().getSimpleName(), "error:" + error.getMessage());
			views.setViewVisibility(R.id.progressbar,View.GONE);
			views.setViewVisibility(R.id.lv, View.GONE);
			Glide.with(context)
			.load(Integer.valueOf(com.welnetro.lore.R.drawable.default_news_cat_pic))
					.placeholder(com.welnetro.lore.R.drawable.default_news_cat_pic)
					.error(com.welnetro.lore.R.drawable.default_news_cat_pic)
					.bitmapTransform(new Transformation[]{
							new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), CommonUtils.dpToPx(context, 15.0F), 0)
					})
			.into(new SimpleTarget<GlideDrawable>() {

				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					Logger.logInfo(getClass().getSimpleName(), "onResourceReady .........");
					GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource.getCurrent();
					views.setImageViewBitmap(R.id.widget_imageview, drawable.getBitmap()); // 设置bitmap
					manager.partiallyUpdateAppWidget(appWidgetIds, views);
				}
			
			});
			// Tell the user about the failure
			setViewText(context, R.id.main_title, "");
			// A timeout gets its own message; every other error gets the generic failure text.
			if (error instanceof TimeoutError) {
				setViewText(context, R.id.tv_reload, "请求超时，点击重试");
			}else {
				setViewText(context, R.id.tv_reload, "加载失败，点击重试");
			}
			// tv_reload is bound to the reload broadcast, so the message itself works as the retry
			// button.
			views.setViewVisibility(R.id.tv_reload, View.VISIBLE);
			if (appWidgetIds.length > 0) {
				bindClickIntents(context, views, appWidgetIds[0]);
			}
			manager.partiallyUpdateAppWidget(appWidgetIds, views); // 更新加载后界面
		}
		
	}
	@Override
	public void onDisabled(Context context) { // 当最后一个该窗口小部件的实例被删除的时候被调用
		super.onDisabled(context);
		// 禁用小程序时，关闭桌面插件UpdateService 服务
		context.stopService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}
	
	/**
	 * Takes a 1-based month; clear() drops the current time fields, and the default lenient
	 * Calendar accepts out-of-range days, which previousDay and nextDay rely on.
	 */
	public static Calendar createDate(int year, int month, int day) {   
	    Calendar cal = Calendar.getInstance();   
	    cal.clear();   
	    // Java中month从0开始    
	    cal.set(year, (month - 1), day);   
	    return cal;   
	  }
	
	/**
	 * Mutates and returns the same Calendar; setting day 0 normalizes to the last day of the
	 * previous month.
	 */
	private static Calendar previousDay(Calendar calendar) {   
	    calendar.set(Calendar.DAY_OF_MONTH, calendar   .get(Calendar.DAY_OF_MONTH) - 1);   
	    return calendar;   
	  }   

	  /**
	   * Mutates and returns the same Calendar; a day one past the month's end normalizes to the
	   * 1st of the next month, and past December 31 to January 1 of the next year.
	   */
	  private static Calendar nextDay(Calendar calendar) {
	   calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
	   return calendar;
	  }
}
