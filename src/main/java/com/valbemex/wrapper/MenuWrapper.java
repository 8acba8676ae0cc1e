package com.valbemex.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbemex.view.R;

/**
 * Row holder of layout/item_menu, kept by MenuAdapter as the row's tag. Each child view is looked
 * up once, on first use, then reused while the row is recycled.
 */
public class MenuWrapper {
	private final View base;
	private TextView menuText = null;
	private ImageView fullImgView = null;
	private View selView = null;
	private ImageView menuView = null;

	public MenuWrapper(View base) {
		this.base 			= base;
	}

	public TextView getMenuText() {
		if (menuText == null) {
			menuText 		= (TextView) base.findViewById(R.id.menu_text);
		}
		return menuText;
	}

	public ImageView getFullImgView() {
		if (fullImgView == null) {
			fullImgView 	= (ImageView) base.findViewById(R.id.menu_full_img);
		}
		return fullImgView;
	}

	/**
	 * The view whose selected state marks the current entry.
	 */
	public View getSelView() {
		if (selView == null) {
			selView 		= base.findViewById(R.id.menu_sel);
		}
		return selView;
	}

	/**
	 * The entry's icon.
	 */
	public ImageView getMenuView() {
		if (menuView == null) {
			menuView 		= (ImageView) base.findViewById(R.id.menu_icon);
		}
		return menuView;
	}
}
