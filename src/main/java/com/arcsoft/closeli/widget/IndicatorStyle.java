package com.arcsoft.closeli.widget;
public enum IndicatorStyle {}
