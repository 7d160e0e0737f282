/*
 * Hosts the cloud user-center screen and decides, from the account state, whether to show the main
 * fragment, ask the user to log in, or close. onCreate reads the sync flag from the launch intent,
 * starts a background HandlerThread, and then either shows a policy-consent dialog or schedules
 * the old-user check and the update check for when the main queue is idle. InitHandler queries the
 * account on that background thread and posts the outcome to the main-thread UiHandler, which
 * shows the fragment, starts login or finishes the activity. onResume sends INIT_WORK on the first
 * resume and LOGIN_CHECK after that, and a login result comes back as LOGIN_RESULT. The encrypted
 * "show_policy" preference holds back the login prompt and the deferred startup work until the
 * policy is accepted.
 */
package cn.dradaria.cloud.usercenter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.appUpgrade.ASupdateAsist;
import cn.dradaria.cloud.common.statistic.NBStatistics;
import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.common.utils.NBAlertDialogUtil;
import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.usercenter.sync.set.SettingAboutActivity;
import cn.dradaria.cloud.usercenter.sync.set.SettingHelpActivity;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.base.Helper;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.ui.widget.CustomDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudManagerActivity extends NBBaseActivity {

	/**
	 * Resolved once, when the class loads; onCreate creates the directory if it is missing and
	 * skips this when the path is null.
	 */
	private static final String cloudDir = ASlocalInfo.getCloudDataPath();
	private FragmentManager fragmentManager;
	/**
	 * onResume uses this to send INIT_WORK only once and LOGIN_CHECK on every later resume;
	 * onCreate sets it back to true.
	 */
	private boolean firstResume = true;

	/**
	 * Holds the activity itself from onCreate onward; the dialogs, toasts and preference reads
	 * depend on it, so none of them may run before onCreate.
	 */
	private Context context;
	
	/**
	 * Keeps showLoginPrompt from launching login a second time; it is cleared only when the login
	 * request returns RESULT_OK.
	 */
	private boolean accountLoginPending = false;
	/**
	 * Results with REQUEST_FRAGMENT_RESULT are not handled here; onActivityResult forwards them to
	 * every attached fragment.
	 */
	public static int REQUEST_ACCOUNT_LOGIN = 11001;
	public static int REQUEST_FRAGMENT_RESULT = 11002;
	
	private ListPopupWindow menuPopup;
	/**
	 * Order matters: onMenuAction maps positions 0, 1 and 2 to shortcut, help and about, so
	 * reordering these entries means changing it too.
	 */
	private ArrayList<Integer> menuItems = new ArrayList<Integer>() {
		{
			add(R.string.menu_item_add_to_launcher);
			add(R.string.setting_help);
			add(R.string.setting_about);
		}
	};
	private ImageView settingsButton;
	
	@SuppressLint("HandlerLeak")
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				/* new version, let the user decide whether to update */
				Bundle data = msg.getData();
				openVersionUpdate(data);
				LogUtil.i("CloudManagerActivity", "NEW_VERSION_PROMPT");
				// Case 6 closes this screen once the update screen has been started.
				finish();
				break;
			case 5:
				/* Network error */
				Toast.makeText(context, R.string.zas_soft_update_netError, Toast.LENGTH_LONG).show();
				LogUtil.i("CloudManagerActivity", "NET_ERR_PROMPT");
				break;
			case 7:
				Toast.makeText(context, R.string.zas_new_version_now, Toast.LENGTH_LONG).show();
				LogUtil.i("CloudManagerActivity", "NO_NEW_VERSION_PROMPT");
				break;
			}
		}
	};

	/**
	 * Asks the launcher to pin a shortcut that reopens this activity with ACTION_VIEW; nothing
	 * happens when pinning is unsupported, and any exception is swallowed, so a failure gives the
	 * user no feedback.
	 */
	private void createShortcut() {
		try {
			String name = context.getString(R.string.app_name);
			ShortcutManager mShortcutManager = (ShortcutManager) context
					.getSystemService(Context.SHORTCUT_SERVICE);
			if (mShortcutManager.isRequestPinShortcutSupported()) {
				Intent shortcutIntent = new Intent(context,
						CloudManagerActivity.class);
				shortcutIntent.setAction(Intent.ACTION_VIEW);

				// Each request uses the same fixed id, so every request refers to one shortcut.
				ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(
						context, "The only id") // 设置唯一id
						.setShortLabel(name) // 设置短shortLabel
						.setIcon(Icon.createWithResource(context,
								R.mipmap.ic_launchers_shortcut)) // 设置快捷方式icon
						.setIntent(shortcutIntent).build();
				// 添加快捷方式
				mShortcutManager.requestPinShortcut(pinShortcutInfo, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the executor thread from the idle-time work; each call replaces the previous
	 * updateAssist.
	 */
	private void startUpdateCheck() {
		updateAssist = new ASupdateAsist(this);
		updateAssist.startUpdate();
	}
	
	private ASupdateAsist updateAssist;

	/**
	 * Runs on the executor thread, so the account lookup stays off the main thread, but the dialog
	 * is posted to mainHandler because views must be built on the main thread. A missing account
	 * is only logged.
	 */
	private void checkOldUserImport() {
		if(!Helper.isNubiaBrand()){
			return;
		}
		try {
			NBAccountInfo info = NubiaAccountManager.getInstance(this).getAccountInfo();
			if (null != info && info.isANubiaUserFirstStart) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The post can run after the activity has begun to close, so the dialog is
						// skipped then.
						if(isFinishing() || isDestroyed()){
							return;
						}
						oldUserDialog = new CustomDialog().create(CloudManagerActivity.this,
								false);

						// The positive slot carries the cancel text and only dismisses; the
						// negative slot carries the view text and opens the import guide.
						oldUserDialog.setPositiveButtonText(getString(R.string.dialog_cancle_text), view -> dismissDialog(view));
						oldUserDialog.setNegativeButtonText(getString(R.string.dialog_view_text), view -> openImportGuide(view));

						oldUserDialog.setTitleRes(R.string.nubia_old_user_promt_title);
						oldUserDialog.setMessageRes(R.string.nubia_old_user_promt_content);
						oldUserDialog.build();
					}
					private void dismissDialog(View view){
						oldUserDialog.dismiss();
					}
					private void openImportGuide(View view){
						oldUserDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(CloudManagerActivity.this, ImportDataGuideActivity.class);
						startActivity(intent);
					}
				});
			}
		} catch (AccountNotFountException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the consent body. The link substrings are located with indexOf in the same strings
	 * that are appended below, so the offsets index straight into builderContent3 and
	 * builderContent5. If a substring is absent, indexOf gives -1, setSpan throws inside its try,
	 * and the text is still set, just without that link. Example: text "Read A and B" with
	 * content1 "A" gives tagStart1 5 and tagEnd1 6.
	 */
	private View buildPolicyView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View neverPromptView = inflater.inflate(R.layout.custom_view_first_explain_checkbox_new, null);
		String content1 = getString(R.string.zas_privacy_policy);
		String content2 = getString(R.string.zas_user_agreement);
		int start1 = getString(R.string.privacy_toast3).indexOf(content1);
		int end1 = start1 + content1.length();

		int tagStart1 = getString(R.string.privacy_toast5).indexOf(content1);
		int tagEnd1 = tagStart1 + content1.length();

		int tagStart2 = getString(R.string.privacy_toast5).indexOf(content2);
		int tagEnd2 = tagStart2 + content2.length();

		SpannableStringBuilder builderContent5 = new SpannableStringBuilder();
		SpannableStringBuilder builderContent3 = new SpannableStringBuilder();

		builderContent5.append(getString(R.string.privacy_toast5));

		builderContent3.append(getString(R.string.privacy_toast3));

		try {
			TextView textView1 = (TextView) neverPromptView.findViewById(R.id.never_content_tv1);
			// Which first-paragraph text is shown depends on Helper.isMultiGalleryInstalled().
			textView1.setText(Helper.isMultiGalleryInstalled() ? R.string.privacy_toast1_nubia
					: R.string.privacy_toast1_zte);
			TextView title_2 = (TextView) neverPromptView.findViewById(R.id.never_content_tv2);
			String str = getString(R.string.privacy_toast2);
			// The full-width colon is searched first, then the ASCII one. For "Note: X" the colon
			// is at 4, so index becomes 5 and bold covers " X". With no colon, index stays -1,
			// setSpan throws, and the catch leaves title_2 with its layout text.
			int index = 0;
			if (str.contains("：")) {
				index = str.lastIndexOf("：");
			} else {
				index = str.lastIndexOf(":");
			}
			if (index > 0) {
				index++;
			}
			// Text after the last colon is shown in bold
			SpannableStringBuilder ssb2 = new SpannableStringBuilder(getResources().getString(R.string.privacy_toast2));
			ssb2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, ssb2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			title_2.setText(ssb2);
		} catch (Exception e1) {
		}
		// Both privacy spans send the custom VIEW action, limited to this app's package, with the
		// privacy URL; NEW_TASK is set, and a missing handler is only logged.
		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent("com.talletia.cloud.action.VIEW",
							Uri.parse(getResources().getString(R.string.privacy_url)));
					intent.setPackage(getApplication().getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		TextView textView3 = (TextView) neverPromptView.findViewById(R.id.never_content_tv3);

		try {
			builderContent3.setSpan(clickableSpan1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builderContent3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mfv_common_cb_on)), start1,
					end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// ClickableSpan only receives taps with LinkMovementMethod installed; the transparent
			// highlight hides the press tint.
			textView3.setMovementMethod(LinkMovementMethod.getInstance());
			textView3.setHighlightColor(Color.TRANSPARENT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set outside the try so the text shows even when the spans failed.
		textView3.setText(builderContent3);

		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent("com.talletia.cloud.action.VIEW",
							Uri.parse(getResources().getString(R.string.privacy_url)));
					intent.setPackage(getApplication().getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Both the privacy link and the agreement link are applied to this one builder, each in
		// its own try, so one failing does not drop the other.
		final TextView textView5 = (TextView) neverPromptView.findViewById(R.id.never_content_tv5);

		try {
			builderContent5.setSpan(clickableSpan2, tagStart1, tagEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builderContent5.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mfv_common_cb_on)),
					tagStart1, tagEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			textView5.setMovementMethod(LinkMovementMethod.getInstance());
			textView5.setHighlightColor(Color.TRANSPARENT);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same launch as the privacy spans, but with the user agreement URL.
		ClickableSpan clickableSpan3 = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent("com.talletia.cloud.action.VIEW",
							Uri.parse(getResources().getString(R.string.user_agreement_url)));
					intent.setPackage(getApplication().getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		try {
			builderContent5.setSpan(clickableSpan3, tagStart2, tagEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builderContent5.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mfv_common_cb_on)),
					tagStart2, tagEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			textView5.setMovementMethod(LinkMovementMethod.getInstance());
			textView5.setHighlightColor(Color.TRANSPARENT);

		} catch (Exception e) {
			e.printStackTrace();
		}

		textView5.setText(builderContent5);

		return neverPromptView;
	}

	/**
	 * Places the settings button at the end of the toolbar; tapping it builds a new popup menu
	 * each time.
	 */
	private void setupActionBar() {
		super.configureToolbar(R.string.user_center_app_name);
		View customNav = getLayoutInflater().inflate(R.layout.actionbar_settings, null); // layout，自定义的布局文件
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
		settingsButton = customNav.findViewById(R.id.settings);
		settingsButton
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showMenu(view);
				}
			});
	}

	private HandlerThread initThread;
	private InitHandler initHandler;

	/**
	 * Must run after createActivityHandler, because InitHandler stores activityHandler when it is
	 * built; onCreate keeps that order.
	 */
	private void startInitThread() {
		initThread = new HandlerThread("cloud_init");
		initThread.start();
		initHandler = new InitHandler(initThread.getLooper(), this, activityHandler);
	}

	private CustomDialog policyDialog;
	private CustomDialog oldUserDialog;
	private ExecutorService executor;
	private Handler mainHandler;

	/**
	 * The negative slot accepts and the positive slot refuses. Back or an outside touch closes the
	 * dialog without either callback, so "show_policy" stays true, the login prompt stays blocked,
	 * and the dialog appears again on the next onCreate.
	 */
	protected void showPolicyDialog() {
		policyDialog = new CustomDialog().create(context, false);

		policyDialog.setTitle(getString(R.string.zas_first_welcome));
		policyDialog.setContentView(buildPolicyView(context));

		policyDialog.setNegativeButtonText(getString(R.string.zas_accept), view -> onPolicyAccepted(view));
		policyDialog.setPositiveButtonText(getString(R.string.zas_refuse), view -> onPolicyRefused(view));

		policyDialog.setCancelable(true);
		policyDialog.setCanceledOnTouchOutside(true);

		policyDialog.build();
	}
	
	/**
	 * Acceptance is stored in the preference and in the account manager before LOGIN_CHECK is
	 * queued, so the background check and showLoginPrompt already see the policy as accepted.
	 */
	private void onPolicyAccepted(View v) {
		policyDialog.dismiss();
		PreferenceUtils.putEncryptedBoolean(context, "show_policy", false);
		NubiaAccountManager.getInstance(getApplicationContext()).setAgreedPolicy(true);
		initHandler.sendEmptyMessage(InitHandler.LOGIN_CHECK);

		// Fragments that already exist refresh their switches, since they may have been drawn
		// before consent.
		List<Fragment> fragments = fragmentManager.getFragments();
		if (null != fragments && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof CloudManagerFragment_slow) {
					((CloudManagerFragment_slow) fragment).refreshSwitchStatus();
				}
			}
		}
		
		// Called from a button click on the main thread, so this runs once the main queue is idle;
		// returning false unregisters it after one run. The executor check covers the case where
		// onDestroy has already shut it down.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if (executor != null && !executor.isShutdown()) {
					executor.submit(new Runnable() {
						@Override
						public void run() {
							checkOldUserImport();
							startUpdateCheck();
							// Unlike the startup path in onCreate, acceptance also starts
							// statistics, using a flag read from the app settings provider.
							boolean initOldReYunStatics = CloudSettings.App.getBoolean(getContentResolver(),
									"nubia_cloud_reyun_style", false);
							NBStatistics.initReYun(getApplicationContext(), initOldReYunStatics);
						}
					});
				}
				return false;
			}
		});
	}

	/**
	 * Finishes and then kills this process, so nothing queued after it runs.
	 */
	private void onPolicyRefused(View v) {
		policyDialog.dismiss();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Clears menuPopup so the next tap on the settings button builds a fresh popup.
	 */
	private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
		menuPopup.dismiss();
		menuPopup = null;
		onMenuAction(position);
	}

	/**
	 * Measures each row with unspecified specs, reusing one row view the way a list would, and
	 * keeps the widest. The FrameLayout only serves as the parent passed to getView. Example: rows
	 * of 120, 180 and 150 px with a 10 px padding give 180 + 20 = 200.
	 */
	private int measureMenuWidth(MenuAdapter adapter) {
		int maxWidth = 0;
		View view = null;
		FrameLayout fakeParent = null;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		int count = adapter.getCount();
		int type = 0;
		int i = 0;

		for (; i < count; ++i) {
			int positionType = adapter.getItemViewType(i);
			if (positionType != type) {
				type = positionType;
			}

			if (fakeParent == null) {
				fakeParent = new FrameLayout(this);
			}

			view = adapter.getView(i, view, fakeParent);
			view.measure(widthMeasureSpec, heightMeasureSpec);
			int width = view.getMeasuredWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		maxWidth += getResources().getDimensionPixelSize(R.dimen.paddingRight_10) * 2;
		return maxWidth;
	}


	private void onMenuAction(int position) {
		if (position == 0) {
			createShortcut();
		} else if (position == 1) {
			Intent intent = new Intent();
			intent.setClass(this, SettingHelpActivity.class);
			startActivity(intent);
		} else if (position == 2) {
			Intent intent = new Intent(this, SettingAboutActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The horizontal offset moves the popup left by its width minus pop_window_horizontal_offset;
	 * for example width 200 and offset 40 give -160. The vertical offset raises it by
	 * pop_window_vertical_offset.
	 */
	private void showMenu(View view) {
		menuPopup = new ListPopupWindow(this, null, 0, 0);
		MenuAdapter adapter = new MenuAdapter();
		menuPopup.setAdapter(adapter);
		menuPopup.setModal(true);
		menuPopup.setAnchorView(view);
		int measuredWidth = measureMenuWidth(adapter);
		menuPopup.setWidth(measuredWidth);
		Drawable drawable = getResources().getDrawable(R.drawable.app_bar_menu_bg);
		menuPopup.setBackgroundDrawable(drawable);
		int hOffset = 0;
		hOffset -= (measuredWidth - getResources().getDimensionPixelOffset(R.dimen.pop_window_horizontal_offset));
		int vOffset = 0;
		vOffset -= getResources().getDimensionPixelOffset(R.dimen.pop_window_vertical_offset);
		menuPopup.setHorizontalOffset(hOffset);
		menuPopup.setVerticalOffset(vOffset);
		menuPopup.setOnItemClickListener((parent, v, pos,id) -> {
			onMenuItemClick(parent, v, pos, id);
		});

		menuPopup.show();
	}

	/**
	 * Does nothing while a login is pending or while the policy is not yet accepted. The pending
	 * flag is set before login is called, so if login throws, it stays set and later prompts are
	 * skipped. On an exception, a confirm dialog closes the activity when acknowledged, unless the
	 * activity is already going away.
	 */
	private void showLoginPrompt() {
		try {
			if (accountLoginPending) {
				return;
			}
			if (PreferenceUtils.getEncryptedBoolean(context, "show_policy", true)) {
				return;
			}
			accountLoginPending = true;
			NubiaAccountManager.login(this, REQUEST_ACCOUNT_LOGIN);
		} catch (Exception e) {
			if(isFinishing() || isDestroyed()){
				return;
			}
			NBAlertDialogUtil.showConfirmDialog(this,
					getString(R.string.no_account_found),
					getString(R.string.center_button_ok),
					new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
		}
	}

	public void openVersionUpdate(Bundle messageBundle) {
		Intent intent = new Intent(this, VersionUpdateActivity.class);
		intent.putExtra("messageBundle", messageBundle);
		startActivity(intent);
	}

	/**
	 * The launch intent's extras become the fragment arguments; the main fragment is not added to
	 * the back stack.
	 */
	public void showMainFragment() {
		if (getIntent() != null) {
			showFragment(CloudManagerFragment_slow.class.getName(), getIntent().getExtras(), false);
		}
	}

	/**
	 * The tag doubles as the Fragment class name, so it must be a fully qualified Fragment class.
	 * When a fragment with that tag exists, it pops the back stack and returns instead of
	 * replacing, so repeated ACCOUNT_EXISTS messages do not stack copies. commitAllowingStateLoss
	 * lets a late message commit after state is saved, at the cost of that state.
	 */
	public void showFragment(String tag, Bundle args, boolean needAddToBackStack) {
		try {

			Fragment cur = fragmentManager.findFragmentByTag(tag);
			if (cur != null) {
				fragmentManager.popBackStackImmediate();
				return;
			}
			Fragment fg = Fragment.instantiate(this, tag, args);
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.replace(R.id.fragment_content, fg, tag);
			if (needAddToBackStack) {
				trans.addToBackStack(tag);
			}
			trans.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult requestCode = " + requestCode + "&resultCode=" + resultCode);

		// The pending flag clears only on RESULT_OK, but LOGIN_RESULT is sent either way;
		// InitHandler then finishes the activity if no account exists.
		if (REQUEST_ACCOUNT_LOGIN == requestCode) {
			if (resultCode == RESULT_OK) {
				accountLoginPending = false;
			}
			initHandler.sendEmptyMessage(InitHandler.LOGIN_RESULT);
		} else if (REQUEST_FRAGMENT_RESULT == requestCode) {
			List<Fragment> fragmentList = fragmentManager.getFragments();
			if (fragmentList != null && fragmentList.size() > 0) {
				for (Fragment fragment : fragmentList) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		} else if ((5000 == requestCode) && (resultCode == RESULT_OK)) {
			this.finish();
		}
	}

	private UiHandler activityHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			// Only "TRUE" disables sync; any other value or a missing extra enables it. The flag
			// is static, so it applies to every fragment instance.
			String isShowSync = intent.getStringExtra("IS_SHOW_SYNC");
			if (isShowSync != null && isShowSync.equals("TRUE")) {
				CloudManagerFragment_slow.syncEnabled = false;
			} else {
				CloudManagerFragment_slow.syncEnabled = true;
			}
		}

		setContentView(R.layout.activity_main);

		fragmentManager = this.getFragmentManager();
		firstResume = true;
		context = this;
		createActivityHandler();
		startInitThread();
		setupActionBar();
		executor = Executors.newSingleThreadExecutor();
		mainHandler = new Handler();

		// A failed mkdirs is only logged, and startup continues.
		if (cloudDir != null) {
			File cloud = new File(cloudDir);
			if (!cloud.exists()) {
				if (!cloud.mkdirs()) {
					LogUtil.e("CloudManagerActivity", "mkdir AcmeCloud dir failed");
				}
			}
		}
		// Until the policy is accepted, the deferred work runs from onPolicyAccepted instead of
		// here.
		if (PreferenceUtils.getEncryptedBoolean(context, "show_policy", true)) {
			showPolicyDialog();
		} else {
			// Runs once on the first idle pass, off the main thread through the executor;
			// statistics are not started on this path.
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					if (executor != null && !executor.isShutdown()) {
						executor.submit(new Runnable() {
							@Override
							public void run() {
								checkOldUserImport();
								startUpdateCheck();
							}
						});
					}
					return false;
				}
			});
		}
	}

	/**
	 * quitSafely lets messages already due finish, then removeCallbacksAndMessages drops the rest.
	 * Dialogs are dismissed so they do not outlive the window. executor is set to null so idle
	 * handlers that run later skip their work.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(initThread != null){
			initThread.quitSafely();
			initThread = null;
		}
		if(initHandler != null){
			initHandler.removeCallbacksAndMessages(null);
		}
		if (policyDialog != null) {
			policyDialog.dismiss();
			policyDialog = null;
		}
		if (oldUserDialog != null) {
			oldUserDialog.dismiss();
			oldUserDialog = null;
		}
		executor.shutdown();
		executor = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the policy is accepted, INIT_WORK still runs, but a missing account only reaches
		// showLoginPrompt, which returns early.
		if (firstResume) {
			firstResume = false;
			initHandler.sendEmptyMessage(InitHandler.INIT_WORK);
		} else {
			initHandler.sendEmptyMessage(InitHandler.LOGIN_CHECK);
		}
	}

	private void createActivityHandler() {
		activityHandler = new UiHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Turns the account outcomes from InitHandler into UI actions on the main thread. The weak
	 * reference lets a closed activity be collected, and a message arriving after that is dropped.
	 */
	static class UiHandler extends Handler {
		private WeakReference<CloudManagerActivity> activityRef;

		public UiHandler(CloudManagerActivity mainActivity) {
			activityRef = new WeakReference<CloudManagerActivity>(mainActivity);
		}

		static final int ACCOUNT_EXISTS = 0;
		static final int ACCOUNT_NOT_EXISTS = 1;
		static final int ACCOUNT_NOT_EXISTS_OR_CANCELED = 3;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ACCOUNT_EXISTS:
					if(activityRef!=null&&activityRef.get()!=null){
						activityRef.get().showMainFragment();
					}
					break;
				case ACCOUNT_NOT_EXISTS:
					if(activityRef!=null&&activityRef.get()!=null){
						activityRef.get().showLoginPrompt();	
					}
					break;
				case ACCOUNT_NOT_EXISTS_OR_CANCELED:
					if(activityRef!=null&&activityRef.get()!=null){
						activityRef.get().finish();
					}
					break;
			}
		}
	}
	
	/**
	 * Runs on the cloud_init thread, so account and package queries stay off the main thread; it
	 * holds the application context, so the queries need no live activity, and it only replies
	 * through accountHandler.
	 */
	static class InitHandler extends Handler {
		private WeakReference<CloudManagerActivity> activityRef;
		private Context appContext;
		private Handler accountHandler;

		public InitHandler(Looper looper, CloudManagerActivity mainActivity, Handler accountHandler) {
			super(looper);
			activityRef = new WeakReference<CloudManagerActivity>(mainActivity);
			appContext = mainActivity.getApplicationContext();
			this.accountHandler = accountHandler;
		}

		static final int INIT_WORK = 0;
		static final int LOGIN_ABANDONED = 1;
		static final int LOGIN_RESULT = 3;
		static final int LOGIN_CHECK = 6;
		
		/**
		 * The first LOGIN_CHECK probes the package and caches the answer in authChecked; later
		 * checks reuse it.
		 */
		private AtomicInteger checkCount = new AtomicInteger(0);
		private boolean authChecked = true;
		
		/**
		 * Shared by INIT_WORK and LOGIN_ABANDONED: a missing account asks for login, and an
		 * existing one shows the main fragment.
		 */
		private void dispatchAccountState(){
			if (!isLoggedIn()) {
				accountHandler.sendEmptyMessage(
						UiHandler.ACCOUNT_NOT_EXISTS);
			} else {
				accountHandler.sendEmptyMessage(
						UiHandler.ACCOUNT_EXISTS);
			}
		}
		
		/**
		 * getPackageInfo throws when the package is absent; the exception is logged and the method
		 * returns false.
		 */
		private boolean isAuthCompInstalled(){
			PackageInfo packageInfo = null;
			try {
				packageInfo = appContext.getPackageManager().getPackageInfo("org.zx.AuthComp", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (packageInfo == null) {
				return false;
			} else { 
				return true;
			}
		}
		
		private boolean isLoggedIn(){
			return NubiaAccountManager.getInstance(appContext).isAccountExist();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg==null){
				return;
			}
			switch (msg.what) {
			case INIT_WORK:
				dispatchAccountState();
				break;
			// After a login attempt, an account shows the main fragment; otherwise the activity
			// closes.
			case LOGIN_RESULT:
				if (isLoggedIn()) {					
					accountHandler.sendEmptyMessage(
							UiHandler.ACCOUNT_EXISTS);
				} else {
					accountHandler.sendEmptyMessage(
							UiHandler.ACCOUNT_NOT_EXISTS_OR_CANCELED);
				}
				break;
			case LOGIN_ABANDONED:				
				dispatchAccountState();
				break;
			// When the package is absent, an account shows the main fragment and no account closes
			// the activity. When it is present, only a missing account triggers the login prompt,
			// and a logged-in user's current screen is left as it is.
			case LOGIN_CHECK:
				// The auth component is only looked up on the first check
				if (checkCount.incrementAndGet() == 1) {
					authChecked = isAuthCompInstalled();
				}
				if (!authChecked) {
					if(isLoggedIn()){		
						accountHandler.sendEmptyMessage(
								UiHandler.ACCOUNT_EXISTS);
					}else {
						accountHandler.sendEmptyMessage(
								UiHandler.ACCOUNT_NOT_EXISTS_OR_CANCELED);
					}
				} else {					
					if (!isLoggedIn()) {			
						accountHandler.sendEmptyMessage(
								UiHandler.ACCOUNT_NOT_EXISTS);
					}
				}
				break;
			}
		}
	}

	/**
	 * Rows come straight from menuItems; the id is the position, which onMenuAction relies on.
	 */
	private final class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolder, which measureMenuWidth also depends on when it
		 * passes the same view back for every row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
				convertView = mInflater.inflate(R.layout.popup_menu_item, null);
				mHolder = new ViewHolder();
				convertView.setTag(mHolder);
				mHolder.titleView = (TextView) convertView.findViewById(R.id.menu_item_tv);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.titleView.setText(getString(menuItems.get(position)));
			return convertView;
		}

		private final class ViewHolder {
			TextView titleView;
		}
	}
}
