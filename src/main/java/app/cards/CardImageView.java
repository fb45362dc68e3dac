/*
 * Shows one playing card as an image: either the face named by a card or one back bitmap shared by
 * every instance. The constructor calls init, which works out the card's pixel size from the
 * card_width and card_height integer resources times the screen density. init also decodes the
 * back into the static cardBack the first time any view is built. showBack and setCarta then swap
 * the image, and each face is decoded again, downsampled to that pixel size.
 */
package app.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cards.Card;
import ixrabex.dranedor.R;

public class CardImageView extends ImageView {

	// face-down bitmap shared by all card views
	public static Bitmap cardBack; 
	
    // card shown by this view, null while face down
	private Card carta;

	private Context context;

	// main app package name
	private String packageName;
	
	/**
	 * Pixel size of a card (resource value times density); it is the target size passed to
	 * decodeSampledBitmap.
	 */
	private int cardWidth;
	private int cardHeight;
	
	public CardImageView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Returns the largest power of two that keeps the decoded image at least as big as the target
	 * in both dimensions, or 1 if the source already fits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int destWidth, int destHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > destHeight || width > destWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            
	        // Example: an 800x1200 source with a 100x150 target gives halves of 400x600. Both stay
	        // above the target at 1 and 2, so the factor reaches 4. At 4, 400/4=100 is not above
	        // 100, so the loop stops and returns 4, which decodes to 200x300.
	        while ((halfHeight / inSampleSize) > destHeight
	                && (halfWidth / inSampleSize) > destWidth) {
	            inSampleSize *= 2;
	        }
        }
        return inSampleSize;
    }
	
	public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into options, so calculateInSampleSize can pick
        // a factor before any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
	
	private void init(Context context) {

		this.context = context;
		this.packageName = context.getPackageName();
		
		float density = context.getResources().getDisplayMetrics().density;
    	cardHeight = (int) (context.getResources().getInteger(R.integer.card_height) * density);
    	cardWidth = (int) (context.getResources().getInteger(R.integer.card_width) * density);
		
		// The back is decoded once at the first view's size; later views reuse the same bitmap.
		if (CardImageView.cardBack == null) {
			int id = this.getResources().getIdentifier("carta_tapada", "drawable", packageName);
			CardImageView.cardBack = decodeSampledBitmap(getResources(), id, cardWidth, cardHeight);
		}
	}


	public void showBack() {
		this.carta = null;
		setImageBitmap(CardImageView.cardBack);
	}
	
	public Card getCarta() {
		return carta;
	}

	/**
	 * The card's toString() must match the name of a drawable in the app package, because it is
	 * used as the resource name.
	 */
	public void setCarta(Card carta) {
		this.carta = carta;
		int id = this.getResources().getIdentifier(carta.toString(), "drawable", packageName);
		setImageBitmap(decodeSampledBitmap(getResources(), id, cardWidth, cardHeight));
	}
	
}
