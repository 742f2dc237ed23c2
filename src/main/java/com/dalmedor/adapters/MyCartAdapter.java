/*
 * Renders the shopping cart as two kinds of rows chosen per entry by getEnd(): item rows and a
 * closing summary row. Item rows show an image, names, unit cost, a 1 to 20 quantity spinner and a
 * line total; changing the quantity or tapping remove rewrites the static MyCart_Fragment.CART_URL
 * and replaces the content frame with a fresh cart fragment, which is how the change reaches the
 * server. The summary row shows totals and a promo-code field; applying a code posts it with
 * Volley and, when the discount is nonzero, sets PROMO_CHECK and reloads the cart. Several values
 * are static and so outlive any one adapter: the typed promo code, the discount and PROMO_CHECK,
 * which decides whether the summary offers the entry field or shows the discount.
 */
package com.dalmedor.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.MyCartEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.main.GiftWrapInfo_Fragment;
import com.dalmedor.main.MyCart_Fragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCartAdapter extends ArrayAdapter <MyCartEntry> implements ConstantVariables {
	public MyCart_Fragment myCart;
	public static Context context;
	public FragmentTransaction ft;
    private static ArrayList<MyCartEntry>mEntries=new ArrayList<MyCartEntry>();
    private LayoutInflater mInflater;
	private ArrayList<MyCartEntry> mData;
	public ListView mCartListView;
	private static MyCartAdapter mAdapter;
	private static MyCartEntry cartEntryEnd;
	private static MyCartEntry cartEntry;
	/**
	 * Maps a row position to the spinner index the user picked (quantity minus one); it is
	 * recreated in the constructor, so a new adapter forgets earlier picks.
	 */
	public static HashMap<Integer,Integer> hash;
	public static String merchant_name="",deal_id="",deal_name="",quantity="",total_cost="",initial_amount="",discount_amount="";
    public static String thumbnailUrl="";
    public static boolean PROMO_CHECK=false;
    public static String promo_discount="";
    public ArrayAdapter adapter;
	public ArrayList<String> strings;
	/**
	 * Static, so a typed code survives the adapter being rebuilt and is put back into the field
	 * when the summary row is drawn again.
	 */
	public static String PROMO_CODE="";
	/**
	 * Holds the field text after the most recent edit; the watcher copies it into PROMO_CODE.
	 */
	public String tt ="";
	static ProgressDialog progressDialog;
	public MyCartAdapter(Context c, int textViewResourceId,ArrayList<MyCartEntry> entry) {
		super(c, textViewResourceId,entry);
		context=c;
		mData=entry;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/*
		 * For Spinner
		 */
		strings= new ArrayList<String>();
		for(int i=1;i<=20;i++)
		{
			strings.add(""+i);
		}
		hash = new HashMap<Integer, Integer>();
		myCart=new MyCart_Fragment();
		progressDialog =new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("Loading...");
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		LayoutInflater  service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter=new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, strings);
		final MyCartEntry entry = (MyCartEntry) getItem(position);
		// The entry flag picks the layout: the summary row for the end entry, an item row
		// otherwise.
		if(entry.getEnd())
		{
			row=service.inflate(R.layout.my_cart_end, parent,false);		
			ViewHolder_cartEnd holder=(ViewHolder_cartEnd)row.getTag(R.id.id_cartHolderEnd);
			if(holder==null)
			{
				holder=new ViewHolder_cartEnd(row);
				row.setTag(R.id.id_cartHolderEnd,holder);
			}
			// Before a code is accepted the entry field is shown, prefilled with the last typed
			// code; afterwards the field is hidden and the discount line shown instead.
			if(!PROMO_CHECK)
			{
				holder.promoCode.setText(PROMO_CODE);
				holder.promo_layout.setVisibility(View.VISIBLE);
				holder.promo_valid_layout.setVisibility(View.GONE);
			}
			else
			{
				holder.promo_layout.setVisibility(View.GONE);
				holder.promo_valid_layout.setVisibility(View.VISIBLE);
				holder.promoDiscount.setText("Discounted Amount:(-) \u20b9"+promo_discount);
			}
			
			if(MyCart_Fragment.gift_wrap_master)
			{
				holder.gift_layout.setVisibility(View.GONE);
			}
			else
			{
				holder.gift_layout.setVisibility(View.GONE);
			}			
			// Opens the gift-wrap screen in the content frame and keeps the cart on the back
			// stack.
			holder.gift_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ft= AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new GiftWrapInfo_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
					
				}
			});
			holder.finalAmount.setText("Rs. " + entry.getFinalAmount());
			holder.finalItems.setText("" + entry.getFinalItems());
			
			holder.promoCode.requestFocus();
			// Only afterTextChanged reads the new text; the other two callbacks copy the previous
			// value, so PROMO_CODE matches the field once each edit completes.
			holder.promoCode.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					PROMO_CODE=tt;
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					PROMO_CODE=tt;
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					tt=s.toString();
					PROMO_CODE=tt;
				}
			});
			holder.applyCode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty code only shows a toast and sends no request.
					if(PROMO_CODE.equals(""))
					{
						Toast.makeText(context, "Field is empty", Toast.LENGTH_SHORT).show();
					}
					else
					{
						JSONPromoCodeParser();
					}
				}
			});
		}
		else
		{
			row=service.inflate(R.layout.my_cart, parent,false);
			ViewHolder holder=(ViewHolder)row.getTag(R.id.id_cartHolder);
			if(holder==null)
			{
				holder=new ViewHolder(row);
				row.setTag(R.id.id_cartHolder,holder);
			}
			if(entry.getThumbnailUrl()!=null)
            {
            	holder.image.setImageUrl(entry.getThumbnailUrl(),ImageCacheManager.getInstance().getImageLoader());
            }
            else
            	{
            		holder.image.setImageResource(R.drawable.dalmedor_logo);
            	}
			holder.spinner.setAdapter(adapter);
			// A pick stored for this position wins; otherwise the server quantity is used, capped
			// at the last index, e.g. quantity 5 selects index 4 and quantity 25 selects index 19.
			if(hash.get(position)!=null)
			{
				holder.spinner.setSelection(hash.get(position));
			}
			else
			{
				if(Integer.parseInt(entry.getQuantity())>20)
				{
					holder.spinner.setSelection(19);
				}
				else
				{
					holder.spinner.setSelection(Integer.parseInt(entry.getQuantity())-1);
				}
				
			}			
			holder.cost.setText("Rs. " + entry.getCost() + " x ");
			holder.merchant_name.setText(Html.fromHtml(entry.getMerchant_name()));
			holder.deal_name.setText(Html.fromHtml(entry.getDeal_name()));
			// Line total is unit cost times quantity, e.g. cost "250.0" with stored index 2 gives
			// 250.0 × 3 = 750.0, printed by Double.toString as "750.0".
			double cost = Double.parseDouble(entry.getCost());
			double quant;
			if(hash.get(position)!=null)
			{										        			
	        	 // The stored value is a spinner index, so one is added to get the quantity.
	        	 quant = Double.parseDouble(hash.get(position).toString())+1;					        	
			}
			else
			{
				quant = Double.parseDouble(entry.getQuantity());
			}
	        double total = cost*quant;
	        String String_total = Double.toString(total);
	        holder.total_amount.setText("Rs. "+String_total);
			// Android also fires this for the preset selection after layout; the comparison with
			// the server quantity means only a value that differs triggers a reload.
			holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) 
				{									
						hash.put(position, pos);	        	
			        	int currentSelectedValue=hash.get(position)+1;
						if((hash.get(position)+1)!=Integer.parseInt(entry.getQuantity()))
	        			{
	        				ft= AppController.manager.beginTransaction();
	        				PROMO_CHECK=false;
	        				// The update path carries the my_cart segment, the deal id, the new
	        				// quantity and method_update; the new fragment loads from it, and
	        				// promo state is cleared because the total changes.
	        				MyCart_Fragment.CART_URL="https://www.shop.example/dealapi/"+MyCart_Fragment.my_cart+"/"+entry.getDeal_id()+"/"+currentSelectedValue+MyCart_Fragment.method_update;
	        				new MyCart_Fragment();
	        				ft.addToBackStack(null);
	        				ft.replace(R.id.content_frame, new MyCart_Fragment());
	        				ft.commitAllowingStateLoss();
	        			}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
			});
			// Removal drops the entry locally and redraws the list right away, then reloads the
			// cart through the delete URL so the server copy matches.
			holder.remove.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                ft= AppController.manager.beginTransaction();
	                // position is the bind-time index captured by this listener.
	                mData.remove(position);
	                notifyDataSetChanged();
	                PROMO_CHECK=false;
	                MyCart_Fragment.CART_URL="https://www.shop.example/dealapi/"+MyCart_Fragment.my_cart+"/"+entry.getDeal_id()+"/"+MyCart_Fragment.cartItem_delete+MyCart_Fragment.method_update;
	                MyCart_Fragment.MY_CART_URL_CHECK=false;
	                MyCart_Fragment.Cart_instance=true;
	                new MyCart_Fragment(); 
	                ft.remove(new MyCart_Fragment());
	                ft.replace(R.id.content_frame, new MyCart_Fragment());
	                ft.addToBackStack(null);
	                ft.commitAllowingStateLoss();
	            }
	        });
		}
		return row;
	}
	/*
	 *   Promo code
	 */
		public void JSONPromoCodeParser()
	    {
			// Credentials come from the stored login preferences; hash_key is
			// AppController.md5Java applied to username, password and a fixed suffix joined
			// together.
			final String device_field="native_app";
			final String password = AppController.LoginPreferences.getString("password", "");
			final String username = AppController.LoginPreferences.getString("username", "");
			final String hash_key=AppController.md5Java(username + password + "HASH_SALT_PLACEHOLDER");
			StringRequest strReqCount = new StringRequest(Request.Method.POST,"https://www.shop.example/dealapi/applypromo",StringReqSuccessListenerPromo(),StringReqErrorListenerPromo())
			{
	                 protected Map<String, String> getParams()throws AuthFailureError
	                 {
	                     Map<String, String> params = new HashMap<String, String>();
	                     params.put("device_field",device_field);
	                     params.put("hash_key",hash_key);
	                     params.put("usr",username);
	                     // getParams runs when Volley sends the request, so the code sent is
	                     // PROMO_CODE at send time, not at click time.
	                     params.put("promo_code",PROMO_CODE);
	                     return params;
	                 }
	            };
	            // Allows 40 seconds per attempt with Volley's default retry count and backoff.
	            strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	            RequestManager.getRequestQueue().add(strReqCount); 
	    }
		
		private Response.Listener<String> StringReqSuccessListenerPromo() {
			return new Response.Listener<String>() {
				@Override
				public void onResponse(String response) 
				{
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response);
						// The success field is split on '|' and its third piece taken as the
						// discount, e.g. "x|y|150" gives "150".
						promo_discount=jsonObject.getString("promo_code_success").split("[|]")[2];
						// A discount of "0" only shows a toast; any other value marks the code as
						// applied and reloads the plain cart URL so totals are fetched again.
						if(promo_discount.equals("0"))
						{
							Toast.makeText(getContext(), "No discount", Toast.LENGTH_SHORT).show();
						}
						else
						{
							PROMO_CHECK=true;
							MyCart_Fragment.CART_URL="https://www.shop.example/dealapi/"+MyCart_Fragment.my_cart;
							MyCart_Fragment.MY_CART_URL_CHECK=true;
							MyCart_Fragment.Cart_instance=true;
							ft= AppController.manager.beginTransaction();		
			                MyCart_Fragment myCartFrag=new MyCart_Fragment(); 
			                // A separate new instance is passed to remove; the new fragment built
			                // above is what actually replaces the content frame.
			                ft.remove(new MyCart_Fragment());
			                ft.replace(R.id.content_frame,myCartFrag);
			                ft.addToBackStack(null);
			                ft.commitAllowingStateLoss();
						}
					} 
					catch (JSONException e) 
					{
						// response was not JSON at all
						if(jsonObject==null)
						{
							// A null object means the body could not be parsed as JSON, so the
							// failure is dropped silently.
							return;
						}
						try 
						{
							// The body parsed but lacked the success field; an error message under
							// this key is shown and the promo stays unapplied.
							String tdError=jsonObject.getString("TDerror");
							{
								PROMO_CHECK=false;
								Toast.makeText(context,""+jsonObject.getString("TDerror"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) 
						{
							e1.printStackTrace();
						}	
					}
				}
			};
		}
		/**
		 * Network failures and timeouts both end in the same timeout dialog.
		 */
		private Response.ErrorListener StringReqErrorListenerPromo() {
			return new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showErrorDialog();
				}
			};
		}
	 
    /**
     * Posts to the given URL with the credentials held as statics on MyCart_Fragment, allowing 12
     * seconds per attempt.
     */
    public void JSONCartItemUpdate(String url)
    {
    	StringRequest strReq = new StringRequest(Request.Method.POST,url,StringReqSuccessListener(),myStringReqErrorListener())
		{
                 protected Map<String, String> getParams()throws AuthFailureError
                 {
                     Map<String, String> params = new HashMap<String, String>();
                     params.put("device_field",MyCart_Fragment.device_field);
                     params.put("hash_key", MyCart_Fragment.hash_key);
	                 params.put("usr",MyCart_Fragment.username);
                     return params;
                 }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(12000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	            RequestManager.getRequestQueue().add(strReq); 
    }

    private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) 
			{
				JSONObject jsonObject = null;
				try 
				{
					// The body is parsed and then discarded; nothing in the cart is updated from
					// it.
					jsonObject = new JSONObject(response);
				} catch (JSONException e) 
				{		
				}
			}
		};
	}

	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorDialog();
			}
		};
	}
	
	/*
	 * Timeout Dialog
	 */
	private void showErrorDialog() 
	{
	    // Built on the adapter's context; the OK button only closes the dialog.
	    final AlertDialog.Builder b;
	    b = new AlertDialog.Builder(getContext());
	        b.setMessage("Connection Timeout");
	        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) 
	            {
	            }
	        });
	    b.show();
	}

	/**
	 * Holds the item-row views, looked up once and given their fonts when the row is built.
	 */
	private class ViewHolder {
		TextView total_amount,merchant_name,cost,deal_name,discount;
		ListView listView;
		ImageView remove;
		Spinner spinner;
		NetworkImageView image;

		public ViewHolder(View v) 
		{
			super();
			image = (NetworkImageView) v.findViewById(R.id.masterImage);
			deal_name = (TextView) v.findViewById(R.id.dealName);
			cost = (TextView) v.findViewById(R.id.amount);
			merchant_name = (TextView) v.findViewById(R.id.merchantName);
			listView=(ListView)v.findViewById(R.id.static_list);
			remove=(ImageView)v.findViewById(R.id.removeItem);
			total_amount=(TextView)v.findViewById(R.id.totalAmount);
			spinner=(Spinner)v.findViewById(R.id.quantity);
			
			deal_name.setTypeface(OpenSans_Regular);
			cost.setTypeface(OpenSans_Regular);
			merchant_name.setTypeface(OpenSans_Bold);
			total_amount.setTypeface(OpenSans_Regular);
			merchant_name.setTextSize(15);
			v.setTag(this);
		}
	}
	
	/**
	 * Holds the summary-row views, including the promo entry and discount layouts whose visibility
	 * getView switches.
	 */
	private class ViewHolder_cartEnd {
		TextView finalAmount,finalItems,promo,amount,summary,promoDiscount;
		EditText promoCode;
		Button applyCode;
		LinearLayout promo_layout,gift_layout,promo_valid_layout;
		public ViewHolder_cartEnd(View v) 
		{
			super();		
			finalAmount=(TextView)v.findViewById(R.id.finalAmount);
			finalItems = (TextView) v.findViewById(R.id.finalItems);
			promoCode = (EditText) v.findViewById(R.id.promoCode);
			promo=(TextView)v.findViewById(R.id.promo_text);
			summary=(TextView)v.findViewById(R.id.summary);
			amount=(TextView)v.findViewById(R.id.amount_text);
			promoDiscount=(TextView)v.findViewById(R.id.promoDiscount);
			applyCode=(Button)v.findViewById(R.id.applyCode);
			promo_layout=(LinearLayout)v.findViewById(R.id.promo_layout);
			promo_valid_layout=(LinearLayout)v.findViewById(R.id.promo_valid_layout);
			gift_layout=(LinearLayout)v.findViewById(R.id.gift_layout);
			finalAmount.setTypeface(OpenSans_Bold);
			finalItems.setTypeface(OpenSans_Bold);
			promo.setTypeface(OpenSans_Regular);
			amount.setTypeface(OpenSans_Regular);
			summary.setTypeface(OpenSans_Bold);
			summary.setTextSize(15);
			applyCode.setTypeface(OpenSans_Regular);
			v.setTag(this);
		}
	}

}
