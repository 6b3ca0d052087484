/*
 * Pull-to-refresh callback tied to one Twitter14238 screen; it holds no state besides that owner.
 */
package com.mivorio.dev128364.app130095;

/**
 * Passes every pull-down refresh on to owner.refreshNewer.
 */
final class RefreshListener implements RefreshCallback {

  final Twitter14238 owner;

  RefreshListener(Twitter14238 owner) {
	this.owner = owner;
  }


  @Override
  public final void onRefresh() {
	owner.refreshNewer();
  }
}
