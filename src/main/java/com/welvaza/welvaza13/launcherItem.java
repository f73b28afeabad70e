/*
 * Plain holder for one launcher item's fields, read and written directly within the package; the
 * constructor starts text fields empty and numbers at zero, except itemType, appWidgetId and
 * isShortcut, which start at -1.
 */
package com.welvaza.welvaza13;

public class launcherItem {
		int _id;
		String title;
		String intent;
		int container;
		int screen;
		int cellX;
		int cellY;
		int spanX;
		int spanY;
		int itemType;
		int appWidgetId;
		int isShortcut;
		int iconType;
		String iconPackage;
		String iconResource;
		String icon;
		String uri;
		int displayMode;
		
		public launcherItem()
		{
			_id = 0;
			title = "";
			intent = "";
			container = 0;
			screen = 0;
			cellX =0;
			cellY = 0;
			spanX = 0;
			spanY = 0;
			itemType = -1;
			appWidgetId = -1;
			isShortcut = -1;
			iconType = 0;
			iconPackage = "";
			iconResource = "";
			icon = "";
			uri = "";
			displayMode = 0;
		}
}
