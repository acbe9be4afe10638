package com.arcsoft.closeli.dragsort;
public class DragController {}
