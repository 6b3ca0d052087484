/*
 * Adapter interface whose default method implements the library's one-argument onRefresh by
 * calling the no-argument one, so implementers write only the latter.
 */
package com.mivorio.dev128364.app130095;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * What a pull-to-refresh list calls when the user pulls it down: the library's listener, whose
 * view argument the screens do not use.
 */
interface RefreshCallback extends PullToRefreshBase.OnRefreshListener<ListView>
{
	void onRefresh();

	@Override
	default void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		onRefresh();
	}
}
