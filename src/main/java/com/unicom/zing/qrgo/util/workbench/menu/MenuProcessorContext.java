/*
 * Picks a menu processor from the scheme in a menu map's url and uses it to turn that map into a
 * Menu. It also saves and restores a user's menu list as JSON. recoveryToMap turns each Menu back
 * into a string map for saving. parseMenus builds one context per saved map and calls parse, so a
 * saved map must carry a url in the form the constructor expects.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.entities.workbench.MenuProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MenuProcessorContext {
	private static final String LOG_TAG = MenuProcessorContext.class
			.getSimpleName();
	/**
	 * Stays null when the url's scheme matches none of the handled protocols, and parse then
	 * returns null.
	 */
	private MenuProcessor mMenuProcessor;

	public MenuProcessorContext(Map<String, String> menuMap, Activity activity) {
		initMenuParser(menuMap, activity);
	}

	private void initMenuParser(Map<String, String> menuMap, Activity activity) {
		String url = menuMap.get("url");

		int colonIndex = url.indexOf(":");
		MenuProtocol protocol = MenuProtocol.from(url.substring(0, colonIndex));
		switch (protocol) {
		case LOCAL:
			mMenuProcessor = new LocalMenuProcessor(menuMap, activity);
			break;
		case EXTERNAL:
			mMenuProcessor = new ExternalMenuProcessor(menuMap, activity);
			break;
		case HTTP:
			mMenuProcessor = new HttpMenuProcessor(menuMap, activity);
			break;
		case HTTPS:
			mMenuProcessor = new HttpsMenuProcessor(menuMap, activity);
			break;
		default:
			Log.e(LOG_TAG, "menu url is invalid: " + url);
			break;
		}
	}

	public Menu parse() {
		if (null == mMenuProcessor) {
			return null;
		}
		if (mMenuProcessor.getLogTag() == HttpsMenuProcessor.class
				.getSimpleName()) {
			Log.i("https", "https");
		}
		return mMenuProcessor.parse();
	}

	/**
	 * Builds a string map that a context can parse again. HTTP and HTTPS urls are kept whole,
	 * while other urls get their protocol value and "://" put back in front. Context entries are
	 * joined with commas.
	 */
	public static Map<String, String> recoveryToMap(Menu menu) {
		Map<String, String> menuSnapShot = new HashMap<String, String>();
		menuSnapShot.put("id", menu.getId() + "");
		menuSnapShot.put("icon", menu.getIcon());

		Log.i("saveUrl", "saveUrl" + menu.getName() + menu.getUrl());
		
		menuSnapShot.put("url",  MenuProtocol.HTTP.equals(menu.getProtocol()) || MenuProtocol.HTTPS.equals(menu.getProtocol())?menu.getUrl() :menu.getProtocol().getValue() + "://" + menu.getUrl());
		menuSnapShot.put("name", menu.getName());
		menuSnapShot.put("context", StringUtils.join(menu.getContext(), ","));

		menuSnapShot.put("option", menu.getOption());
		menuSnapShot.put("shareImg", menu.getShareImg());

		menuSnapShot.put("smsContent", menu.getSmsShareString());

		return menuSnapShot;
	}

	public static void saveMenus(QRGApplication application , List<Menu> menuList){
		List<Map<String, String>> menuSnapshot = new ArrayList<Map<String, String>>();
		for (Menu menu : menuList) {
			menuSnapshot.add(MenuProcessorContext.recoveryToMap(menu));
		}
		Map menusMap = new HashMap<String, String>();
		// The list is stored in the "Menu" shared info under uid followed by userRole, so each
		// user and role pair keeps its own list; getLocalMenus reads it back with the same key.
		String uid = application.getUserInfo().get("uid");
		String userRole = application.getUserInfo().get("userRole");
		menusMap.put(uid + userRole, JSON.toJSONString(menuSnapshot));
		application.saveSharedInfo("Menu", menusMap);

	}

	public static List<Menu> getLocalMenus(Activity activity) {
		QRGApplication application = (QRGApplication) activity.getApplication();
		String uid = application.getUserInfo().get("uid");
		String userRole = application.getUserInfo().get("userRole");
		String menuInfo = application.getSharedInfo("Menu").get(uid + userRole);
		return parseMenus(menuInfo, activity);
	}
	public static List<Menu> parseMenus(String menuInfo,Activity activity) {
		List<Menu> menus = new ArrayList<Menu>();
		List<Map> menuMaps = JSON.parseArray(menuInfo, Map.class);
		// A null or empty parse result gives an empty list rather than null.
		if (menuMaps == null || menuMaps.size() == 0) {
			return menus;
		}
		for (Map menuMap : menuMaps) {
			MenuProcessorContext context = new MenuProcessorContext(menuMap,
					activity);
			Menu menu = context.parse();

			// Entries whose scheme matched no processor, or whose processor returned null, are
			// dropped.
			if (null == menu) {
				continue;
			}

			// A menu equal to one already in the list is skipped, so the first occurrence keeps
			// its place.
			if (!menus.contains(menu)) {
				menus.add(menu);
			}
		}
		return menus;
	}
}
