/*
 * Forwards each RefreshCallback.onRefresh to the owner's refresh method, passing true.
 */
package com.mivorio.dev128364.app130095;

final class Youtube128225RefreshListener implements RefreshCallback {

  final Youtube128225 owner;

  Youtube128225RefreshListener(Youtube128225 owner) {
	this.owner = owner;
  }


  @Override
  public final void onRefresh() {
	owner.refresh(true);
  }
}
