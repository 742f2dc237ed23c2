/*
 * Opens a 24-hour TimePickerDialog preset to the current hour and minute. The chosen time goes to
 * the listener given to setCallBack before the dialog is created, not to this class's own empty
 * onTimeSet.
 */
package com.dalmedor.main;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener, ConstantVariables {
	TimePickerDialog.OnTimeSetListener onTimeSet;
	public static int day_pass = 0, month_pass = 0, year_pass = 0;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Calendar c = Calendar.getInstance();
		int hour = c.getTime().getHours();
		int minute = c.getTime().getMinutes();
		return new TimePickerDialog(getActivity(), onTimeSet, hour, minute, true);
	}

	public void setCallBack(TimePickerDialog.OnTimeSetListener onTime) 
	{
		onTimeSet = onTime;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	{
	}
}
