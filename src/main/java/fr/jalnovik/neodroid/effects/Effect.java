/*
 * Layout whose background follows the user's settings and a theme. applyBackground either clears
 * the background or tiles the theme's image across the view, then applies the given layout
 * parameters. Every constructor creates the Settings from the context, so applyBackground can read
 * them on any instance.
 */
package fr.jalnovik.neodroid.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import fr.jalnovik.utility.Settings;

public class Effect extends RelativeLayout{
	
	private final Context context;
	private Settings settings;
	
	public Effect(Context context, AttributeSet attributeSet)
    {
		super(context, attributeSet);
		this.context = context;
		initSettings();   
    }

	public Effect(Context context, AttributeSet attributeSet, int defStyle)
	{
        super(context, attributeSet, defStyle);
        this.context = context;
        initSettings();   
	}
	
	public Effect(Context context) {
		super(context);
		this.context = context;
        initSettings();   
    }
	
	private void initSettings() {
		settings = new Settings(context);
	}
	
	public final void applyBackground(RelativeLayout.LayoutParams locationLayout, EffectSet theme)
	{
		// A background name of "none" turns the tiled image off; the layout parameters are applied
		// in both branches.
		if(settings.getBackgroundName().contentEquals("none"))
		{
			setBackgroundDrawable(null);
			setLayoutParams(locationLayout);
		}
		else
		{	
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), theme.getImageResource());
			BitmapDrawable tiled = new BitmapDrawable(bitmap);
			// REPEAT on both axes tiles the bitmap instead of stretching it to the view.
			tiled.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			
			// The "twisty" style is drawn at alpha 75 out of 255, about 29% opaque.
			if(theme.getStyle().contentEquals("twisty"))
				tiled.setAlpha(75);
			
			setBackgroundDrawable(tiled);
			
			setLayoutParams(locationLayout);
		}
	}
	
}
