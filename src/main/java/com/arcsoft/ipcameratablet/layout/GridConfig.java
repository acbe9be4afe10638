package com.arcsoft.ipcameratablet.layout;
public class GridConfig {}
