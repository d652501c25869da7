/*
 * Hosts four bottom tabs whose fragments share the R.id.id_content container. setSelect hides
 * every existing fragment, resets all tab icons and label colors, then adds or shows the chosen
 * one. The starting tab comes from the selectFragment intent extra in initContent and again in
 * onNewIntent, with childFragmentPosition read only for tab 1. initLayout also starts JPush and
 * registers a local receiver that logs custom push messages, which onDestroy unregisters. A static
 * isForeground flag follows onResume and onPause so other code can tell whether this screen is
 * visible.
 */
package com.velvato.tab;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.home.fragment.HomeFragment;
import com.velvato.prove.SBZMFragment2;
import com.velvato.query.fragment.QueryFragment;
import com.velvato.rightsandinterests.fragment.QYDFragment;
import com.velvato.util.ExampleUtil;
import com.velvato.util.ScreenUtils;

public class TabMainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared across instances and readable without a reference to the activity;
	 * set true in onResume and false in onPause.
	 */
	public static boolean isForeground = false;
	private HomeFragment homeFragment;
	private QueryFragment queryFragment;
	private QYDFragment qydFragment;
	private SBZMFragment2 sszmFragment;

	private ImageButton homeBtn;
	private ImageButton queryBtn;
	private ImageButton qydBtn;
	private ImageButton sszmBtn;
	private Dialog promptVerifyDialog;

	private LinearLayout mTabHome;
	private LinearLayout mTabQuery;
	private LinearLayout mTabQYD;
	private LinearLayout mTabSSZM;
	private TextView tab_home_tv;
	private TextView tab_query_tv;
	private TextView tab_qyd_tv;
	private TextView tab_sbzm_tv;
	/**
	 * Tab index: 0 home, 1 query, 2 qyd, 3 sbzm, matching the cases in setSelect.
	 */
	private int selectFragment = 0;
	/**
	 * Handed to the query fragment each time tab 1 is selected; updated from the intent only when
	 * selectFragment is 1, and set to 0 if that extra is absent.
	 */
	private int childFragmentPosition = 0;
	/**
	 * Handed to the qyd fragment on tab 2; nothing in this class assigns it, so it stays 0.
	 */
	private int rightchildFragmentPosition = 0;
	private TextView tvTitle;

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * The receiver is registered with LocalBroadcastManager for this action, so senders must use
	 * this exact string through the local manager.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.velvato.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * setIntent keeps getIntent() in step with the newest intent, so later reads see its extras
	 * rather than those of the launching one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectFragment = intent.getIntExtra("selectFragment", 0);
		if (selectFragment == 1 ) {
			childFragmentPosition = intent.getIntExtra(
					"childFragmentPosition", 0);
		}
		setSelect(selectFragment);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab_main);

		// JPush gets the application context, so it does not keep a reference to this activity.
		JPushInterface.init(getApplicationContext());

		// initView must run before initEvents and setSelect, which use the views it looks up.
		initView();
		// init broadcast receiver
		registerMessageReceiver();
	}

	/**
	 * 极光推送注册广播接收者
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Only broadcasts sent inside this app through the local manager reach the receiver; the
		// matching unregister is in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Wires the click listeners and opens the tab the launching intent asks for, defaulting to 0
	 * (home) when the extra is absent.
	 */
	@Override
	protected void initContent() {
		super.initContent();
		initEvents();
		// 设置初始界面
		selectFragment = getIntent().getIntExtra("selectFragment", 0);
		if (selectFragment == 1 ) {
			childFragmentPosition = getIntent().getIntExtra(
					"childFragmentPosition", 0);
		}
		setSelect(selectFragment);

	}

	/**
	 * Both each tab's container and its image button get the listener, because a clickable
	 * ImageButton takes the touch itself and the container would not see it.
	 */
	private void initEvents() {
		homeBtn.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		qydBtn.setOnClickListener(this);
		sszmBtn.setOnClickListener(this);

		findViewById(R.id.id_tab_home).setOnClickListener(this);
		findViewById(R.id.id_tab_query).setOnClickListener(this);
		findViewById(R.id.id_tab_qyd).setOnClickListener(this);
		findViewById(R.id.id_tab_sbzm).setOnClickListener(this);

	}

	private void initView() {
		mTabHome = (LinearLayout) findViewById(R.id.id_tab_home);
		mTabQuery = (LinearLayout) findViewById(R.id.id_tab_query);
		mTabQYD = (LinearLayout) findViewById(R.id.id_tab_qyd);
		mTabSSZM = (LinearLayout) findViewById(R.id.id_tab_sbzm);

		homeBtn = (ImageButton) findViewById(R.id.id_tab_home_img);
		queryBtn = (ImageButton) findViewById(R.id.id_tab_query_img);
		qydBtn = (ImageButton) findViewById(R.id.id_tab_qyd_img);
		sszmBtn = (ImageButton) findViewById(R.id.id_tab_sbzm_img);

		tab_home_tv = (TextView) findViewById(R.id.tab_home_tv);
		tab_query_tv = (TextView) findViewById(R.id.tab_query_tv);
		tab_qyd_tv = (TextView) findViewById(R.id.tab_qyd_tv);
		tab_sbzm_tv = (TextView) findViewById(R.id.tab_sbzm_tv);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	/**
	 * Maps both ids of each tab to one index; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tab_home:
		case R.id.id_tab_home_img:
			setSelect(0);
			break;
		case R.id.id_tab_query:
		case R.id.id_tab_query_img:
			setSelect(1);
			break;
		case R.id.id_tab_qyd:
		case R.id.id_tab_qyd_img:
			setSelect(2);
			break;
		case R.id.id_tab_sbzm:
		case R.id.id_tab_sbzm_img:
			setSelect(3);
			break;

		}
	}

	/**
	 * Hides only fragments already created; a null field means that tab was never added.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (queryFragment != null) {
			transaction.hide(queryFragment);
		}
		if (qydFragment != null) {
			transaction.hide(qydFragment);
		}
		if (sszmFragment != null) {
			transaction.hide(sszmFragment);
		}
	}

	private void resetImage() {
		sszmBtn.setImageResource(R.drawable.main_tab_item_zhengming_unselect);
		homeBtn.setImageResource(R.drawable.main_tab_item_wode_unselect);
		qydBtn.setImageResource(R.drawable.main_tab_item_quanyidan_unselect);
		queryBtn.setImageResource(R.drawable.main_tab_item_chaxun_unselect);
		tab_home_tv.setTextColor(ContextCompat.getColor(this,R.color.main_tab_unselected));
		tab_query_tv.setTextColor(ContextCompat.getColor(this,R.color.main_tab_unselected));
		tab_qyd_tv.setTextColor(ContextCompat.getColor(this,R.color.main_tab_unselected));
		tab_sbzm_tv.setTextColor(ContextCompat.getColor(this,R.color.main_tab_unselected));
	}

	/**
	 * Resets every tab, hides all fragments in one transaction, then adds or shows the chosen one
	 * and highlights its icon and label before committing. Tabs 0 and 3 create their fragment once
	 * and only show it afterwards; tabs 1 and 2 build and add a new fragment on every selection
	 * and replace the field, while the older instance stays hidden in the container. An index
	 * outside 0 to 3 leaves the transaction uncommitted and every tab drawn as unselected.
	 */
	private void setSelect(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		resetImage();
		hideFragment(transaction);
		switch (i) {
		case 0:
			//promptVerifyDialog 不为空且正在显示时关闭
			if (promptVerifyDialog != null && promptVerifyDialog.isShowing()) {
				promptVerifyDialog.dismiss();
			}
			/**
			 * 如果homeFragment为空，则创建一个并添加到界面上
			 */
			if (homeFragment == null) {
				// Creating on first use and showing afterwards keeps the same home fragment, and
				// its state, across tab switches.
				homeFragment = new HomeFragment();
				transaction.add(R.id.id_content, homeFragment);
			} else {
				/**
				 * 如果homeFragment不为空，则直接将它显示在界面上
				 */
				transaction.show(homeFragment);
			}
			transaction.commit();
			homeBtn.setImageResource(R.drawable.main_tab_item_wode_select);
			tab_home_tv.setTextColor(ContextCompat.getColor(this,R.color.main_tab_selected));
			break;

		case 1:
			if (promptVerifyDialog != null && promptVerifyDialog.isShowing()) {
				promptVerifyDialog.dismiss();
			}
			//不优化queryFragment
			{
				// A new instance every time, so the position set below is applied before this
				// commit attaches it.
				queryFragment = new QueryFragment();
				transaction.add(R.id.id_content, queryFragment);
				transaction.show(queryFragment);
			}
			//传递子fragment的位置
			queryFragment.setChildFragmentPosition(childFragmentPosition);
			transaction.commit();
			queryBtn.setImageResource(R.drawable.main_tab_item_chaxun_select);
			tab_query_tv.setTextColor(ContextCompat.getColor(this,R.color.main_tab_selected));
			break;
		case 2:
			//不优化qydFragment
			{
				// Unlike tabs 0, 1 and 3, this case does not dismiss promptVerifyDialog.
				qydFragment = new QYDFragment();
				transaction.add(R.id.id_content, qydFragment);
				transaction.show(qydFragment);
			}
			//传递子fragment的位置
			qydFragment.setChildFragmentPosition(rightchildFragmentPosition);
			transaction.commit();
			qydBtn.setImageResource(R.drawable.main_tab_item_quanyidan_select);
			tab_qyd_tv.setTextColor(ContextCompat.getColor(this,R.color.main_tab_selected));
			break;
		case 3:
			if (promptVerifyDialog != null && promptVerifyDialog.isShowing()) {
				promptVerifyDialog.dismiss();
			}
			{
				// Same create-once-then-show pattern as the home tab.
				if (sszmFragment == null) {
					sszmFragment = new SBZMFragment2();
					transaction.add(R.id.id_content, sszmFragment);
				} else {
					transaction.show(sszmFragment);
				}
			}
			transaction.commit();
			sszmBtn.setImageResource(R.drawable.main_tab_item_zhengming_select);
			tab_sbzm_tv.setTextColor(ContextCompat.getColor(this,R.color.main_tab_selected));
			break;
		default:
			break;
		}
	}

	/**
	 * Lets other threads post an error text: the message's obj is turned into a string and given
	 * to showErrorTip on the thread that created this handler, which for an activity field is the
	 * main thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showErrorTip(msg.obj.toString());
		};
	};


	/**
	 * Builds a dialog from dialog_prompt_verify whose button shows a short toast and closes it;
	 * setSelect dismisses this same dialog when tab 0, 1 or 3 is chosen.
	 */
	private void showpromptVerifyDialog ()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_prompt_verify, null);
		Button mButton= (Button) view.findViewById(R.id.bt_i_know);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//显示对话框设置
				if (promptVerifyDialog != null && promptVerifyDialog.isShowing()) {
					Toast.makeText(TabMainActivity.this, "我知道啦", Toast.LENGTH_SHORT).show();
					promptVerifyDialog.dismiss();
				}
			}
		});
		promptVerifyDialog = new Dialog(this, R.style.HebcaDialog);
		promptVerifyDialog.setContentView(view);
		// Touches outside do not close it, leaving the button or the back key.
		promptVerifyDialog.setCanceledOnTouchOutside(false);
		Window window = promptVerifyDialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		// Sizes come from ScreenUtils.getScreenSize in integer math: index 0 times 3/5 and index 1
		// times 3/10, so 1080 and 1920 give 648 by 576.
		params.width = ScreenUtils.getScreenSize(TabMainActivity.this)[0] * 3 / 5;
		params.height = ScreenUtils.getScreenSize(TabMainActivity.this)[1] * 3 / 10;
		window.setAttributes(params);

		// The dialog was just built and is not yet showing, so this always takes the show branch.
		if(promptVerifyDialog!=null && promptVerifyDialog.isShowing()) {
			promptVerifyDialog.dismiss();
		} else {
			promptVerifyDialog.show();
		}
	}


	/**
	 * Unregisters the receiver registered in initLayout before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		// 注销广播
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	//for receive customer msg from jpush server
	public class MessageReceiver extends BroadcastReceiver {

		/**
		 * Logs a message line, plus an extras line when ExampleUtil.isEmpty reports the extras
		 * non-empty, through Logger.e; broadcasts with any other action are ignored, and any
		 * exception is caught and dropped.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String message = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);
					StringBuilder showMsg = new StringBuilder();
					showMsg.append(KEY_MESSAGE + " : " + message + "\n");
					if (!ExampleUtil.isEmpty(extras)) {
						showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
					}

					Logger.e(showMsg.toString());
				}
			} catch (Exception e) {
			}
		}
	}
}
