/*
 * Hosts the home screen and the detail pages opened from it, all inside one container: the home
 * container fragment stays added, while entry detail, web view and FM program fragments are added
 * over it with the home hidden, then hidden again when closed. The FM service obtained through
 * ARouter is bound to this activity and its panel, and each page sets the tag it reports. onCreate
 * also shows a push dialog from an "extras" payload, refreshes home-screen widgets, and asks for
 * storage permission before running the update check. Back presses and activity results go to
 * whichever page is visible, and back on the home page needs two presses to exit.
 */
package com.welnetro.wiki.activity;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.base.base.MainBaseActivity;
import com.welnetro.base.service.FMService;
import com.welnetro.base.service.LinkedMeService;
import com.welnetro.base.util.ActivityUtils;
import com.welnetro.base.util.AppManager;
import com.welnetro.base.util.AppUtils;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.wiki.bean.PushInfo;
import com.welnetro.wiki.fragment.EntryDetailFragment;
import com.welnetro.wiki.fragment.HomeContainerFragment;
import com.welnetro.wiki.fragment.WebViewFragment;
import com.welnetro.wiki.util.UpdateChecker;
import com.welnetro.wiki.view.PushDialog;
import com.welnetro.wiki.widget.WidgetReceiver;
import com.welnetro.wiki.widget.WidgetReceiver4x2;

import java.util.Calendar;
import java.util.List;

import kotlin.Pair;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@Route(path = "/app/MainActivity")
public class MainActivity extends MainBaseActivity {

	/**
	 * Static flag, true from onCreate until onDestroy, readable from outside the activity.
	 */
	public static boolean isActive = false;
	private HomeContainerFragment homeFragment;
	private InputMethodManager inputMethodManager;
	private EntryDetailFragment entryDetailFragment;
	private WebViewFragment webViewFragment;
	private long lastExitClickTime;
	@BindView(R.id.fl_container)
	FrameLayout flContainer;
	@BindView(R.id.fl_fm_parent)
	FrameLayout fl_fm_parent;

	/**
	 * Both services are looked up through ARouter paths when the activity object is constructed,
	 * before onCreate runs.
	 */
	LinkedMeService linkedMeService = (LinkedMeService) ARouter.getInstance().build("/share/LinkedMeService").navigation();
	public FMService fmService = (FMService) ARouter.getInstance().build("/FM/FMServiceImpl").navigation();
	private BaseFragment programFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeFinishEnable = false;
		setContentView(R.layout.activity_main);
		isActive = true;

		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// With dish_state false the FM panel starts hidden; the MainActivity_dish_switch event can
		// show it later.
		boolean dishState = PreferenceUtils.getBoolean2("dish_state", false);
		if(!dishState){
			fl_fm_parent.setVisibility(View.GONE);
		}
				
		
		// The service is bound here, before setupFragments sets its first tag and hands it to the
		// home fragment.
		fmService.bindActivity(this);
		fmService.bindView((ViewGroup) findViewById(R.id.fl_fm_parent));

		setupFragments(savedInstanceState);

		// Parsed as in JumpActivity, but an unusable payload is simply ignored and the activity
		// stays open.
		String extras = getIntent().getStringExtra("extras");
		if (extras != null) {
			PushInfo pushInfo = null;
			int type = -1;
			try {
				pushInfo = new Gson().fromJson(extras, PushInfo.class);
				if (pushInfo != null) {
					type = Integer.parseInt(pushInfo.getType());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (type != -1) {
				new PushDialog(this, pushInfo).show();
			}
		}

		// Request code 10 ties this request to onRequestPermissionsResult. If permission is
		// already granted, the update check runs at once; otherwise it waits for the grant. If the
		// rationale dialog is answered with 否, nothing is requested and no update check runs.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (!ActivityUtils.isActivityDestroyed(this)) {
					new AlertDialog.Builder(this).setTitle("权限申请").setMessage("禁止存储使用权限可能会导致部分功能失效，去开启权限吧").setPositiveButton("好吧", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
						}
					}).setNegativeButton("否", null).setCancelable(false).create().show();
				}
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
			}
		} else {
			new UpdateChecker().checkUpdate(this, false);
		}
	}

	/**
	 * Only request code 10 with at least one result is handled: a grant runs the update check and
	 * a denial closes the activity, while an empty result array, as from an interrupted request,
	 * is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 10 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new UpdateChecker().checkUpdate(this, false);
			} else {
				finish();
			}
		}
	}

	/**
	 * Receives the boolean posted under this EventBus tag and shows or hides the FM panel to
	 * match.
	 */
	@Subscriber(tag = "MainActivity_dish_switch")
	private void dishSwitch(boolean dishSwitch) {
		if (dishSwitch) {
			fl_fm_parent.setVisibility(View.VISIBLE);
		} else {
			fl_fm_parent.setVisibility(View.GONE);
		}
	}

	private void setupFragments(Bundle savedInstanceState) {
		// The 4x2 widget is refreshed whenever at least one instance of it is placed.
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		int[] widgetIds4x2 = manager.getAppWidgetIds(new ComponentName(getPackageName(), WidgetReceiver4x2.class.getName()));
		if (widgetIds4x2.length > 0) {
			WidgetReceiver4x2.refresh(this);
		}
		boolean update = getIntent().getBooleanExtra("UPDATE_WIDGET_FLAG", false);
		Calendar instance = Calendar.getInstance();
		int month = instance.get(Calendar.MONTH);
		int day = instance.get(Calendar.DAY_OF_MONTH);

		int savedMonth = PreferenceUtils.getInt2("month");
		int savedDay = PreferenceUtils.getInt2("day");
		// Calendar.MONTH counts from 0, so month + 1 is compared with the stored value: on 5
		// January month is 0 and 1 is compared with savedMonth. Widgets refresh only when the
		// stored date differs from today and the intent carries UPDATE_WIDGET_FLAG; the stored
		// date is not written here.
		if (month + 1 != savedMonth || day != savedDay) {
			if (update) {
				WidgetReceiver.refreshWidgets(this);
			}
		}
		// homeFragment is assigned only in this method, so on a fresh start it is still null, the
		// home container is added and the FM tag is set to "index".
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (homeFragment == null) {
				homeFragment = new HomeContainerFragment();
				ft.add(com.welnetro.lore.R.id.fl_container, homeFragment);
			} else {
				ft.show(homeFragment);
			}
			ft.commit();
			fmService.bindTag("index");
		} else {
			// Restored state: drop any detail pages and keep only the home container
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			// Restored fragments are matched by tag for the FM program page, which showFragment
			// adds under that tag, and by type for the others.
			for (Fragment fragment : fragments) {
				String tag = fragment.getTag();
				if (fragment.getTag() != null && tag.equals("FMProgramFragment")) {
					programFragment = (BaseFragment) fragment;
				} else if (fragment instanceof HomeContainerFragment) {
					homeFragment = (HomeContainerFragment) fragment;
				} else if (fragment instanceof EntryDetailFragment) {
					entryDetailFragment = (EntryDetailFragment) fragment;
				} else if (fragment instanceof WebViewFragment) {
					webViewFragment = (WebViewFragment) fragment;
				}
			}
			// Without a restored home container the method returns here, before the detail pages
			// are removed and before setFmService runs.
			if (homeFragment == null) return;

			// Each detail page is removed in its own transaction that also shows the home, and its
			// field is cleared so back and result routing skip it.
			if (programFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(programFragment).show(homeFragment).commit();
				programFragment = null;
			}
			if (entryDetailFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(entryDetailFragment).show(homeFragment).commit();
				entryDetailFragment = null;
			}
			if (webViewFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(webViewFragment).show(homeFragment).commit();
				webViewFragment = null;
			}
		}
		// The home fragment receives the same FM service instance the activity bound.
		homeFragment.setFmService(fmService);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event goes on to super in every case, so hiding the
		// keyboard never swallows the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (AppUtils.isTouchOutsideView(v, ev)) {
				hideKeyboard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The first visible page in this order gets the key: entry detail, web view, FM program,
		// then home. A page that does not consume it is closed back to the home, and an unconsumed
		// back on the home goes to confirmExit. Back always returns true, so the default finish
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (entryDetailFragment != null && entryDetailFragment.isVisible()) {
				if (!entryDetailFragment.handleKeyEvent(keyCode, event)) {
					closeFragment(entryDetailFragment);
				}
			} else if (webViewFragment != null && webViewFragment.isVisible()) {
				if (!webViewFragment.handleKeyEvent(keyCode, event)) {
					closeFragment(webViewFragment);
				}
			} else if (programFragment != null && programFragment.isVisible()) {
				if (!programFragment.handleKeyEvent(keyCode, event)) {
					closeFragment(programFragment);
				}
			} else if (homeFragment != null) {
				if (homeFragment.isVisible()) {
					if (!homeFragment.handleKeyEvent(keyCode, event)) {
						confirmExit();
					}
				}
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		linkedMeService.setImmediate(true);
		fmService.refresh();
	}

	/**
	 * 按两次返回键退出应用程序
	 */
	public void confirmExit() {
		// lastExitClickTime starts at 0, so the first press always shows the toast. A second press
		// within 2000 ms exits; one at 2500 ms shows the toast again and restarts the timer from
		// that press.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastExitClickTime) > 2000L) {
			ToastUtils.showToastResId(R.string.logout);
			lastExitClickTime = currentTime;
		} else {
			AppManager.getInstance().exitApp((Context) this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests tagged with this activity are cancelled, and the EventBus registration and FM
		// binding made in onCreate are undone.
		VolleyUtils.getRequestQueue().cancelAll(this);
		EventBus.getDefault().unregister(this);
		fmService.unbindActivity();
		isActive = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the first visible of entry detail, FM program, then home; if none is
		// visible the result is dropped.
		if (entryDetailFragment != null && entryDetailFragment.isVisible()) {
			entryDetailFragment.onActivityResult(requestCode, resultCode, data);
		} else if (programFragment != null && programFragment.isVisible()) {
			programFragment.onActivityResult(requestCode, resultCode, data);
		} else if (homeFragment != null) {
			if (homeFragment.isVisible()) {
				homeFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}


	@Override
	public void showFragment(@NonNull String fragmentName, @NonNull Pair<String, String>... params) {
		// Delegates with no parent tag, so a web view opened this way leaves the FM tag unchanged.
		if (ActivityUtils.isActivityDestroyed(this)) return;
		showFragment(fragmentName, null, params);
	}

	@Override
	public void showFragment(@NonNull String fragmentName, String parentTag, @NonNull Pair<String, String>... params) {
		if (ActivityUtils.isActivityDestroyed(this)) return;
		Fragment fragment = null;
		Bundle args = new Bundle();
		// The home is hidden in this transaction, which is committed only at the end; an unknown
		// name returns at the null check before the commit, so the home stays visible.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(com.welnetro.fm.R.anim.anim_in_from_right, com.welnetro.fm.R.anim.anim_none).hide(homeFragment);
		switch (fragmentName) {
			case "EntryDetailFragment":
				fmService.bindTag("doc");
				// An existing page of the same kind is removed in a separate transaction, so
				// opening a second entry replaces the old page instead of stacking on it.
				if (entryDetailFragment != null) {
					getSupportFragmentManager().beginTransaction().remove(entryDetailFragment).commit();
					entryDetailFragment = null;
				}
				entryDetailFragment = new EntryDetailFragment();
				fragment = entryDetailFragment;
				transaction.add(com.welnetro.lore.R.id.fl_container, fragment);
				break;
			case "WebViewFragment":
				if (parentTag != null) {
					fmService.bindTag(parentTag);
				}
				if (webViewFragment != null) {
					getSupportFragmentManager().beginTransaction().remove(webViewFragment).commit();
					webViewFragment = null;
				}
				webViewFragment = new WebViewFragment();
				fragment = webViewFragment;
				transaction.add(com.welnetro.lore.R.id.fl_container, fragment);
				break;
			case "FMProgramFragment":
				fmService.bindTag("fm_program");
				if (programFragment != null) {
					getSupportFragmentManager().beginTransaction().remove(programFragment).commit();
					programFragment = null;
				}
				programFragment = (BaseFragment) ARouter.getInstance().build("/FM/FMProgramFragment").navigation();
				fragment = programFragment;
				// The tag lets setupFragments find this page again after a restore.
				transaction.add(com.welnetro.lore.R.id.fl_container, fragment, "FMProgramFragment");
				break;
		}
		if (fragment == null) return;
		// Each pair becomes a string argument keyed by its first value; a repeated key keeps the
		// last value.
		for (Pair<String, String> arg : params) {
			args.putString(arg.component1(), arg.component2());
		}
		fragment.setArguments(args);
		transaction.commit();

	}

	/**
	 * The page is hidden, not removed, and stays in the manager until the next showFragment of its
	 * kind or a restore removes it.
	 */
	@Override
	public void closeFragment(@NonNull Fragment fragment) {
		if (ActivityUtils.isActivityDestroyed(this)) return;
		getSupportFragmentManager().beginTransaction().setCustomAnimations(com.welnetro.fm.R.anim.anim_none, com.welnetro.fm.R.anim.anim_out_to_right).hide(fragment).show(homeFragment).commit();
	}

	/**
	 * Moving focus to the container takes it off the text field that held it.
	 */
	public void hideKeyboard() {
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			flContainer.requestFocus();
		}
	}
}
