package com.arcsoft.closeli.widget;
public class DateSelectDialog extends android.app.DatePickerDialog { public DateSelectDialog(android.content.Context c, android.app.DatePickerDialog.OnDateSetListener l, int y, int m, int d){super(c,l,y,m,d);} } {}
