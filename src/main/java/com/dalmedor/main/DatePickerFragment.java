/*
 * Shows a date picker preset to the stored user_dob, or else today. Unless setCallBack supplied
 * another listener before the dialog is built, the chosen day, month and year are recorded in
 * static fields.
 */
package com.dalmedor.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
implements DatePickerDialog.OnDateSetListener,ConstantVariables {

	public static int day_pass=0,month_pass=0,year_pass=0;
	DatePickerDialog.OnDateSetListener onDateSet;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the stored date of birth, or else the current date, as the default date in the picker
		DatePickerDialog dateDialog;
		// Falls back to this fragment as the listener, so onDateSet below fills the static fields.
		if (onDateSet == null) onDateSet = this;

		String storeDate = AppController.LoginPreferences.getString("user_dob", "");
		if (!storeDate.equals("")) {
			// user_dob is expected as day-month-year; for example, "07-03-1990" gives day 7, month
			// 3 and year 1990. A missing part or non-number throws.
			String[] splt = storeDate.split("[-]");
			int day = Integer.parseInt(splt[0]);
			int month = Integer.parseInt(splt[1]);
			int year = Integer.parseInt(splt[2]);
			// DatePickerDialog months are zero-based, so stored month 3 is passed as 2.
			dateDialog = new DatePickerDialog(getActivity(), onDateSet, year, month-1, day);
		}else {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			dateDialog = new DatePickerDialog(getActivity(), onDateSet, year, month, day);
		}
		
		return dateDialog;
	}

	public void setCallBack(DatePickerDialog.OnDateSetListener onDate) {
		onDateSet = onDate;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Log.e("YEAR", ""+year);
		// Stored exactly as delivered, so month_pass is zero-based; March is 2.
		day_pass=day;
		month_pass=month;
		year_pass=year;
	}
}
