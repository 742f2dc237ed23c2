package com.dalmedor.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Date picker for the gift wrap delivery date: like DatePickerFragment, but it opens on today.
 */
public class DatePickerFragment_New extends DatePickerFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		return new DatePickerDialog(getActivity(), onDateSet, year, month, day);
	}
}
