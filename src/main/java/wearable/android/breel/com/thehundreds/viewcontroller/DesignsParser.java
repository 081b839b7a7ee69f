/*
 * Loads a "designs" array from a JSON asset. Each design has a "name" and "versions", and each
 * version has an "id", a "foreground" flag and an optional "color". prepareRandomDesign and
 * selectSelectedDesign pick a version, fill the "next" foreground flag and color, then post the
 * names to mLoadImageHandler. The handler decodes the BG and FG pngs into the next bitmaps, and
 * for load messages copies next into current through selectNextDesign before notifying the
 * DesignUpdatedEvent. Random picks come from a shuffled deck of every design and version pair.
 */
package wearable.android.breel.com.thehundreds.viewcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignsParser extends BasicJSONParser {

	private static final String PATH_DESIGNS = "img/designs/";
    private static final int VERSION_DEFAULT = 0, DESIGN_DEFAULT = 0;

	private JSONArray mDesigns;
	private DesignUpdatedEvent mEvent;
	private final Context mContext;

	private Bitmap mBGDImage;
	/**
	 * Next fields hold a prepared design until selectNextDesign makes them current.
	 */
	private Bitmap mBGDImageNext;
	
	private Bitmap mFGDImage;
	private Bitmap mFGDImageNext;
	
	private boolean mTheresForeground;
	private boolean mTheresForegroundNext;
	
	private JSONObject mCurrentVersion;
	private JSONArray mCurrentDesign;
	
	private String mColor = "#ffffff";
	private String mColorNext = "#ffffff";
	
	private static final int MSG_PREPARE_IMAGE_RANDOM = 0;
	private static final int MSG_LOAD_IMAGE_RANDOM = 1;
	private static final int MSG_LOAD_IMAGE_SELECTED = 2;
	
	private static final int MILLIS_TO_UPDATE_RANDOM = 2000;
	
	/**
	 * Parallel vectors: deck entry k is design mRndStyle[k] with version mRndVersion[k], and
	 * mIndRnd is the next unused entry.
	 */
	private Vector<Integer> mRndStyle = new Vector<Integer>(), mRndVersion = new Vector<Integer>();
	
	private int mIndRnd, mSelectedDesignInd = DESIGN_DEFAULT, mSelectedVersionInd = VERSION_DEFAULT;
	
	private long mLastTimePrepareRandom;
	
	/**
	 * Created with the instance on the constructing thread's Looper, so decoding and callbacks run
	 * there.
	 */
	private final Handler mLoadImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] values;
			switch (msg.what) {
				case MSG_LOAD_IMAGE_RANDOM:
				case MSG_LOAD_IMAGE_SELECTED:
					values = (String[]) msg.obj;
					prepareBitmaps(values[0], values[1]);
					selectNextDesign();
					mEvent.designUpdated();
					break;
				// Only decodes into the next fields, and the current design stays until
				// selectNextDesign is called.
				case MSG_PREPARE_IMAGE_RANDOM:
					values = (String[]) msg.obj;
					prepareBitmaps(values[0], values[1]);
					mEvent.designUpdated();
					break;
				default:
					break;
			}
		}
	};
	
	public void selectNextDesign() {
		mBGDImage = mBGDImageNext;
		if (mTheresForegroundNext) {
			mFGDImage = mFGDImageNext;
		} else {
			// The old foreground bitmap is dropped when the next version has none.
			mFGDImage = null;
		}
		mTheresForeground = mTheresForegroundNext;
		mColor = mColorNext;
		System.gc();
	}
	
	public void prepareRandomDesign(boolean activateOnFinished) {
		
		boolean updateOk;
		long currentTime = System.currentTimeMillis();
		
		// Each call, even a skipped one, resets the timestamp, so calls every 1500 ms never pass
		// this check.
		if ((currentTime - mLastTimePrepareRandom) >= MILLIS_TO_UPDATE_RANDOM) {
			updateOk = true;
		} else {
			updateOk = false;
		}
		
		mLastTimePrepareRandom = currentTime;
		
		// Equal references mean no prepared design is waiting, as is true after selectNextDesign
		// or before any load. A pending prepare blocks further random picks.
		if (updateOk && mBGDImageNext == mBGDImage) {
			if (mRndStyle.size() <= mIndRnd) {
				shuffleDesigns();
			}
			
			String nameDesign = "";
			String versionId = "";
			
			try {
				JSONObject designObject = mDesigns.getJSONObject(mRndStyle.get(mIndRnd));
				
				nameDesign = designObject.getString("name");
		        mCurrentDesign = designObject.getJSONArray("versions");
				mCurrentVersion = mCurrentDesign.getJSONObject(mRndVersion.get(mIndRnd));
				versionId = mCurrentVersion.getString("id");
				
				mTheresForegroundNext = mCurrentVersion.getBoolean("foreground");
				// If "color" is missing, mColorNext is white.
				mColorNext = mCurrentVersion.optString("color", "#ffffff");
				// The index advances only when every field parsed.
				mIndRnd++;			
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Posted even after a parse error, carrying whatever name and id were read before
				// it.
				String[] info = {nameDesign, versionId};
				if (activateOnFinished) Message.obtain(mLoadImageHandler, MSG_LOAD_IMAGE_RANDOM, info).sendToTarget();
				else Message.obtain(mLoadImageHandler, MSG_PREPARE_IMAGE_RANDOM, info).sendToTarget();
			}
		}
	}
	
	public boolean isForeground() {
		return mTheresForeground;
	}
	
	public Bitmap getCurrentBGD() {
		return mBGDImage;
	}
	
	public Bitmap getCurrentFGD() {
		if (mTheresForeground) return mFGDImage;
		return null;
	}
	
	public DesignsParser(String file, Context context, DesignUpdatedEvent event) {
		// init listener
		mEvent = event;
		
		// load file
		mContext = context;
		
		// If the file doesn't load or "designs" is missing, mDesigns stays null and the random deck
		// stays empty.
		JSONObject json = loadJSON(file, mContext);
		if (json == null) return;
		try {
			mDesigns = json.getJSONArray("designs");
			prepareArrayRandom();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records indices only and loads nothing, so selectSelectedDesign must follow. The first
	 * design with a matching name is used, and the last version with a matching id wins. With no
	 * matching version, the previous selection stays.
	 */
	public void setSelectedDesign(String type, String style) {
		boolean foundDesign = false;
		JSONArray designTmp = null;
		int indexDesign = 0;
		try {
			for (int i = 0; i < mDesigns.length(); i++) {
				if (mDesigns.getJSONObject(i).getString("name").equals(type)) {
					indexDesign = i;
					designTmp = mDesigns.getJSONObject(i).getJSONArray("versions");
					foundDesign = true;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mSelectedDesignInd = DESIGN_DEFAULT;
			mSelectedVersionInd = VERSION_DEFAULT;
		}
		
		if (foundDesign) {
			for (int i = 0; i < designTmp.length(); i++) {
				try {
					if (designTmp.getJSONObject(i).getString("id").equals(style)) {
						mSelectedDesignInd = indexDesign;
						mSelectedVersionInd = i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mSelectedDesignInd = DESIGN_DEFAULT;
					mSelectedVersionInd = VERSION_DEFAULT;
				}
			}
		}
	}
	
	public void selectSelectedDesign(){ 
		try {
			// The retry below happens at most once, because it runs only when the indices were not
			// already the defaults.
			mCurrentDesign = mDesigns.getJSONObject(mSelectedDesignInd).getJSONArray("versions");
			mCurrentVersion = mCurrentDesign.getJSONObject(mSelectedVersionInd);
			mTheresForegroundNext = mCurrentVersion.getBoolean("foreground");
			mColorNext = mCurrentVersion.optString("color", "#ffffff");

			String[] info = {mDesigns.getJSONObject(mSelectedDesignInd).getString("name"), mCurrentVersion.getString("id")};
			Message.obtain(mLoadImageHandler, MSG_LOAD_IMAGE_SELECTED, info).sendToTarget();
		} catch (JSONException e) {
			// On error, fall back to design 0, version 0 and try again, unless that was the one tried.
			e.printStackTrace();
			if (mSelectedDesignInd != DESIGN_DEFAULT || mSelectedVersionInd != VERSION_DEFAULT) {
				mSelectedDesignInd = DESIGN_DEFAULT;
				mSelectedVersionInd = VERSION_DEFAULT;
				selectSelectedDesign();
			}
		}
	}

	private void prepareBitmaps(String nameDesign, String versionId) {
		String filenameBGD = "";
		String filenameFGD = "";
		InputStream bitmapBGD = null;
		InputStream bitmapFGD = null; 
		
		if (mCurrentDesign != null) {
	        // For name "camo" and id "2" this gives "camo_2_BG.png". Whether a foreground is
	        // loaded follows the flag the caller set before posting.
	        filenameBGD = nameDesign + "_" + versionId + "_BG.png";
	        if (mTheresForegroundNext) {
				filenameFGD = nameDesign + "_" + versionId + "_FG.png";
			}
		}
		
		Log.d("New Image Name", filenameBGD + " " + filenameFGD);
		
		try {
			// load image
			bitmapBGD = mContext.getAssets().open(PATH_DESIGNS + filenameBGD);
			mBGDImageNext = BitmapFactory.decodeStream(bitmapBGD);
			if (mTheresForegroundNext) {
                bitmapFGD = mContext.getAssets().open(PATH_DESIGNS +  filenameFGD);

                mFGDImageNext = BitmapFactory.decodeStream(bitmapFGD);
			} else {
				mFGDImageNext = null;
			}
		} catch (IOException e) {
			// A missing foreground file also discards the background already decoded.
			e.printStackTrace();
			mBGDImageNext = null;
			mFGDImageNext = null;
		} finally {
			if (bitmapBGD != null) {
				try {
					bitmapBGD.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmapFGD != null) {
				try {
					bitmapFGD.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public String getColor() {
		return mColor;
	}
	
	/**
	 * Adds one entry per version. Designs with 2 and 3 versions give five pairs, (0,0) through
	 * (1,2). On a JSON error, the pairs added so far remain.
	 */
	private void prepareArrayRandom() {
		try {
			for (int i = 0; i < mDesigns.length(); i++) {
				JSONArray listVersions = mDesigns.getJSONObject(i).getJSONArray("versions");
					for (int j = 0; j < listVersions.length(); j++) {
						mRndStyle.addElement(i);
						mRndVersion.addElement(j);
					}
			}
			Log.d("DEBUG", "debug time!");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		shuffleDesigns();
	}
	
	public void shuffleDesigns() {
		Random rnd = new Random();
				
		// Fisher–Yates shuffle. Applying each swap to both vectors keeps design and version pairs
		// aligned.
		for (int i = mRndStyle.size() - 1; i > 0; i--) {
			int index = rnd.nextInt(i+1);

			Integer styleTmp = mRndStyle.get(index);
			mRndStyle.set(index, mRndStyle.get(i));
			mRndStyle.set(i, styleTmp);
			
			Integer versionTmp = mRndVersion.get(index);
			mRndVersion.set(index, mRndVersion.get(i));
			mRndVersion.set(i, versionTmp);			
		}
		
		mIndRnd = 0;
	}
	
}
