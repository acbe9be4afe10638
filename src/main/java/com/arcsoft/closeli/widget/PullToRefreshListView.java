package com.arcsoft.closeli.widget;
public class PullToRefreshListView extends android.widget.ListView { public PullToRefreshListView(android.content.Context c){super(c);} } {}
