/*
 * Forwards each RefreshCallback.onRefresh to the owner's refresh method, passing true.
 */
package com.mivorio.dev128364.app130095;

final class Youtube18975RefreshListener implements RefreshCallback {

  final Youtube18975 owner;

  Youtube18975RefreshListener(Youtube18975 owner) {
	this.owner = owner;
  }


  @Override
  public final void onRefresh() {
	owner.refresh(true);
  }
}
