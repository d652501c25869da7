/*
 * Settings screen with a fixed menu. configNamesList turns configNames into maps with "id" and
 * "title" keys for ConfigAdapter. A tap is handled by the item's position, so the order of
 * configNames decides which action runs.
 */
package com.velvato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigActivity extends Activity {

	public static final String SHAKE_DOOR = "权益单提醒";
	public static final String BUG_REPORT = "错误反馈";
	public static final String INVITE_NEW = "邀请新用户";
	public static final String SET_NOTIFICATION = "社保证明提醒";
	public static final String CHECK_UPDATE = "检测更新";
	public static final String CHANGE_PWD = "更改密码";
	public static final String ABOUT_US = "关于";

	private TextView tvtitle,iv_back;

	private ListView menuList;

	private Button bt_quit;

	private String[] configNames;
	
	private ImageView headImage;
	private TextView userNameText,deptNameText;
	
	// 设置功能列表数据
	ArrayList<HashMap<String, Object>> listItems = null;
	
	private ConfigAdapter listViewAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText("系统设置");
		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setCompoundDrawablePadding(8);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});;

		menuList = (ListView) findViewById(R.id.lv_menu);

		// Order matters: the click switch maps position 0 to the update check, 1 to the password
		// screen and 4 to the about screen; positions 2 and 3 reach the default toast.
		configNames = new String[] { CHECK_UPDATE, CHANGE_PWD, SET_NOTIFICATION, SHAKE_DOOR, ABOUT_US };

		configNamesList();

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Cases match indices in configNames, so reordering that array changes which item
				// starts which screen.
				switch (pos) {
				case 0:
					//检测更新
					Toast.makeText(getApplicationContext(),"检查更新中", Toast.LENGTH_LONG).show();

					break;
				case 1:
					//更改密码
					Intent intent = new Intent(ConfigActivity.this,
							UpdatePassword.class);
					startActivity(intent);
					break;
				case 4:
					//关于
					Intent intent1 = new Intent(ConfigActivity.this,
							ViewAboutActivity.class);
					startActivity(intent1);
					break;
				default:
					Toast.makeText(getApplicationContext(),"此功能正在开发，敬请期待！", Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
		bt_quit = (Button) findViewById(R.id.bt_quit);
		bt_quit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The quit button only shows a toast; no session or activity is closed here.
				Toast.makeText(getApplicationContext(),"退出成功", Toast.LENGTH_LONG).show();
				
			}
			
		});

	}

	/**
	 * Must run after menuList is assigned; each item gets id "i" plus its index (for example "i3")
	 * and its menu text as title.
	 */
	public void configNamesList() {
		listItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < configNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", "i" + i);
			map.put("title", configNames[i]);
			listItems.add(map);
		}

		// A new adapter replaces any earlier one, so calling this again rebuilds the whole list.
		listViewAdapter = new ConfigAdapter(this, listItems);
		menuList.setAdapter(listViewAdapter);
	}
}
