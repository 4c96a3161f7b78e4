/*
 * Shows a grid of the current user's stored menu entries on a screen titled 更多. init binds the
 * views, wires the back button and creates the FinalBitmap. Then initMenus reads the stored JSON,
 * turns each array element into a Menu through MenuProcessorContext and hands the list to a
 * WorkbenchMenuAdapter. getFinalBitmap exposes the bitmap loader created in init.
 */
package com.unicom.zing.qrgo.activities.work.menu_function;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.common.FinalBmpActivity;
import com.unicom.zing.qrgo.adapter.workbench.WorkbenchMenuAdapter;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.util.workbench.menu.MenuProcessorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the menu entries kept as a JSON array in the shared "Menu" info under uid + userRole (as
 * MenuProcessorContext.saveMenus keeps them).
 */
public class MoreMenuFunctionActivity extends FinalBmpActivity implements
		View.OnClickListener{
	private GridView menus;
	private TextView title;
	private ImageView btnBack;
	private FinalBitmap finalBitmap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_menus_more);
		init();
		initMenus();
	}

	private void init() {
		findViews();
		btnBack.setOnClickListener(this);
		title.setText("更多");
		// Created before initMenus runs, so getFinalBitmap does not return null once the grid is
		// filled.
		finalBitmap = FinalBitmap.create(this);
	}

	private void findViews() {
		menus = (GridView)findViewById(R.id.other_menus);
        title = (TextView)findViewById(R.id.txt_title);
        btnBack = (ImageView)findViewById(R.id.btn_back);
	}

	/**
	 * 初始化菜单Adapter
	 */
	private void initMenus() {

		// The menus that saveMenus keeps for the user and role. A blank or missing value results in an
		// empty grid.
		String moreMenuJsonStr = application.getSharedInfo("Menu").get(application.getUserInfo().get("uid") + application.getUserInfo().get("userRole"));

		List<Menu> menuList = new ArrayList<>();

		if (!StringUtils.isBlank(moreMenuJsonStr)) {
			menuList = parseMenus(moreMenuJsonStr);
		}

		WorkbenchMenuAdapter sysMenuAdapter = new WorkbenchMenuAdapter(this);
		// The item layout is set before the adapter is attached to the grid.
		sysMenuAdapter.setAdapterLayoutId(R.layout.item_menu_button_more);
		menus.setAdapter(sysMenuAdapter);
		// The list is pushed after setAdapter. An empty list leaves an empty grid.
		sysMenuAdapter.notifyMenuListChanged(menuList);

	}


	private List<Menu> parseMenus(String menuInfo) {

		List<Menu> menus = new ArrayList<>();

		// Each array element is read as a raw Map. The loop below yields one Menu per element, in
		// array order.
		List<Map> menusInfo= JSON.parseArray(menuInfo, Map.class);

		for (Map menuMap : menusInfo) {
			MenuProcessorContext context = new MenuProcessorContext(menuMap, this);
			menus.add(context.parse());
		}


		return menus;

	}





	@Override
	public FinalBitmap getFinalBitmap() {
		return finalBitmap;
	}

	@Override
	public void onClick(View view) {
		// Only the back button registers this listener, so any click it receives closes the
		// screen.
		finish();
	}

}
