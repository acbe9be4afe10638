package com.arcsoft.closeli.widget;
public class StepIndicator {}
