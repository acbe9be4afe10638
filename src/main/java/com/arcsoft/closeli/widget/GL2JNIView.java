package com.arcsoft.closeli.widget;
public class GL2JNIView extends android.view.SurfaceView { public GL2JNIView(android.content.Context c){super(c);} } {}
