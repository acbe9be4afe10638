package com.arcsoft.closeli.widget;
public class CameraListView extends android.widget.ListView implements com.arcsoft.closeli.dragsort.DragSortableList { public CameraListView(android.content.Context c){super(c);} } {}
