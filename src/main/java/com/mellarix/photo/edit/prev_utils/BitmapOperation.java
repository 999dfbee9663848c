/*
 * Loads bitmaps from app resources, assets and file paths, and offers static helpers that
 * reorient, crop, scale, flip, mask and fill them. The loaders can downsample. They first read
 * only the image bounds into one shared BitmapFactory.Options, compute a power-of-two sample size,
 * decode, and then reset the sample size to 1. Because that options object is changed during each
 * call, concurrent calls on one instance would interfere. The path-based helpers chain these steps
 * and recycle each intermediate bitmap whenever a step returned a new object.
 */
package com.mellarix.photo.edit.prev_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapOperation
{
	private Context context;
	/**
	 * Reused for every decode. inJustDecodeBounds and inSampleSize are switched per call and
	 * restored afterwards, so any new loader must restore them too.
	 */
	private BitmapFactory.Options bitmapFactOptions;
	
	public BitmapOperation(Context context)
	{
		this.context = context;
		bitmapFactOptions = new BitmapFactory.Options();
		bitmapFactOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Keeps resource bitmaps at their stored pixel size instead of scaling them for screen
		// density.
		bitmapFactOptions.inScaled = false;
		// In the case that the image is too large to fit into the required dimension,
		// a larger sample size loads a scaled down version of the original image.
		bitmapFactOptions.inSampleSize = 1;

		// When set to true, only the bitmap dimensions are read
		// without allocating the memory for the bitmap
		bitmapFactOptions.inJustDecodeBounds = false;

		bitmapFactOptions.inDither = true;

		// Named color spaces exist only from API 26, so older devices keep the decoder's default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			bitmapFactOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
	}
	
	public Bitmap getBitmapFromResource(int resourceId)
	{
		return getBitmapFromResource(resourceId, -1, -1);
	}

	public Bitmap getBitmapFromResource(int resourceId,
										int reqWidth, int reqHeight)
	{
		// Only a positive width and height trigger downsampling; the -1 values from the short
		// overload decode at full size.
		if ((reqWidth > 0) && (reqHeight > 0))
		{
			bitmapFactOptions.inSampleSize = getInSampleSize(
					null, resourceId, reqWidth, reqHeight);
		}
		
	    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, bitmapFactOptions);
		// Reset so the next decode through the shared options is not shrunk by a leftover sample
		// size.
		bitmapFactOptions.inSampleSize = 1;

	    return bitmap;
	}
	
	/**
	 * Decodes with whatever sample size the options hold, normally 1. An open or decode failure is
	 * swallowed and the method returns null.
	 */
	public Bitmap getBitmapFromAsset(String assetPath)
	{
	    InputStream istr = null;
	    Bitmap bitmap = null;
	    try
	    {
	        istr = context.getAssets().open(assetPath);
	        bitmap = BitmapFactory.decodeStream(istr, null, bitmapFactOptions);
	    }
		catch (IOException e) { }
	    finally
		{
	        try
	        {
	        	if (istr != null)
	        		istr.close();
	        }
	        catch (IOException e)
	        {
				e.printStackTrace();
	        }
	    }
		
		return bitmap;
	}
	
	public Bitmap getBitmapFromPath(String path)
	{
		return getBitmapFromPath(path, -1, -1);
	}
	
	public Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight)
	{
		return getBitmapFromPath(path, reqWidth, reqHeight, true);
	}
	
	public Bitmap getBitmapFromPath(String path,  int reqWidth, int reqHeight, boolean rotate)
	{
		if ((reqWidth > 0) && (reqHeight > 0))
		{
			bitmapFactOptions.inSampleSize = getInSampleSize(
					path, null, reqWidth, reqHeight);
		}
		
	    Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapFactOptions);
		bitmapFactOptions.inSampleSize = 1;

		if (rotate)
		{
			Bitmap oldBitmap = bitmap;
			// checking Exif - to prevent capture rotation
			bitmap = BitmapOperation.getBitmapFixingExifOrientation(path, bitmap);
			// The EXIF helper hands back the same object when no transform is needed or the
			// transform fails, so the decoded bitmap is recycled only when a rotated copy replaced
			// it.
			if (oldBitmap != bitmap)
				oldBitmap.recycle();
		}
		
		return bitmap;
	}
	
	/**
	 * Example: a 4000x3000 file with squareSize 500 decodes at sample size 4 to 1000x750. It is
	 * cropped to the centred 750x750 square and then scaled to exactly 500x500.
	 */
	public Bitmap getCenterCroppedBitmapFromPath(String path, int squareSize)
	{
		Bitmap bitmap = getBitmapFromPath(path, squareSize, squareSize);
			
		// The crop can return the same object when the input is already square, hence the identity
		// check before recycling.
		Bitmap newBitmap = getCenterCroppedBitmap(bitmap);
		
		if (bitmap != newBitmap)
			bitmap.recycle();
		
		// createScaledBitmap may also return its input when the size already matches.
		bitmap = Bitmap.createScaledBitmap(newBitmap, squareSize, squareSize, true);
		
		if (newBitmap != bitmap)
			newBitmap.recycle();
		
		return bitmap;
	}

	public Bitmap getCenterCroppedBitmapFromPathWithBackgroundColor(String path, int squareSize, int bgColor)
	{
		Bitmap oldBitmap = getCenterCroppedBitmapFromPath(path, squareSize);
		// A transparent colour returns the input unchanged, so recycling it then would destroy the
		// result.
		Bitmap newBitmap = getBitmapWithBackgroundColor(oldBitmap, bgColor);
		if (oldBitmap != newBitmap)
			oldBitmap.recycle();

		return newBitmap;
	}

	/**
	 * The path is used when it is non-null; otherwise resourceId is decoded.
	 */
	public int getInSampleSize(String path, Integer resourceId,
							   int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		Size imageSize = getImageSize(path, resourceId);

		// Calculate the sample size from the raw and requested dimensions
		return getInSampleSize(imageSize.getWidth(), imageSize.getHeight(),
				reqWidth, reqHeight);
	}
	
	public Size getImageSize(String imagePath)
	{
		return getImageSize(imagePath, null);
	}

	public Size getImageSize(String imagePath, Integer resourceId)
	{
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. The flag
		// must be cleared afterwards, or later decodes would return no bitmap.
		bitmapFactOptions.inJustDecodeBounds = true;
		if(imagePath != null)
			BitmapFactory.decodeFile(imagePath, bitmapFactOptions);
		else
			BitmapFactory.decodeResource(context.getResources(), resourceId, bitmapFactOptions);
		bitmapFactOptions.inJustDecodeBounds = false;
		
		// Raw height and width of image
	    int outWidth = bitmapFactOptions.outWidth;
	    int outHeight = bitmapFactOptions.outHeight;
		
		return new Size(outWidth, outHeight);
	}
	
	/**
	 * Returns 1 when the image already fits within the requested size in both dimensions.
	 */
	private int getInSampleSize(int imageWidth, int imageHeight,
			int reqWidth, int reqHeight)
	{
	    int inSampleSize = 1;
	    if (imageHeight > reqHeight || imageWidth > reqWidth)
	    {
	        // Example: 4000x3000 requested at 500x500 gives halves 2000 and 1500. Sizes 1 and 2
	        // pass the test, and at 4 the height gives 375 < 500, so the result is 4.
	        final int halfHeight = imageHeight / 2;
	        final int halfWidth = imageWidth / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) >= reqHeight
	                && (halfWidth / inSampleSize) >= reqWidth)
	        {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}

	/**
	 * Returns the original when the orientation is 0 (unreadable EXIF) or normal, or when the
	 * transform throws. An OutOfMemoryError during the copy also leaves the original in place.
	 */
	public static Bitmap getBitmapFixingExifOrientation(String filePath, Bitmap original)
	{
		Bitmap resultBitmap = original;
		try
		{
			int exifOrientation = getExifOrientation(filePath);
			if (exifOrientation != 0 && exifOrientation != ExifInterface.ORIENTATION_NORMAL)
			{
				Matrix matrix = getMatrixForExifOrientation(exifOrientation);

				try
				{
					resultBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
							matrix, true);
				} catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return resultBitmap;
	}

	/**
	 * Transpose is a 90-degree rotation followed by a horizontal mirror, and transverse is a
	 * -90-degree rotation followed by a mirror. Any other value leaves an identity matrix.
	 */
	public static Matrix getMatrixForExifOrientation(int exifOrientation)
	{
		Matrix matrix = new Matrix();
		switch (exifOrientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.setScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
		}
		return matrix;
	}

	/**
	 * Returns 0 when ExifInterface cannot open the file, and ORIENTATION_NORMAL when the tag is
	 * absent. Callers treat both values as no change.
	 */
	public static int getExifOrientation(String filepath)
	{
		int orientation = 0;
		ExifInterface exif = null;

		try
		{
			exif = new ExifInterface(filepath);
		} catch (Exception ex)  { }

		if (exif != null)
		{
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		}

		return orientation;
	}

	/**
	 * Fits the longer side to targetMax and scales the other side proportionally, so smaller
	 * images are enlarged. Example: 1200x800 with targetMax 600 gives 600x400.
	 */
	public static Bitmap createResizedBitmap(Bitmap original, int targetMax)
	{
		int destWidth;	int destHeight;

		if (original.getWidth() == original.getHeight())
		{
			destWidth = destHeight = targetMax;
		}
		else if (original.getHeight() > original.getWidth())
		{
			destWidth = Math.round(targetMax * ((float) original.getWidth() / original.getHeight()));
			destHeight = targetMax;
		}
		else
		{
			destWidth = targetMax;
			destHeight = Math.round(targetMax * ((float) original.getHeight() / original.getWidth()));
		}

		return Bitmap.createScaledBitmap(original, destWidth, destHeight, true);
	}

	public static Bitmap getCenterCroppedBitmap(Bitmap source)
	{
		return getCenterCroppedBitmap(source, -1);
	}

	/**
	 * Cuts the largest centred square. A positive finalSize then scales that square to finalSize
	 * by finalSize.
	 */
	public static Bitmap getCenterCroppedBitmap(Bitmap source, int finalSize)
	{
		int width = source.getWidth();
		int height = source.getHeight();
		int left = 0;
		int top = 0;
		
		// Example: 800x600 gives an offset of 400 - 300 = 100, so the crop is the 600x600 square
		// starting at x 100. For an 801-pixel width, the offset 100.5 truncates to 100.
		if (width > height)
		{
			float xOffset = (width / 2.0f) - (height / 2.0f);
			width = height;
			left = (int) xOffset;
		}
		else if (width < height)
		{	
			float yOffset = (height / 2.0f) - (width / 2.0f);
			height = width;
			top = (int) yOffset;
		}
		
		Bitmap squareBitmap = Bitmap.createBitmap(source, left, top, width, height);
		
		if (finalSize <= 0)
			finalSize = (squareBitmap.getWidth() != squareBitmap.getHeight() ? squareBitmap.getWidth() : -1);

		Bitmap newBitmap = squareBitmap;
		if (finalSize > 0)
		{
			newBitmap = Bitmap.createScaledBitmap(squareBitmap, finalSize, finalSize, true);

			// recycle the intermediate square bitmap unless it is still in use
			if ((squareBitmap != newBitmap) && (squareBitmap != source))
				squareBitmap.recycle();
		}
		
		return newBitmap;
	}
	
	/**
	 * Rotating by 180 degrees equals mirroring both axes, so the extra scale undoes one of them.
	 * Mode "x" gives a left-right mirror, "y" gives an upside-down mirror, and any other string
	 * gives a plain 180-degree rotation. The comparison is case-sensitive.
	 */
	public static Bitmap getFlippedBitmap(Bitmap source, String mode)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(180);

		if (mode.equals("x"))
			matrix.postScale(1, -1, source.getWidth() / 2, source.getHeight()/2);
		else if (mode.equals("y"))
			matrix.postScale(-1, 1, source.getWidth() / 2, source.getHeight()/2);

		return Bitmap.createBitmap(source, 0, 0,
				source.getWidth(), source.getHeight(), matrix, true);
	}

	public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap maskedBitmap)
	{
		return getMaskedBitmap(bitmap, maskedBitmap, 0);
	}

	/**
	 * The result always has the base bitmap's size and uses ARGB_8888. The mask is stretched over
	 * the whole canvas and rotated about its centre by angle degrees; only the mask is rotated.
	 */
	public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap maskedBitmap, float angle)
	{
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		mCanvas.drawBitmap(bitmap, 0, 0, paint);

		mCanvas.save();
		mCanvas.rotate(angle, mCanvas.getWidth() / 2.0f, mCanvas.getHeight() / 2.0f);

		// Set only after the base image is drawn. DST_IN then keeps each drawn pixel in proportion
		// to the mask's alpha at that point, so fully transparent mask areas become empty.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mCanvas.drawBitmap(maskedBitmap, new Rect(0,0, maskedBitmap.getWidth(), maskedBitmap.getHeight()),
				new RectF(0, 0, mCanvas.getWidth(), mCanvas.getHeight()), paint);

		// Undoes the rotation saved above.
		mCanvas.restore();

		return result;
	}

	public static Bitmap getBitmapWithBackgroundColor(Bitmap bitmap, int bgColor)
	{
		if (bgColor == Color.TRANSPARENT)
			return bitmap;

		// The copy keeps the source's config. Drawing the image over the filled colour lets that
		// colour show through its transparent pixels.
		Bitmap dest = Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()
		);
		Canvas canvas = new Canvas(dest);
		canvas.drawColor(bgColor);
		canvas.drawBitmap(bitmap, 0f, 0f, null);
		return dest;
	}
}
