package com.dalmedor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

/**
 * Builds a coupon table: a header row, three item rows, then a footer with the total.
 */
public class FragmentTab1 extends SherlockFragment implements
		ConstantVariables {

	public TableLayout couponLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.thanking_screen, container, false);
		couponLayout = (TableLayout) view.findViewById(R.id.couponLayout);
		LayoutInflater inflaterRowHeader = getActivity().getLayoutInflater();
		// Inflated with couponLayout as parent for its layout params but not attached, so addView
		// adds each row exactly once.
		TableRow rowHeader = (TableRow) inflaterRowHeader.inflate(
				R.layout.coupon_row_header, couponLayout, false);
		couponLayout.addView(rowHeader);

		for (int i = 0; i < 3; i++) {
			LayoutInflater inflaterRow = getActivity().getLayoutInflater();
			TableRow row = (TableRow) inflaterRow.inflate(R.layout.coupon_row,
					couponLayout, false);
			TextView serialNo = (TextView) row.findViewById(R.id.serial_no);
			// Serial numbers start at 1, giving rows 1, 2, 3.
			serialNo.setText("" + (i + 1));
			TextView item = (TextView) row.findViewById(R.id.itemNew);
			item.setText("Deal Name fgfesf sad fasd fa a  adsfas sadf a etefg sdf gsd gs ");
			TextView quantity = (TextView) row.findViewById(R.id.quantityNew);
			quantity.setText("12");
			TextView price = (TextView) row.findViewById(R.id.priceNew);
			price.setText("\u20b9545");
			couponLayout.addView(row);
		}

		LayoutInflater inflaterRowFooter = getActivity().getLayoutInflater();
		TableRow rowFooter = (TableRow) inflaterRowFooter.inflate(
				R.layout.coupon_row_footer, couponLayout, false);
		TextView amountFooter = (TextView) rowFooter
				.findViewById(R.id.totalAmount);
		amountFooter.setText("Total Amount: \u20b9797");
		couponLayout.addView(rowFooter);

		return view;
	}
}
