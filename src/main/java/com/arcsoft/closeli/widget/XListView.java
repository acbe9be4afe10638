package com.arcsoft.closeli.widget;
public class XListView extends android.widget.ExpandableListView { public XListView(android.content.Context c){super(c);} } {}
