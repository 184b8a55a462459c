/*
 * Draws the on-screen touch controls of an SDLActivity on top of an optional image. loadDrawables
 * must be called first: it attaches the activity and fills two static drawable caches that every
 * instance shares, loading each cache once. onSizeChanged derives the scale from the touch
 * controller's display bounds and passes it to the controller. It then places each cached drawable
 * at its item's bounds with the configured alpha. onDraw picks, for each item, the d-pad image for
 * the current direction, the pressed or released button image, or the analog overlay. Until an
 * activity is attached, measuring and drawing fall back to plain ImageView behaviour.
 */
package fr.jalnovik.neodroid.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import fr.jalnovik.neodroid.R;
import fr.jalnovik.neodroid.SDLActivity;

import java.util.ArrayList;

public class InputView extends ImageView {
	
	/**
	 * Indexed by the controller's direction: 0 is none, then 1 to 8 are up-left, up, up-right,
	 * left, right, down-left, down and down-right, as filled in loadDrawables.
	 */
	private static BitmapDrawable[] dpadDrawables = null;
	/**
	 * Indexed [button id][state]: ids 0 Y, 1 A, 2 B, 3 X, 4 select, 5 start; state 0 holds the
	 * pressed image and 1 the released one.
	 */
	private static BitmapDrawable[][] buttonDrawables = null;
	
	/**
	 * Null until loadDrawables runs; onDraw, onMeasure and onSizeChanged check for this, and
	 * setButtonAlpha requires it to be set.
	 */
	private SDLActivity activity = null;
	// No initializer: it would run after the superclass constructor's setImageDrawable and undo it.
	private Bitmap bitmap;
	private Paint paint = new Paint();
	private Rect bounds = new Rect();
	private Rect viewBounds = new Rect();
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	
	public InputView( Context context ) {
		super( context );
		this.initPaint();
	}

	public InputView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		this.initPaint();
	}

	public InputView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		this.initPaint();
	}
	
	/**
	 * Opaque white outline paint with 16-pixel text.
	 */
	private void initPaint() {
		this.paint.setARGB( 255, 255, 255, 255 );
		this.paint.setStyle( Paint.Style.STROKE );
		this.paint.setTextSize( 16 );
	}
	
	// Item types in values[ 0 ]: 4 = d-pad, 5 = button, 8 = analog stick
	public final void setButtonAlpha(int alpha) {
		// Both the activity and the static caches are used here, so loadDrawables must have run
		// before this call.
		ArrayList<InputItem> items = this.activity.getTouchController().getItems();
		
		if (items != null) {
			for( int i = 0; i < items.size(); i++ ) {
				InputItem item = items.get( i );
				if( item.values[ 0 ] == 4 ) {
					// Every d-pad image gets the alpha, not just the one on screen, so a later
					// direction change shows the same transparency.
					for( int j = 0; j < InputView.dpadDrawables.length; j++ ) {
						InputView.dpadDrawables[ j ].setAlpha(alpha);
					}
				} else if( item.values[ 0 ] == 5 ) {
					// Both states of the button are updated so that pressing it keeps the same
					// alpha.
					InputView.buttonDrawables[ item.values[ 1 ] ][ 0 ].setAlpha(alpha);
					InputView.buttonDrawables[ item.values[ 1 ] ][ 1 ].setAlpha(alpha);
				}
			}
			TouchController touchController = this.activity.getTouchController();
			if (touchController != null && touchController.getOverlay() != null) {
				touchController.getOverlay().setAlpha(alpha);
			}
			// Re-lays out and redraws so the new alpha appears at once.
			this.requestLayout();
			this.invalidate();
		}
	}
	
	public final void loadDrawables(SDLActivity activity) {
		this.activity = activity;

		// The caches are static, so the first instance loads them and later instances reuse the
		// same objects, including any bounds and alpha set on them.
		if( InputView.dpadDrawables == null ) {
			InputView.dpadDrawables = new BitmapDrawable[ 9 ];
			InputView.dpadDrawables[ 7 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_down );
			InputView.dpadDrawables[ 6 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_down_left );
			InputView.dpadDrawables[ 8 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_down_right );
			InputView.dpadDrawables[ 4 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_left );
			InputView.dpadDrawables[ 0 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_none );
			InputView.dpadDrawables[ 5 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_right );
			InputView.dpadDrawables[ 2 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_up );
			InputView.dpadDrawables[ 1 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_up_left );
			InputView.dpadDrawables[ 3 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.dpad_up_right );
		}
		if( InputView.buttonDrawables == null ) {
			InputView.buttonDrawables = new BitmapDrawable[ 6 ][ 2 ];
			InputView.buttonDrawables[ 1 ][ 1 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_a );
			InputView.buttonDrawables[ 1 ][ 0 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_a_press );
			InputView.buttonDrawables[ 2 ][ 1 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_b );
			InputView.buttonDrawables[ 2 ][ 0 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_b_press );
			InputView.buttonDrawables[ 3 ][ 1 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_x );
			InputView.buttonDrawables[ 3 ][ 0 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_x_press );
			InputView.buttonDrawables[ 0 ][ 1 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_y );
			InputView.buttonDrawables[ 0 ][ 0 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_y_press );
			InputView.buttonDrawables[ 5 ][ 1 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_start );
			InputView.buttonDrawables[ 5 ][ 0 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_start_press );
			InputView.buttonDrawables[ 4 ][ 1 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_select );
			InputView.buttonDrawables[ 4 ][ 0 ] = ( BitmapDrawable ) this.activity.getResources().getDrawable( R.drawable.button_select_press );
		}
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		if( this.bitmap != null ) {
			super.onDraw( canvas );
		}
		if( this.activity != null ) {
			ArrayList<InputItem> items = this.activity.getTouchController().getItems();
			
			for( int i = 0; i < items.size(); i++ ) {
				BitmapDrawable drawable = null;
				InputItem item = items.get( i );

				// Control mode 1 shows the d-pad; other modes show the analog stick overlay
				// instead.
				if( this.activity.settings.getControlMode() == 1 && item.values[ 0 ] == 4 ) {
					// getClipBounds returns a new Rect that intersect can narrow, and items
					// outside the region being redrawn are skipped.
					Rect clipped = canvas.getClipBounds();
					if( clipped.intersect( item.getBounds() ) ) {
						drawable = InputView.dpadDrawables[ this.activity.getTouchController().getDirection() ];
					}
				} 
				else if (this.activity.settings.getControlMode() != 1 && item.values[ 0 ] == 8) {
					Rect clipped = canvas.getClipBounds();
					if (clipped.intersect(item.getBounds())) {
						this.activity.getTouchController().getOverlay().draw(canvas);
					}
				} 
				else if( item.values[ 0 ] == 5 ) {
					Rect clipped = canvas.getClipBounds();
					if( clipped.intersect( item.getBounds() ) ) {
						// The button's pressed-state value picks the column: for example, button 1
						// (A) with state 0 draws button_a_press.
						drawable = InputView.buttonDrawables[ item.values[ 1 ] ][ this.activity.getTouchController().getPressedStates()[ item.values[ 1 ] ] ];
					}
				}
				if( drawable != null ) {
					drawable.draw( canvas );
				}
			}
		}
	}
 
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// Once attached, the view claims the full display size regardless of the parent's measure
		// specs.
		if( this.activity == null ) {
			super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		}
		else {
			this.setMeasuredDimension( this.activity.getWindowManager().getDefaultDisplay().getWidth(), this.activity.getWindowManager().getDefaultDisplay().getHeight() );
		}
	}
	
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
		super.onSizeChanged( w, h, oldw, oldh );

		// Starting at 1, and replacing 0 with 1 below, keeps the scale divisions from dividing by
		// zero.
		int desiredWidth = 1;
		int desiredHeight = 1;
		
		if( this.activity != null && this.activity.getTouchController().getDisplayBounds() != null ) {
			desiredWidth = this.activity.getTouchController().getDisplayBounds().width();
			desiredHeight = this.activity.getTouchController().getDisplayBounds().height();
		}

		if( desiredHeight == 0 ) {
			desiredHeight = 1;	
		}
		if( desiredWidth == 0 ) {
			desiredWidth = 1;	
		}

		// For example, a 1280x720 view over 640x360 display bounds gives 2.0 on both axes; with no
		// activity the scale is just the view size in pixels.
		this.scaleX = ( float ) w / desiredWidth;
		this.scaleY = ( float ) h / desiredHeight;
		
		if( this.activity != null && this.activity.getTouchController() != null ) {
			this.activity.getTouchController().setScale( this.scaleX, this.scaleY );
			ArrayList<InputItem> items = this.activity.getTouchController().getItems();
			
			if (items != null) {
				for( int i = 0; i < items.size(); i++ ) {
					InputItem item = items.get( i );
					if( item.values[ 0 ] == 4 ) {
						// All nine d-pad images take this item's bounds, so whichever direction
						// onDraw selects is drawn in the same place.
						for( int j = 0; j < InputView.dpadDrawables.length; j++ ) {
							InputView.dpadDrawables[ j ].setBounds( item.getBounds() );
							InputView.dpadDrawables[ j ].setAlpha(this.activity.settings.getButtonAlpha());
						}
					} else if( item.values[ 0 ] == 5 ) {
						// The pressed and released images get identical bounds and the alpha from
						// settings, so switching between them does not shift or fade the button.
						InputView.buttonDrawables[ item.values[ 1 ] ][ 0 ].setBounds( item.getBounds() );
						InputView.buttonDrawables[ item.values[ 1 ] ][ 0 ].setAlpha(this.activity.settings.getButtonAlpha());
						InputView.buttonDrawables[ item.values[ 1 ] ][ 1 ].setBounds( item.getBounds() );
						InputView.buttonDrawables[ item.values[ 1 ] ][ 1 ].setAlpha(this.activity.settings.getButtonAlpha());
					}
				}
			}
		}
	}
	
	@Override
	public void setImageDrawable( Drawable drawable ) {
		// Keeping the bitmap lets onDraw skip ImageView drawing when no image is set; a non-null
		// drawable must be a BitmapDrawable for this cast.
		if( drawable != null ) {
			this.bitmap = ( ( BitmapDrawable ) drawable ).getBitmap();
		}
		else {
			this.bitmap = null;
		}
		super.setImageDrawable( drawable  );
	}
	
}
