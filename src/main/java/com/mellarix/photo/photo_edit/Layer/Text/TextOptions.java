/*
 * Turns small integer option indices for a text layer (background style, alignment, text style and
 * font) into drawables, colors, layout alignments, gravities, typefaces and display names, and
 * moves each index on to the next one, wrapping at the end of its range. Font and text style are
 * applied together to an edit text or a paint, and styles 3 and 4 become underline and
 * strike-through flags over the regular font. It also builds a background outline for laid-out
 * text: lines are split into runs at empty lines, line rects whose edges lie close together are
 * snapped to each other, and each run is traced as one closed polygon. getFont hands the context
 * stored by initialize to Typefaces.get, so initialize is expected to run first.
 */
package com.mellarix.photo.photo_edit.Layer.Text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;

import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.ColorPicker;
import com.mellarix.photo.photo_edit.Utils.Typefaces;

import java.util.ArrayList;
import java.util.List;

public class TextOptions {

    /**
     * Set by initialize. Until then it is null, and getFont passes it to Typefaces.get as it is.
     */
    private static Context appContext;

    public static void initialize(Context c){
        // Stores the application context rather than the context passed in, so the static field
        // does not keep an Activity alive.
        appContext = c.getApplicationContext();
    }

    public static int getBackgroundStyleNextIndex(int currentIndex){
        // Three styles, 0 to 2, used in a cycle: 0 goes to 1, 1 to 2, and 2 back to 0.
        return getNextIndex(currentIndex, 0, 2);
    }
    public static int getBackgroundStyleResId(int style){
        // Style 0, and any value other than 1 or 2, gets the first icon.
        int resId = R.drawable.imgedit_textbg_icon_1;
        if(style == 1){
            resId = R.drawable.imgedit_textbg_icon_2;
        }else if(style == 2){
            resId = R.drawable.imgedit_textbg_icon_3;
        }
        return resId;
    }

    public static int getTextColor(int colorIndex, int backgroundIndex){
        // The second argument to ColorPicker.getColor is 1 with background style 0 and 2 with any
        // other style, so the same color index can give a different text color once a background
        // is shown.
        if(backgroundIndex == 0){
            return ColorPicker.getColor(colorIndex, 1);
        }else{
            return ColorPicker.getColor(colorIndex, 2);
        }
    }
    public static int getTextBackgroundColor(int colorIndex, int backgroundIndex){
        // Style 0 has no fill. Style 1 uses the full color. Every other style uses the same color
        // at 0.5 alpha.
        if(backgroundIndex == 0){
            return Color.TRANSPARENT;
        }else if(backgroundIndex == 1){
            return ColorPicker.getColor(colorIndex, 1);
        }else{
            return ColorPicker.getColorWithAlpha(colorIndex, 1, 0.5f);
        }
    }

    public static int getAlignmentNextIndex(int currentIndex){
        return getNextIndex(currentIndex, 0, 2);
    }
    public static int getAlignmentResId(int alignment){
        int resId = R.drawable.imgedit_textalign_icon_1;
        if(alignment == 1){
            resId = R.drawable.imgedit_textalign_icon_2;
        }else if(alignment == 2){
            resId = R.drawable.imgedit_textalign_icon_3;
        }
        return resId;
    }
    public static Layout.Alignment getLayoutAlignmentForAlignmentIndex(int index){
        // Index 0, and any unknown index, centers the text. Index 1 is normal and index 2 is
        // opposite, which matches getEditTextGravityForAlignmentIndex for start and end.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        if(index == 1){
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }else if(index == 2){
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return alignment;
    }

    public static int getTextStyleNextIndex(int currentIndex){
        // Five styles, 0 to 4: regular, two font variants, underline and strike-through. Style 4
        // wraps back to 0.
        return getNextIndex(currentIndex, 0, 4);
    }
    public static int getTextStyleResId(int style){
        int resId = R.drawable.imgedit_textformat_icon_1;
        if(style == 1){
            resId = R.drawable.imgedit_textformat_icon_2;
        }else if(style == 2){
            resId = R.drawable.imgedit_textformat_icon_3;
        }else if(style == 3){
            resId = R.drawable.imgedit_textformat_icon_4;
        }else if(style == 4){
            resId = R.drawable.imgedit_textformat_icon_5;
        }
        return resId;
    }

    public static int getFontNextIndex(int currentIndex){
        // Nine fonts, 0 to 8. This matches the cases in getFont and the names in getFontName.
        return getNextIndex(currentIndex, 0, 8);
    }

    /**
     * Only the underline and strike-through bits of the paint flags are changed, and all other
     * flags are kept. For example, textStyle 3 loads getFont(fontStyle, 0), sets the underline bit
     * and clears the strike-through bit.
     */
    public static void setFontAndTextStyleToEditText(EditPhotoCustomEditText editText, int fontStyle, int textStyle){
        boolean isUnderlined = false, isStrikeThrough = false;
        if(textStyle == 3){
            // Underlined, drawn with the regular font
            textStyle = 0;
            isUnderlined = true;
        }else if(textStyle == 4){
            // StrikeThrough, drawn with the regular font
            textStyle = 0;
            isStrikeThrough = true;
        }
        Typeface typeface = getFont(fontStyle, textStyle);

        int flags = editText.getPaintFlags();
        // A flag that is not wanted is cleared, so moving from style 3 to style 1 removes the
        // earlier underline.
        flags = isUnderlined ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG;
        flags = isStrikeThrough ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG;

        editText.setTypeface(typeface);
        editText.setPaintFlags(flags);
    }

    /**
     * Does the same as setFontAndTextStyleToEditText, but on a TextPaint. Setting both decorations
     * every time clears any left over from an earlier style.
     */
    public static void setFontAndTextStyleToPaint(TextPaint paint, int fontStyle, int textStyle){
        boolean isUnderlined = false, isStrikeThrough = false;
        if(textStyle == 3){
            // Underlined, drawn with the regular font
            textStyle = 0;
            isUnderlined = true;
        }else if(textStyle == 4){
            // StrikeThrough, drawn with the regular font
            textStyle = 0;
            isStrikeThrough = true;
        }
        Typeface typeface = getFont(fontStyle, textStyle);
        paint.setTypeface(typeface);

        paint.setUnderlineText(isUnderlined);
        paint.setStrikeThruText(isStrikeThrough);
    }

    public static Typeface getFont(int fontStyle, int textStyle){
        // Only fontStyle 0 to 8 and textStyle 0 to 2 select a file. textStyle 0, 1 and 2 pick the
        // family's regular, bold and italic (or oblique) file. The two callers above turn styles 3
        // and 4 into 0 before calling.
        String fontPath = "";
        switch (fontStyle){
            case 0:
                if(textStyle == 0){
                    fontPath = "HelveticaNeue.ttf";
                }else if(textStyle == 1){
                    fontPath = "HelveticaNeue-Bold.ttf";
                }else if(textStyle == 2){
                    fontPath = "HelveticaNeue-Italic.ttf";
                }
                break;
            case 1:
                if(textStyle == 0){
                    fontPath = "RobotoCondensed-Regular.ttf";
                }else if(textStyle == 1){
                    fontPath = "RobotoCondensed-Bold.ttf";
                }else if(textStyle == 2){
                    fontPath = "RobotoCondensed-Italic.ttf";
                }
                break;
            case 2:
                if(textStyle == 0){
                    fontPath = "Courier.ttf";
                }else if(textStyle == 1){
                    fontPath = "Courier-Bold.ttf";
                }else if(textStyle == 2){
                    fontPath = "Courier-Oblique.ttf";
                }
                break;
            case 3:
                if(textStyle == 0){
                    fontPath = "GillSans.otf";
                }else if(textStyle == 1){
                    fontPath = "GillSans-Bold.otf";
                }else if(textStyle == 2){
                    fontPath = "GillSans-Italic.otf";
                }
                break;
            case 4:
                if(textStyle == 0){
                    fontPath = "Montserrat-Regular.otf";
                }else if(textStyle == 1){
                    fontPath = "Montserrat-Bold.otf";
                }else if(textStyle == 2){
                    fontPath = "Montserrat-Italic.otf";
                }
                break;
            case 5:
                if(textStyle == 0){
                    fontPath = "ComicSansMS-Regular.TTF";
                }else if(textStyle == 1){
                    fontPath = "ComicSansMS-Bold.ttf";
                }else if(textStyle == 2){
                    fontPath = "ComicSansMS-Italic.ttf";
                }
                break;
            case 6:
                if(textStyle == 0){
                    fontPath = "BodoniSvtyTwoITCTT-Book.ttf";
                }else if(textStyle == 1){
                    fontPath = "BodoniSvtyTwoITCTT-Bold.ttf";
                }else if(textStyle == 2){
                    fontPath = "BodoniSvtyTwoITCTT-BookIta.ttf";
                }
                break;
            case 7:
                if(textStyle == 0){
                    fontPath = "CaviarDreams.ttf";
                }else if(textStyle == 1){
                    fontPath = "Caviar_Dreams_Bold.ttf";
                }else if(textStyle == 2){
                    fontPath = "CaviarDreams_Italic.ttf";
                }
                break;
            case 8:
                if(textStyle == 0){
                    fontPath = "VeraMono.ttf";
                }else if(textStyle == 1){
                    fontPath = "VeraMono-Bold.ttf";
                }else if(textStyle == 2){
                    fontPath = "VeraMono-Italic.ttf";
                }
                break;
        }
        // The chosen file name is loaded through Typefaces.get, using the context stored by
        // initialize.
        return Typefaces.get(appContext, fontPath);
    }

    /**
     * Resets the output path first, so the result holds only the closed sub-paths for this layout,
     * one for each run of non-empty lines. The same padding is added on all four sides of every
     * line rect.
     */
    public static void getTextLayoutBackgroundPath(Layout textLayout, float padding, Path path){
        // Padding must be uniform
        path.reset();
        makePath(textLayout, padding, 0, path);
    }

    /**
     * Collects padded line rects from startingLine up to the first line with zero width, then
     * calls itself again from the line after it. The recursion gets one level deeper for each
     * empty-line break.
     */
    private static void makePath(Layout textLayout, float padding, int startingLine, Path path){

        // First, make rects up to the next empty line
        List<RectF> rects = new ArrayList<>();
        int nextStartingLine = -1;
        for(int i = startingLine; i < textLayout.getLineCount(); ++i){
            float l = textLayout.getLineLeft(i);
            float t = textLayout.getLineTop(i);
            float r = textLayout.getLineRight(i);
            float b = textLayout.getLineBottom(i);

            // A line whose left and right edges are equal has no visible glyphs, for example a
            // line holding only a newline. It ends the current run.
            boolean isNewLineChar = !(Math.abs(r-l) > 0);
            if(isNewLineChar){
                nextStartingLine = i + 1;
                break;
            }
            RectF rect = new RectF(l-padding, t-padding, r+padding, b+padding);
            rects.add(rect);
        }

        // Edges are snapped before tracing, so getPath sees straight shared sides instead of small
        // steps.
        correctTextBgPathRects(rects, 0, padding);

        // A run can be empty, for example after two empty lines in a row or when startingLine is
        // itself empty. An empty run adds nothing to the path.
        if(rects.size() > 0) {
            Path localPath = getPath(rects);
            path.addPath(localPath);
        }

        // Stops when the empty line was the last line of the layout.
        if(nextStartingLine >= 0 && nextStartingLine < textLayout.getLineCount()){
            makePath(textLayout, padding, nextStartingLine, path);
        }
    }

    private static Path getPath(List<RectF> rects){
        Path path = new Path();

        RectF rect = null;
        for(int i = 0; i < rects.size(); ++i){
            rect = rects.get(i);
            if(i == 0){
                path.moveTo(rect.left, rect.top);
            }else{
                if(rects.get(i-1).left < rect.left){
                    path.lineTo(rect.left, rects.get(i-1).bottom);
                }else{
                    path.lineTo(rect.left, rect.top);
                }
            }
            int iPlus1 = i + 1;
            if(iPlus1 < rects.size()){
                if(rect.left < rects.get(iPlus1).left){
                    path.lineTo(rect.left, rect.bottom);
                }else{
                    path.lineTo(rect.left, rects.get(iPlus1).top);
                }
            }else{
                path.lineTo(rect.left, rect.bottom);
            }
        }
        // Mirrors the left-side logic along the right edges, comparing each rect with the one
        // below it and the one above it.
        for(int i = rects.size()-1; i >= 0; --i){
            rect = rects.get(i);
            if(i == rects.size()-1){
                path.lineTo(rect.right, rect.bottom);
            }else{
                if(rects.get(i+1).right > rect.right){
                    path.lineTo(rect.right, rects.get(i+1).top);
                }else{
                    path.lineTo(rect.right, rect.bottom);
                }
            }
            int iMinus1 = i-1;
            if(iMinus1 >= 0){
                if(rects.get(iMinus1).right > rect.right){
                    path.lineTo(rect.right, rects.get(iMinus1).bottom);
                }else{
                    path.lineTo(rect.right, rect.top);
                }
            }else{
                path.lineTo(rect.right, rect.top);
            }
        }
        // Closes back to the first rect's top-left corner.
        path.close();
        return path;
    }

    /**
     * Changes the rects in place. For each pair of neighbouring rects, a left or right edge less
     * than 2*padding away is snapped outward to the smaller left or the larger right. When the
     * earlier rect is the one widened, the pair above it is checked again. For example, with
     * padding 10, lefts of 0 then 15 make the later left 0. Lefts of 15 then 0 make the earlier
     * left 0 and re-check the rect before it.
     */
    private static void correctTextBgPathRects(List<RectF> rects, int currentIndex, float padding){
        // With a padding of 0 the threshold is 0, and the strict less-than test never passes, so
        // nothing is snapped.
        float consideredCollinearDist = 2 * padding;
        // Stops at a single rect or when the index goes past the list. Each call moves on by
        // calling itself, so the recursion depth grows with the number of lines.
        if(rects.size() > 1 && currentIndex >= 0 && currentIndex < rects.size()) {
            if(currentIndex != 0){
                int prevIndex = currentIndex - 1;
                RectF earlierRect = rects.get(prevIndex);
                RectF laterRect = rects.get(currentIndex);
                // Only non-empty rects are aligned
                if(earlierRect.width() > 0 && laterRect.width() > 0){
                    boolean needCorrecting = false;
                    if (Math.abs(earlierRect.left - laterRect.left) < consideredCollinearDist) {
                        if (laterRect.left > earlierRect.left) {
                            laterRect.left = earlierRect.left;
                        } else if (earlierRect.left > laterRect.left) {
                            earlierRect.left = laterRect.left;
                            needCorrecting = true;
                        }
                    }
                    if (Math.abs(earlierRect.right - laterRect.right) < consideredCollinearDist) {
                        if (laterRect.right < earlierRect.right) {
                            laterRect.right = earlierRect.right;
                        } else if (earlierRect.right < laterRect.right) {
                            earlierRect.right = laterRect.right;
                            needCorrecting = true;
                        }
                    }

                    if (needCorrecting) {
                        correctTextBgPathRects(rects, prevIndex, padding);
                    }
                }
            }
            correctTextBgPathRects(rects, currentIndex + 1, padding);
        }
    }

    /**
     * Uses the same indices as getLayoutAlignmentForAlignmentIndex: 1 is start, 2 is end, and
     * anything else is centered in both directions.
     */
    public static int getEditTextGravityForAlignmentIndex(int alignment){
        return alignment == 1 ? Gravity.START | Gravity.CENTER_VERTICAL :
                alignment == 2 ? Gravity.END | Gravity.CENTER_VERTICAL :
                        Gravity.CENTER;
    }

    /**
     * Index 0, and any index outside 1 to 8, is named "Classic".
     */
    public static String getFontName(int fontIndex){
        return fontIndex == 1 ? "Pop" :
                fontIndex == 2 ? "Typewriter" :
                fontIndex == 3 ? "Fancy" :
                fontIndex == 4 ? "Headline" :
                fontIndex == 5 ? "Comic" :
                fontIndex == 6 ? "Article" :
                fontIndex == 7 ? "Elegant" :
                fontIndex == 8 ? "Plain" :
                "Classic";
    }

    /**
     * Adds one and wraps to minIndex only after passing maxIndex. Values below minIndex are not
     * clamped, so -5 gives -4.
     */
    private static int getNextIndex(int current, int minIndex, int maxIndex){
        int newIndex;
        newIndex = current + 1;
        if(newIndex > maxIndex){
            newIndex = minIndex;
        }
        return newIndex;
    }
}
