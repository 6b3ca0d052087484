/*
 * Forwards each RefreshCallback.onRefresh to the owner's refresh method, passing true.
 */
package com.mivorio.dev128364.app130095;

final class Youtube18977RefreshListener implements RefreshCallback {

  final Youtube18977 owner;

  Youtube18977RefreshListener(Youtube18977 owner) {
	this.owner = owner;
  }


  @Override
  public final void onRefresh() {
	owner.refresh(true);
  }
}
