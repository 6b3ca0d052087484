package com.mivorio.dev128364.app130095;

/**
 * A website screen, as its WebsiteViewClient sees it: it shows a spinner on its Refresh item
 * while a page loads.
 */
interface WebsitePage extends WebPage
{
   /** Called with true when a page starts loading and with false when it has finished. */
   void setPageLoading(boolean loading);
}
