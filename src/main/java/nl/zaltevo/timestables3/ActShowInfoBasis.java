/*
 * Base activity for the info page. onCreate sets the fullscreen layout and title font and, on
 * first creation, adds an InfoViewerFragment built from the launching intent's extras. onClick
 * animates the tapped button: rate and store both call the subclass's goAppRaterNow, and back
 * finishes.
 */
package nl.zaltevo.timestables3;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import nl.zaltevo.timestables.R;

public abstract class ActShowInfoBasis
extends FragmentActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_page);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Typeface tf = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.fonttouse));
		TextView tvTitle = (TextView)findViewById(R.id.pf_titlesettings);
		tvTitle.setTypeface(tf);
		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a second copy.
		if (savedInstanceState == null) 
		{
			InfoViewerFragment detailsFragment =new InfoViewerFragment(); 
			detailsFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.detailsview_fragment, detailsFragment)
			.commit();
		}
	}

	protected abstract void goAppRaterNow(); 
	
	public void onClick(View v) 
	{
		Animation anim=AnimationUtils.loadAnimation(this, R.anim.popup_medium_anim);
		if (v.getId() == R.id.imgBtnRate)
		{
			v.startAnimation(anim);
			goAppRaterNow();
		} 
		else if (v.getId() == R.id.imgBtnStore)
		{
			v.startAnimation(anim);
			goAppRaterNow();
		} 
		else if (v.getId() == R.id.imgBtnBack)
		{
			v.startAnimation(anim);
			finish();
		}
	} 
}
