/*
 * Forwards each RefreshCallback.onRefresh to the owner's refresh method, passing true.
 */
package com.mivorio.dev128364.app130095;

final class Youtube128214RefreshListener implements RefreshCallback {

  final Youtube128214 owner;

  Youtube128214RefreshListener(Youtube128214 owner) {
	this.owner = owner;
  }


  @Override
  public final void onRefresh() {
	owner.refresh(true);
  }
}
