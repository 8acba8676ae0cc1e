/*
 * Feeds menu entries to an Android list view, recycling row views and keeping each row's child
 * views in a MenuWrapper stored as the view's tag. The selected index is shared state: getView
 * marks a row selected only when its index equals it, and the setSelected methods change it, two
 * of them also forcing a redraw. The text color read from the first inflated row is kept and
 * reapplied to every row.
 */
package com.valbemex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valbemex.dao.ItemMenu;
import com.valbemex.view.R;
import com.valbemex.wrapper.MenuWrapper;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private MenuWrapper wrapper = null;
	private final LayoutInflater inflater;
	List<ItemMenu> itemsMenu;
	private int selected = 0;
	private ColorStateList colorConnected;

	public MenuAdapter(Context context, List<ItemMenu> item) {
		this.inflater 		= LayoutInflater.from(context);
		this.itemsMenu 		= item;
	}

	@Override
	public int getCount() {
		return itemsMenu.size();
	}

	public ItemMenu getItemAtPosition(int position) {
		return itemsMenu.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the first item whose url is contained in the given string, so when several urls
	 * match, list order decides; returns null when none match.
	 */
	public ItemMenu getItemMenu(String url) {
		for (ItemMenu elem : itemsMenu) {
			if (url.contains(elem.getUrl())) {
				return elem;
			}
		}
		return null;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_menu, null);
			wrapper = new MenuWrapper(view);
			view.setTag(wrapper);
			// Captured once from the first inflated row's default colors, so later recycled rows
			// are reset to that same color.
			if (colorConnected == null) {
				colorConnected 	= wrapper.getMenuText().getTextColors();
			}
		} else {
			wrapper = (MenuWrapper) view.getTag();
		}
		wrapper.getFullImgView().setVisibility(View.GONE);
		wrapper.getMenuText().setVisibility(View.VISIBLE);
		wrapper.getMenuText().setText(itemsMenu.get(index).getTitre());
		wrapper.getMenuText().setTextColor(colorConnected);
		wrapper.getSelView().setSelected(selected == index);
		wrapper.getMenuView().setImageResource(itemsMenu.get(index).getResMenu());
		return view;
	}

	public void setFullMenu(List<ItemMenu> itemsMenu) {
		this.itemsMenu = itemsMenu;
		this.notifyDataSetChanged();
	}

	/**
	 * Changes the selection without notifying the list, so rows show it only on their next redraw.
	 */
	public void setSelected(int select) {
		selected 		= select;
	}

	public void setSelectedByIndex(int select) {
		selected 		= select;
		notifyDataSetInvalidated();
	}

	/**
	 * Uses the same substring rule as getItemMenu; if no item matches, the selection and the list
	 * are left untouched.
	 */
	public void setSelectedByTag(String tag) {
		for (int i = 0; i < itemsMenu.size(); i++) {
			if (tag.contains(itemsMenu.get(i).getUrl())) {
				selected = i;
				notifyDataSetInvalidated();
				break;
			}
		}
	}

	@Override
    public String getItem(int position) {
        return itemsMenu.get(position).getTitre();
    }

}
