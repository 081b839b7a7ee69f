/*
 * Holds one clock glyph, the digits 0–9 or index 10 for the separator, in regular and burn_mode
 * versions. getRectNumber then computes where to draw it, scaled by 0.8 over the density and
 * centred on a point. For minutes or hours it also shifts the glyph sideways by offsets from
 * OffsetParser chosen from the neighbouring glyph. prepareNumberImage and setDensityImage must run
 * before any size or rectangle call.
 */
package wearable.android.breel.com.thehundreds.viewcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class Number {

	private static final float M_SCALE = 0.8f;
	private static final float M_SCALE_OFFSET = 0.6f;

	/**
	 * The array index equals the digit shown, and index 10 is the separator image.
	 */
	private static final String[] NUM_IMAGES_NAMES = {"the_hundreds_numbers_0.png", "the_hundreds_numbers_1.png",
		"the_hundreds_numbers_2.png",	"the_hundreds_numbers_3.png",
		"the_hundreds_numbers_4.png",	"the_hundreds_numbers_5.png",
		"the_hundreds_numbers_6.png",	"the_hundreds_numbers_7.png",
		"the_hundreds_numbers_8.png", 	"the_hundreds_numbers_9.png",
		"the_hundreds_numbers_points.png"};
	
	private Bitmap mBackgroundImage;
	private Bitmap mBackgroundImageBurnMode;
	private float mDensity;
	
	private int currentNumber = 0;
	
	private Context mContext;	
	
	public Number (Context context) {
		mContext = context;
	}
	
	public void prepareNumberImage(int number) {
		
		currentNumber = number;
		
		InputStream is = null;
		InputStream is2 = null;
		try {
			is = mContext.getAssets().open("img/numbers/regular/" + NUM_IMAGES_NAMES[number]);
			is2 = mContext.getAssets().open("img/numbers/burn_mode/" + NUM_IMAGES_NAMES[number]);
			
			// If either asset fails to open, neither bitmap changes, though currentNumber already
			// holds the new value.
			mBackgroundImage = BitmapFactory.decodeStream(is);
			mBackgroundImageBurnMode = BitmapFactory.decodeStream(is2);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is2 != null) {
				try {
					is2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public int getImageWidth() {
		return mBackgroundImage.getWidth();
	}
	
	public int getImageHeight() {
		return mBackgroundImage.getHeight();
	}
	
	public Bitmap getNumberImage(boolean burnMode) {
		if (burnMode){
			return mBackgroundImageBurnMode;
		} else {
			return mBackgroundImage;
		}
	}
	
	public void setDensityImage(float density) {
		mDensity = density;
	}

	public Rect getRectNumber(int posX, int posY, int prevNumber, String type, OffsetParser offsets) {
		
		// An image 100 px wide at density 2 gives round(100*0.8/2) = 40, so a glyph centred at
		// posX 200 starts at 180.
		int wNum = Math.round(getImageWidth() * M_SCALE / mDensity);
		int hNum = Math.round(getImageHeight() * M_SCALE / mDensity);
		int topX = Math.round(posX - (wNum / 2));
		int topY = Math.round(posY - (hNum / 2));
		Rect rect = new Rect();
		
		int offset;
		if (currentNumber != 10) { // skip the colon image
			if (type.equals("minutes")) {
				if (prevNumber == 10) {
					offset = offsets.getOffsetMinutesColon(currentNumber);
				} else {
					// Minute offsets use the pair table only when prevNumber is 0–5, and hour
					// offsets only when currentNumber is 0–2. Otherwise the shift is 0.
					if (prevNumber < 0 || prevNumber > 5) {
						offset = 0;
					} else {
						offset = offsets.getOffsetMinutes(prevNumber, currentNumber);
					}
				}	
				// Minutes shift left and hours shift right by 0.6 of the offset, so an offset of
				// 10 moves the glyph 6 px.
				topX -= Math.round(offset*M_SCALE_OFFSET);
			} else if (type.equals("hours")) {
				if (prevNumber == 10) {
					offset = offsets.getOffsetHoursColon(currentNumber);
				} else {
					if (currentNumber < 0 || currentNumber > 2) {
						offset = 0;
					} else {
						offset = offsets.getOffsetHours(prevNumber, currentNumber);
					}
				}
				topX += Math.round(offset*M_SCALE_OFFSET);
			}
		}
		
		rect.set(topX, topY, topX + wNum, topY + hNum);
		return rect;
	}
}
