/*
 * Builds a form for creating or editing a template (title, amount, income or outgo type, account,
 * category and currency) and posts it through GTemplateHome.save. onViewCreated fills the template
 * from the fragment arguments when editing, then calls fetchCategories and prepareCurrencies. The
 * category request's success callback parses income categories, outgo categories and accounts into
 * index-aligned object and title lists. On the UI thread it then wires the type radio group and
 * calls prepareCatsAndAccounts to bind the spinners. Spinner listeners keep selectedCategory,
 * selectedAccount and selectedCurrency, which onClick copies into template before saving, and
 * amounts are parsed back from the displayed text with a formatter for the selected currency.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Currency;
import com.renvovia.giderimvar.model.GTemplate;
import com.renvovia.giderimvar.model.GTemplateHome;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentAddGTemplate extends FragmentBase implements View.OnClickListener {

	@InjectView(R.id.textAmount)
	EditText textAmount;
	@InjectView(R.id.buttonSave)
	Button buttonSave;
	@InjectView(R.id.textTitle)
	TextView textTitle;
	@InjectView(R.id.accounts)
	Spinner spinnerAccount;
	@InjectView(R.id.categories)
	Spinner spinnerCategory;
	@InjectView(R.id.currencies)
	Spinner currencies;
	@InjectView(R.id.type)
	RadioGroup radioType;
	
	/**
	 * Currency formatter that prepareCurrencies sets and the currency spinner reassigns; getAmount
	 * builds its own local formatter instead of reading this one.
	 */
	NumberFormat formatter;
	/**
	 * The object that save sends; type 1 is income and 2 is outgo, matching the radio group
	 * handling below.
	 */
	GTemplate template = new GTemplate();
	/**
	 * Each object list is index-aligned with its title list further down, so a spinner position
	 * selects the object at the same index; only fetchCategories fills them.
	 */
	ArrayList<Category> incomeCategories = new ArrayList<Category>();
	ArrayList<Category> outgoCategories = new ArrayList<Category>();
	ArrayList<Account> accounts = new ArrayList<Account>();
	ArrayList<String> incomeCatTitles = new ArrayList<String>();
	ArrayList<String> outgoCatTitles = new ArrayList<String>();
	ArrayList<String> accountTitles = new ArrayList<String>();
	
	/**
	 * Set by the spinner listeners; selectedCurrency can also be set from the edit arguments or by
	 * the default in prepareCurrencies.
	 */
	Category selectedCategory;
	Account selectedAccount;
	Currency selectedCurrency;
	
	/**
	 * Raw entry string handed to the num pad dialog and updated by its listener; it starts empty.
	 */
	String amountStr = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		trackPage("ADD_GTEMPLATE");
		View rootView = inflater.inflate(R.layout.fragment_add_template, container, false);      
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState) { 
		super.onViewCreated(view, savedInstanceState); 
		buttonSave.setOnClickListener(this);
		textAmount.setOnClickListener(this);
		template.type = 2;
		template = new GTemplate();
		Bundle args = getArguments();
		// Default formatter, which prepareCurrencies replaces once a currency is known.
		formatter = getFormatter("TRY");
		// an "id" argument means an existing template is being edited
		if(args != null) {
			if(args.getString("id")!=null) {
				template.id = args.getString("id");
				template.title = args.getString("title"); 
				// Only type 1 changes the radio group; any other value leaves the layout's
				// initially checked button.
				template.type = args.getInt("type");
				template.amount = args.getDouble("amount");
				template.currency = new Currency();
				template.currency.id = args.getString("currency");
				selectedCurrency = template.currency;
				// The code is derived by uppercasing the id, e.g. "usd" becomes "USD", and is
				// later matched against currenciesDefault codes.
				selectedCurrency.code = selectedCurrency.id.toUpperCase();
				template.account = new Account();
				template.account.id = args.getString("acn");
				template.cid = new Category();
				template.cid.id =  args.getString("cid");
				textTitle.setText(template.title);	
				// This local formatter shadows the field and is used only to show the stored
				// amount.
				NumberFormat formatter = getFormatter(selectedCurrency.code);
				textAmount.setText(formatter.format(template.amount));
				
				if(template.type == 1) {
					radioType.check(R.id.typeIncome);
				}
			}
		}
		
		

		textAmount.setOnClickListener(this);
		buttonSave.setOnClickListener(this);
		// fetchCategories is asynchronous, so the category and account spinners stay unbound until
		// its response arrives. prepareCurrencies runs after selectedCurrency may have been set
		// from the arguments, which lets the stored currency be preselected.
		fetchCategories();
		prepareCurrencies();
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		 
		switch(v.getId()) {
		    case R.id.textAmount:
		    	    // The dialog receives the current entry string and currency code; its listener
		    	    // stores the new raw string and shows the formatted one.
		    	    DialogNumPadAmount dialogNumPad = new DialogNumPadAmount((BaseActivity) getActivity(), amountStr, selectedCurrency.code);
					dialogNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());            
		            dialogNumPad.init();
					dialogNumPad.show();
					dialogNumPad.setListener(new DialogNumPadAmount.Listener() {
						@Override
						public void onAmountChanged(String txt, String formattedAmount) {						
							amountStr = txt;
							textAmount.setText(formattedAmount);
						}			        	
			        });	       
		            break;
		     case R.id.buttonSave:		    	
					// The amount is parsed back from the displayed text, not taken from amountStr.
					template.amount = getAmount();
					template.title = textTitle.getText().toString();
					template.account = selectedAccount;
					
					// Any checked id other than typeOutgo, including none, is saved as income.
					if(radioType.getCheckedRadioButtonId() == R.id.typeOutgo) {
						template.type=2;
					} else {
						template.type=1;
					}
					
					
					template.currency = selectedCurrency;
					template.cid = selectedCategory;
					
					GTemplateHome home = new GTemplateHome();
					home.save(template, this.getActivity(), new FinanceAPI.Listener() {
						
						@Override
						public void requestSuccess(Response response) throws IOException,
								Exception {
							
							// The success callback may run off the main thread, so the response is
							// read and shown inside runOnUiThread.
							getActivity().runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
						            try {
										// An "error" key replaces the success message and keeps
										// the screen open; otherwise an "info" message is shown if
										// present, and the fragment closes through onBackPressed.
										JSONObject jsonBody = new JSONObject(response.body().string());
										String msg = getString(R.string.success_message);
										boolean error = false;
										if(jsonBody.has("error")) {
											msg = jsonBody.getString("error");
											error = true;
										} else if(jsonBody.has("info")){
											msg = jsonBody.getString("info");
										}
										FinanceUtil.showMessage(getActivity(), msg, null);
										if(!error)
											getActivity().onBackPressed();
									} catch (Exception e) {
										e.printStackTrace();
										FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
									}
						        }
						      });
														
						}
						
						@Override
						public void requestFailure(Request request, Exception exception) {
							// Failures go to requestError, which shows a toast only while the
							// fragment is attached.
							requestError(exception);
						}
						
						@Override
						public void requestError(Exception exception) {	
							if (isAdded())
								FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
						}
					});
					break;
		    default:
		    		break;
		}			
	}
	
	/**
	 * Parses the displayed amount with a formatter for the selected currency. Empty text or a
	 * ParseException yields 0.0. NumberFormat.parse reads from the start of the text and may stop
	 * before its end.
	 */
	protected double getAmount() {
		NumberFormat formatter =getFormatter(selectedCurrency.code);
		Double amount = 0.0;
		String txtAmount = textAmount.getText().toString();
		if(!txtAmount.equals("")) {
			try {
				amount = formatter.parse(txtAmount).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return amount;
	}
	
	protected void prepareCurrencies() {
		// With no currency from the edit arguments, the first entry of currenciesDefault is used.
		if(selectedCurrency == null)
			selectedCurrency = currenciesDefault.get(0);
		formatter = getFormatter(selectedCurrency.code);
		
		// currenciesDefaultTitles must be index-aligned with currenciesDefault, because positions
		// from this adapter index currenciesDefault.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, currenciesDefaultTitles);         
        currencies.setAdapter(adapter);
        
        int i=0;
        // Scans every entry without breaking; the spinner ends on the last entry whose code
        // matches.
        for(Currency currency:currenciesDefault) {
        	if(currency.code.equals(selectedCurrency.code))
        		currencies.setSelection(i);
        	i++;
        }        
        currencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The amount is parsed with the previous currency's formatter before
				// selectedCurrency changes, then reformatted in the new one. The numeric value is
				// kept while its display format changes.
				Double amount = getAmount();
				selectedCurrency = currenciesDefault.get(position);
				formatter = getFormatter(selectedCurrency.code);
				textAmount.setText(formatter.format(amount));
				template.currency = selectedCurrency;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
				selectedCurrency = currenciesDefault.get(0);	
			}
		});
	}
	
	/**
	 * Called after each fetch and on each type change. It rebinds the category spinner to the list
	 * for template.type, restores stored category and account selections by id, and rebinds the
	 * account spinner.
	 */
	public void prepareCatsAndAccounts() {
			if(template.type == 1) {
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, incomeCatTitles);         
		        spinnerCategory.setAdapter(adapter);  
			} else {
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, outgoCatTitles);         
		        spinnerCategory.setAdapter(adapter); 
			}
	        
	        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					ArrayList<Category> cats;
					// The type is read when the event fires, so it must still match the adapter
					// chosen above, or the position would index the other list.
					if(template.type == 1)
						cats = incomeCategories;
					else
						cats = outgoCategories;
					
					selectedCategory = cats.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
										
				}
			});
	        
	        // Restores a stored category by comparing ids in the list for the current type; with
	        // no match the spinner keeps its default position.
	        if(template.cid != null) {
				if(template.type==1) {
					int i=0;	
					for(Category category:incomeCategories) {
						if(category.id.equals(template.cid.id)) {
							spinnerCategory.setSelection(i);
							break;
						}
						i++;
					}				
				} else if(template.type==2) {
					int i=0;
					for(Category category:outgoCategories) {
						if(category.id.equals(template.cid.id)) {
							spinnerCategory.setSelection(i);
							break;
						}
						i++;
					}			
				}
			} 
	        
	        // The account adapter is rebuilt on every call, so a type change also resets the
	        // account spinner before the stored account is reselected.
	        final ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, accountTitles);         
	        spinnerAccount.setAdapter(adapter3);  
	        
	        spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					selectedAccount = accounts.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
										
				}
			});
	        
	        // In create mode template.account is null, so the account spinner keeps its first
	        // entry.
	        if(template.account != null) {
	        	int i=0;
	        	for(Account account:accounts) {
	        		if(account.id.equals(template.account.id)) {
	        			spinnerAccount.setSelection(i);
	        			break;
	        		}
	        		i++;
	        	}	        		        
			}

	}
	
	public void fetchCategories() {
		
		// The extra parameters are joined with "&" onto the URL returned by attachUserToUrl; the
		// parsing below expects categories and an "accounts" array in the reply.
		String categoryUrl = attachUserToUrl(FinanceURLS.URL_CATEGORY); 
		categoryUrl += "&withaccounts=true&query=true&type=5";
		FinanceAPI request = new FinanceAPI(new FinanceAPI.Listener() {

			@Override
			public void requestFailure(Request request, Exception exception) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getActivity()
											.getApplicationContext(),
									getString(R.string.msg_request_error),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			public void requestSuccess(Response response)
					throws Exception {
				// Expects response.categories.incomes, response.categories.outgos and
				// response.accounts; a missing key throws a JSONException out of requestSuccess.
				JSONObject jsonResponse = new JSONObject(response
						.body().string())
						.getJSONObject("response");
				JSONObject jsonCategories = jsonResponse
						.getJSONObject("categories");
				JSONArray jsonAccounts = jsonResponse
						.getJSONArray("accounts");
				JSONArray jsonCategoryIncome = jsonCategories
						.getJSONArray("incomes");
				JSONArray jsonCategoryOutgo = jsonCategories
						.getJSONArray("outgos");

				// All six lists are cleared first, so a repeated fetch replaces entries instead of
				// appending duplicates.
				accounts.clear();
				outgoCategories.clear();
				incomeCategories.clear();
				accountTitles.clear();
				outgoCatTitles.clear();
				incomeCatTitles.clear();
				
				for (int i = 0; i < jsonCategoryIncome.length(); i++) {
					JSONObject jsonCategory = (JSONObject) jsonCategoryIncome
							.get(i);
					Category category = new Category(jsonCategory);
					incomeCatTitles.add(category.name);
					incomeCategories.add(category);

				}

				for (int i = 0; i < jsonCategoryOutgo.length(); i++) {
					JSONObject jsonCategory = (JSONObject) jsonCategoryOutgo
							.get(i);
					Category category = new Category(jsonCategory);
					outgoCatTitles.add(category.name);
					outgoCategories.add(category);
					
				}
				
				for (int i = 0; i < jsonAccounts.length(); i++) {
					JSONObject jsonAccount = (JSONObject) jsonAccounts.get(i);
					Account account = new Account(jsonAccount);
					accountTitles.add(account.title);
					accounts.add(account);
				}
				
				// Parsing runs on the callback thread and only view work is posted to the UI
				// thread. The radio listener is registered only here, after the lists are filled,
				// so a type change rebinds spinners to loaded data.
				getActivity().runOnUiThread(
						new Runnable() {
							public void run() {	
								radioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {									
									@Override
									public void onCheckedChanged(RadioGroup group, int checkedId) {
										if(checkedId == R.id.typeOutgo) {
											template.type = 2;
										} else {
											template.type = 1;
										}
										
										prepareCatsAndAccounts();									
									}
								});
								
								prepareCatsAndAccounts();
							}
						});

			}

			@Override
			public void requestError(Exception exception) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getActivity()
											.getApplicationContext(),
									getString(R.string.msg_request_error),
									Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		}, getActivity().getApplicationContext());
		// Starts the GET request; all results arrive through the listener above.
		request.get(categoryUrl);
	}
}
