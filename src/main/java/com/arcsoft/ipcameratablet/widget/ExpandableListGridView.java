package com.arcsoft.ipcameratablet.widget;
public class ExpandableListGridView extends com.arcsoft.closeli.widget.XListView { public ExpandableListGridView(android.content.Context c){super(c);} } {}
