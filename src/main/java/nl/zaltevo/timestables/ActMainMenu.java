/*
 * Main menu of the free edition: it sets the recents-screen title, icon and colour, and runs
 * in-app billing for the single ad-removal product. onCreate creates the billing helper and starts
 * setup. When setup succeeds, mBillingServiceReady is set and the owned-items query runs; its
 * listener grants or clears the paid state through Versioning. A click on the upgrade button that
 * updateBuyButton wires up goes through buyClickHandler to the purchase flow, whose listener
 * records the purchase and refreshes the button. All three billing callbacks return at once if
 * onDestroy has already disposed and nulled mHelper, and each calls flagEndAsync before doing
 * more.
 */
package nl.zaltevo.timestables;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import java.security.NoSuchAlgorithmException;

import nl.zaltevo.timestables.util.IabHelper;
import nl.zaltevo.timestables.util.IabResult;
import nl.zaltevo.timestables.util.Inventory;
import nl.zaltevo.timestables.util.Purchase;
import nl.zaltevo.timestables3.ActMainMenuBasis;
import nl.zaltevo.timestables3.ActSettingsBasis;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.misc.Versioning;
import nl.zaltevo.timestables3.model.GameType;

public class ActMainMenu extends ActMainMenuBasis {

	/**
	 * Billing helper, created once in initialiseBilling and disposed and set to null in onDestroy;
	 * every callback tests it for null so nothing runs after the activity is gone.
	 */
	private IabHelper mHelper;
    // Version of the app that does not contain ads
	// must match with google play 
    public static final String PRODUCT_AD_REMOVE = "ad_remove_timestables_01";   
    /**
     * Purchase-state values compared against Purchase.getPurchaseState() in the inventory
     * listener.
     */
    protected static final int PURCHASED = 0;
    protected static final int CANCELLED = 1;
    
    /**
     * Constant false, so the check in buyClickHandler depends on mBillingServiceReady alone.
     */
    private static final boolean	isSAMSUNGMARKET = false;

    
    /**
     * Set true only after billing setup reports success; while it is false, buyClickHandler shows
     * a message instead of starting a purchase.
     */
    private boolean 	mBillingServiceReady;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // Task descriptions exist only from Lollipop on, so older devices keep the default recents
        // entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            String myTitle = getResources().getString(R.string.app_name_free);
            Bitmap myIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            int myColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(myTitle, myIcon, myColor);
            this.setTaskDescription(taskDesc);
            
        }

        // Billing setup is asynchronous; its outcome arrives later in the setup listener.
        initialiseBilling();
    }
    
 	@Override
 	public void onStart() {
 		super.onStart();

        // Re-reads the paid state on every start, so the button matches whatever Versioning holds
        // at that moment.
        updateBuyButton();

    }
 	
 	@Override
	protected void onPause() {
    	super.onPause();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
   
    }
      
    @Override 
    protected void onDestroy() {
    	// After the helper is disposed and nulled, pending billing callbacks see null and return
    	// without touching the UI.
    	if (mHelper != null) {
    		mHelper.dispose();
    		mHelper = null;
        }
    	    	
        super.onDestroy();        
    }
     
    private void initialiseBilling() {
    	
    	// Keeps a second call from creating another helper while one already exists.
    	if (mHelper == null) {
    		// create helper
        	mHelper = new IabHelper(this, Misc.getApplicationKey());    
        	
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (mHelper != null) {
                    	// Marks the helper's asynchronous step as finished before the inventory
                    	// query below starts another one.
                    	mHelper.flagEndAsync();
                    	
	                    // On failure the ready flag stays false, the user sees a short toast, and
	                    // no inventory query runs.
	                    if (!result.isSuccess()) {
	                    	
	                    	final String cantAds = getResources().getString(R.string.ads_cantpurchase);
	                    	Toast.makeText(getApplicationContext(), cantAds, Toast.LENGTH_SHORT).show();
	                    	Log.d("Can't purchase on this device: " + result.getMessage());
	                    	
	                    	return;
	                    }
	
	                    mBillingServiceReady = true;
	                   
	                    // Hooray, IAB is fully set up!
	                    if (mHelper != null) {
		                    // An IllegalStateException from the query is only logged, leaving
		                    // billing marked ready but owned items not restored.
		                    try {
		                    	mHelper.queryInventoryAsync(mGotInventoryListener);
		                    }catch (IllegalStateException ex) {
		    		    		Log.d(ex.getMessage());
		    		    	} 
	                    }
                    
                    }
                }
            });
    	}
    }
        
    /**
     * Long toast used to report purchase errors.
     */
    private void complain(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        
    }

       
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Logs the request code, then hands the result unchanged to the base class.
    	Log.d("returned:  " + String.valueOf(requestCode));
    	
    	super.onActivityResult(requestCode, resultCode, data);
	}

 	
  
    protected void buyClickHandler() {

    	// With isSAMSUNGMARKET false, no purchase can start until billing setup has succeeded.
    	if(!mBillingServiceReady && !isSAMSUNGMARKET) {
    		Toast.makeText(this, "Purchase requires Google Play Store (billing) on your Android.", Toast.LENGTH_LONG).show();
    		
    		return;
    	}
    	
		// The payload is derived from the product id, so verifyDeveloperPayload can recompute it
		// later from the returned SKU and compare the two.
		final String payload = generatePayloadForSKU(ActMainMenu.PRODUCT_AD_REMOVE);
		final String product = ActMainMenu.PRODUCT_AD_REMOVE;
		
		if (mHelper != null) {
	         
	        try
	        {
	        	// Starts the purchase flow with request code 93; the outcome comes back to
	        	// mPurchaseFinishedListener.
	        	mHelper.launchPurchaseFlow(this, product, 93, mPurchaseFinishedListener, payload);        	 
	        }
	        catch (IllegalStateException e)
	        {
	            // If the launch throws IllegalStateException, the user is asked to retry and the
	            // in-progress flag is cleared before the next click.
	            Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
	            mHelper.flagEndAsync();       
	        }
	      } 
	}
    
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
		   = new IabHelper.OnIabPurchaseFinishedListener() {
		 
	   		@Override
	   		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        
		        if (mHelper == null) {
		        	return;
		        }
		        mHelper.flagEndAsync();
		        
		        String payload = "";
		        
		        if (result.getResponse() == -1005) {
		        	//user cancelled		        	
		        }
		        else if (!result.isSuccess()) {
					complain("Error purchasing: " + result.getMessage());
		        }
		        else {		        	
		    	       payload = purchase.getDeveloperPayload();
		    	       
		    	       // Only the ad-removal SKU with a payload that matches generatePayloadForSKU
		    	       // is accepted; on a mismatch the paid state and the button stay unchanged.
		    	       if(purchase.getSku().equals(ActMainMenu.PRODUCT_AD_REMOVE)
		    	    		   && verifyDeveloperPayload(purchase)) {
							
		    	    	    // Records the paid state, locks the button and shows the confirmation
		    	    	    // toast; updateBuyButton then applies the final paid-state layout.
		    	    	    processPurchaseOrder(payload);
							Versioning.setPVersion(purchase.getDeveloperPayload(), getApplicationContext());
							
							updateBuyButton();
						}
		        }
	    }
   };
   
   // Listener that's called when we finish querying the items and subscriptions we own
   IabHelper.QueryInventoryFinishedListener mGotInventoryListener
    = new IabHelper.QueryInventoryFinishedListener() {
    	
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        
			if (mHelper == null) {
				return;
			}
			mHelper.flagEndAsync();
			
       	    // Do we have the premium upgrade?
       	    if (result.isSuccess()) {
				
       	    	Purchase varPurchase = inventory.getPurchase(ActMainMenu.PRODUCT_AD_REMOVE); 
		        // A cancelled ad-removal purchase clears the paid state through
		        // processCancelOrder.
		        if(varPurchase != null && varPurchase.getPurchaseState() == CANCELLED ) { 
		        	
		        	processCancelOrder(varPurchase.getSku());
        						
        		}
       	    	
	       	    // A purchased item restores the paid state only when its payload verifies; the
	       	    // button is not refreshed here but at the next updateBuyButton call, such as in
	       	    // onStart.
	       	    if(varPurchase != null && varPurchase.getPurchaseState() == PURCHASED
	       	    		&& verifyDeveloperPayload(varPurchase))  {

	       	    	Versioning.setPVersion(varPurchase.getDeveloperPayload(), 
	       	    			getApplicationContext()); 
					
				}
       	    }
		}
   };
   
	/**
	 * Stores the paid state and leaves the button visible but selected and unclickable, then
	 * confirms with a toast.
	 */
	private void processPurchaseOrder(String purchasePayload) {
		
		Versioning.setPVersion(purchasePayload,getApplicationContext());
		
		if (mBtnUpgrade != null) {
			mBtnUpgrade.setSelected(true);
			mBtnUpgrade.setClickable(false);	
			mBtnUpgrade.setVisibility(View.VISIBLE);
		}
		
		Toast.makeText(this, R.string.processed_transactions, Toast.LENGTH_LONG).show();
		
		Log.d("transaction purchase accepted:" + purchasePayload);
	   		
	}
	
	private void processCancelOrder(String productCode) {
		
		// Any product id starting with "ad_remove" clears the paid state; all other ids are
		// ignored.
		if (productCode.startsWith("ad_remove")) {
			Versioning.clearPVersion(getApplicationContext());

			Log.d("transaction CANCEL accepted:" + productCode);
		}  
   
	}

   private String generatePayloadForSKU(String sku) {
	   
	   // Stays "0" if the hash algorithm is unavailable, and verification then compares purchases
	   // against "0".
	   String payload ="0"; // hash
	   
	   try {				   
		   String secret = "4LfeK{djKiLmdswe86";
		   
		   // Hashes the fixed prefix joined with the SKU, so the same SKU always yields the same
		   // payload.
		   payload =  Misc.CalcHash(secret + sku );
	   
	   } catch (NoSuchAlgorithmException e1) {
		   e1.printStackTrace();
	   }
	   
	   return payload;
	             

   } 

   private boolean verifyDeveloperPayload(Purchase purchase) {
	   // Recomputes the payload from the purchase's own SKU; the result is true only when it
	   // equals the stored developer payload.
	   String expected = generatePayloadForSKU(purchase.getSku());
	   return expected.equals(purchase.getDeveloperPayload());
   }

	
	private void updateBuyButton() {
		
	   if(mBtnUpgrade != null) {
			
			// Not paid: the button is shown active, and a click animates it and calls
			// buyClickHandler.
			if(!Versioning.isPVersion(getApplicationContext())) {	
				// bezig met upgrade naar proversie
				mBtnUpgrade.setSelected(false);				
				mBtnUpgrade.setClickable(true);	
				mBtnUpgrade.setVisibility(View.VISIBLE);
				
				mBtnUpgrade.setOnClickListener(new View.OnClickListener() {
					
		    		@Override
					public void onClick(View v) {
							
						// animatie knop
						Animation anim = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.popup_medium_anim);
						v.startAnimation(anim);

						// kaufen gedrueckt
						
						buyClickHandler();
						
					}
				});
				
			}
			else {
				// Paid: the button is locked and disabled, and it is hidden entirely only when
				// Versioning.isPro also holds.
				mBtnUpgrade.setSelected(true);
				mBtnUpgrade.setClickable(false);
				mBtnUpgrade.setEnabled(false);	
				mBtnUpgrade.setVisibility(Versioning.isPro(getApplicationContext())?View.GONE:View.VISIBLE);
			}
		}
		 
   }
	   
   
		
		@Override
		protected void startIntentToPlay(
				final String selection, 
				final GameType gameType, 
				final int REQUEST_CODE_PLAY) {
			
			// open game screen
	    	Intent plintent = new Intent(getApplicationContext(),ActGamePlay.class);    	    	
	    	plintent.putExtra("game_selection", selection);    		
	    	plintent.putExtra("gametype", gameType);
	    	plintent.putExtra("playerid", Misc.getActivePlayerId(getApplicationContext()) );
	    	plintent.putExtra("sommenpertafel", Misc.getPlayTimesOfGame(getApplicationContext()) );    	
	    	
	    	// Uses PLAY_REQUEST_CODE from the base class for the game result, not the
	    	// REQUEST_CODE_PLAY parameter.
	    	startActivityForResult(plintent,PLAY_REQUEST_CODE);
		}
    	
    	
    	@Override
    	public void startIntentToChallenges() {
    		Intent iChallenges = new Intent(getApplicationContext(),ActChallenges.class);    	
			startActivity(iChallenges);
		}

		@Override
		public void startIntentToSelect() {

    		Intent pstintent = new Intent(getApplicationContext(),ActSelect.class); 		    	
			startActivity(pstintent);
		}

		@Override
		public void startIntentToPlayers() {

	    	Intent iPlayers = new Intent(getApplicationContext(),ActPlayersAndScore.class);    	
	    	startActivity(iPlayers);
		}
		
		@Override
		public void startIntentToHighscores() {
	    	Intent iHighscores = new Intent(getApplicationContext(),ActHighscores.class);    	
	    	startActivity(iHighscores);      	
		}
		
		
		@Override
		public void startIntentToSettings(final int REQUEST_CODE_SETTINGS) {
	    	    	
	    	Intent psintent = new Intent(getApplicationContext(),ActSettings.class);    	
			// Uses ActSettingsBasis.REQUEST_CODE for the settings result, not the
			// REQUEST_CODE_SETTINGS parameter.
			startActivityForResult(psintent,ActSettingsBasis.REQUEST_CODE);			
		}
		
		@Override
		public void startIntentToInfoHelp() {
			
	    	Intent i = new Intent(getApplicationContext(),ActShowInfo.class);    	
			startActivity(i);
			
		}
		
		@Override
		public void startIntentToMoreGames() {
			Intent iPromo =	new Intent(getApplicationContext(),ActPromo.class);    	
			startActivity(iPromo);				
		}
			
		@Override
		protected void goAppRaterAppLaunched() {
			
			try {
				// Any exception from the rating logic is printed and swallowed, so the menu keeps
				// working.
				AppRater.app_launched(this);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		} 
}
