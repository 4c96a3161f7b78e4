/*
 * Callbacks that a drag grid uses to move items, hide the dragged cell and toggle full display.
 */
package com.unicom.zing.qrgo.adapter.menus_adapter;

public interface DragGridBaseAdapter {
	public void reorderItems(int oldPosition, int newPosition);

	 public void setHideItem(int hidePosition);
	 
	// 调整展示的菜单数量（是否展示全部）
	public void adjustAdpaterDatas(boolean isAll);


}
