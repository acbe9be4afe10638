package com.arcsoft.ipcameratablet;

/**
 * One check of the app version against the page's cameras: the page and the camera ids (clients)
 * the check was sent for. Its result callback (MainTabletPage$4$1) pairs each camera with the
 * answer for it and keeps them in the page's update list.
 */
class MainTabletPage$4 {
  final MainTabletPage page;
  final String[] clients;

  MainTabletPage$4(MainTabletPage page, String[] clients) {
    this.page = page;
    this.clients = clients;
  }
}
