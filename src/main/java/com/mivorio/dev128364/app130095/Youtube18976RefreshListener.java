/*
 * Forwards each RefreshCallback.onRefresh to the owner's refresh method, passing true.
 */
package com.mivorio.dev128364.app130095;

final class Youtube18976RefreshListener implements RefreshCallback {

  final Youtube18976 owner;

  Youtube18976RefreshListener(Youtube18976 owner) {
	this.owner = owner;
  }


  @Override
  public final void onRefresh() {
	owner.refresh(true);
  }
}
