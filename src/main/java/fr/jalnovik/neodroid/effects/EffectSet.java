package fr.jalnovik.neodroid.effects;

import java.util.ArrayList;

import fr.jalnovik.neodroid.R;

/**
 * The effects that can be painted over the emulator view; each effect is an EffectSet of its own,
 * with its tiled image and its style.
 */
public class EffectSet {
	
	private final int imageResource;
	private final String style;
	private final ArrayList<EffectSet> effects = new ArrayList<EffectSet>();
	
	/**
	 * This set itself has image 0 and an empty style; only its three children carry an effect.
	 */
	public EffectSet() {
		this(0, "");
		effects.add(new EffectSet(R.drawable.effect_scanlines, "scanlines"));
		effects.add(new EffectSet(R.drawable.effect_twisty, "twisty"));
		effects.add(new EffectSet(R.drawable.effect_grid, "grid"));
	}
	
	/**
	 * Children have an empty effects list, so their size() is 0 and getEffect on them divides by
	 * zero.
	 */
	private EffectSet(int imageResource, String style) {
		this.imageResource = imageResource;
		this.style = style;
	}
	
	public final EffectSet getEffect(int index) {
		// Any index wraps, so a saved index past the list still picks an effect; a negative one
		// throws.
		return effects.get(index % effects.size());
	}
	
	public final int size() {
		return effects.size();
	}
	
	public final int getImageResource() {
		return imageResource;
	}
	
	public final String getStyle() {
		return style;
	}
	
}
