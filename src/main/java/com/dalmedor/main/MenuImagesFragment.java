/*
 * One page of the menu card pager: it shows a single card image in a zoomable GestureImageView,
 * loaded through the shared Volley image cache, with a header, a page label and a close button.
 * The constructor takes the image path and its 0-based page index. Header text and page count come
 * from static fields of CategoryDetail_Fragment. A spinner shows until a bitmap arrives.
 */
package com.dalmedor.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.polites.android.GestureImageView;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.tdnew.R;

public final class MenuImagesFragment extends SherlockFragment implements ConstantVariables {

	String menuImageURL;
	public GestureImageView touchMenuImage;
	public View rootView;
	public TextView headerName, closeImage, pagination;
	public ProgressBar progress;
	public int currentPosition = 0;
	public ImageLoader imageLoader;

	public MenuImagesFragment(String menuImageURL, int currentPosition) {
		this.menuImageURL = menuImageURL;
		// The index is stored 1-based for display, so page 0 shows as 1.
		this.currentPosition = currentPosition + 1;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This field is set here, but onCreateView fetches the loader from the cache manager
		// again.
		imageLoader = ImageCacheManager.getInstance().getImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.menu_image_new, container,
				false);

		touchMenuImage = (GestureImageView) rootView
				.findViewById(R.id.imgDisplay);
		headerName = (TextView) rootView.findViewById(R.id.nameHeader);
		closeImage = (TextView) rootView.findViewById(R.id.closeImage);
		pagination = (TextView) rootView.findViewById(R.id.menuCard_pagination);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);

		// The bar is made indeterminate with the small loader drawable on white, so it spins
		// without reporting progress.
		Drawable draw = getResources().getDrawable(R.drawable.loader_small);
		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getActivity().getResources()
				.getDrawable(R.drawable.loader_small));

		// The category id picks the header: "103" gives Rate Card, "12" gives Tariff Card, and
		// anything else gives Menu Card. categoryIdCheck must be non-null or equals throws.
		if (CategoryDetail_Fragment.categoryIdCheck.equals("103")) {
			headerName.setText("Rate Card");
		} else if (CategoryDetail_Fragment.categoryIdCheck.equals("12")) {
			headerName.setText("Tariff Card");
		} else {
			headerName.setText("Menu Card");
		}
		pagination.setTypeface(OpenSans_Regular);
		// For page index 0 of 3 images the label reads "1 - 3 of  3", with two spaces before the
		// last count because of the extra " " piece.
		pagination.setText(currentPosition + " - "
				+ CategoryDetail_Fragment.menuCards_ImageURL.length + " of "
				+ " "
				+ CategoryDetail_Fragment.menuCards_ImageURL.length);

		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This pops the shared manager's back stack, leaving the card screen.
				AppController.manager.popBackStack();
			}
		});
		progress.setVisibility(View.VISIBLE);
		// The image path is appended to a fixed CDN base. An error leaves the spinner showing
		// because the error callback does nothing.
		ImageCacheManager.getInstance().getImageLoader()
				.get("https://cdn.shop.example/" + menuImageURL, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}

					@Override
					public void onResponse(ImageLoader.ImageContainer imgcontainer,
							boolean arg1) {

						// Volley's ImageLoader can call onResponse at once with a null bitmap when
						// the image is not cached. The check keeps the spinner until a real bitmap
						// arrives.
						if (imgcontainer.getBitmap() != null) {
							touchMenuImage.setImageBitmap(imgcontainer.getBitmap());
							progress.setVisibility(View.GONE);
							handler.removeCallbacks(mRun);
						}
					}
				});

		return rootView;

	}

	/**
	 * Created at construction on that thread's looper; the image callback cancels mRun on it once
	 * the bitmap is shown.
	 */
	public Handler handler = new Handler();
	public Runnable mRun;
}
