/*
 * Centers a button's text together with its compound icons.
 * setCompoundDrawablesWithIntrinsicBounds records which sides carry icons and their total
 * intrinsic width, setIconPadding sets the gap, and both request a layout. onLayout then measures
 * the text and turns the leftover width into symmetric padding, plus a negative drawable padding
 * that pulls the icon in next to the text.
 */
package app.speech;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class AlignedButton extends Button {
   // The alignment of the Icon
   protected IconAlignment alignment;
   // The icon width
   protected int iconWidth;
   protected int iconPadding;
   Rect textBounds = new Rect();

   /**
    * Enum used to describe the alignment of the icon, if the button has one set.
    */
   private enum IconAlignment {
      NONE,
      LEFT_AND_RIGHT,
      LEFT,
      RIGHT
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right,
                           int bottom) {
      super.onLayout(changed, left, top, right, bottom);

      final Paint textPaint = getPaint();
      String text = this.getText().toString();
      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      final int textWidth = textBounds.width();

      // LEFT_AND_RIGHT counts the gap once per icon; every other case counts it once.
      final int iconSpace;
      if (alignment == IconAlignment.LEFT_AND_RIGHT)
         iconSpace = iconWidth + 2 * iconPadding;
      else
         iconSpace = iconWidth + iconPadding;
      final int extraSpace = textWidth + iconSpace;

      int buttonWidth = getWidth();

      // Example for a LEFT icon: width 300, text 100, icon 40 and gap 10 give iconSpace 50,
      // extraSpace 150 and newLeft 150 - 75 = 75, so the drawable padding below becomes -65.
      int newLeft = (int) ((double) buttonWidth / 2 - (double) extraSpace / 2);
      // With height 100 and text height 20, newTop is 50 - 10 = 40; with no icon, the default case
      // pads 40*11/16 = 27 in integer math.
      int newTop = (int) ((double) (bottom - top) / 2 - (double)
                                                           textBounds.height()/2);

      this.setCompoundDrawablePadding(-newLeft + iconPadding);

      switch (alignment) {
         case LEFT_AND_RIGHT: // when icons are both present
            this.setPadding(newLeft, newTop, newLeft, 0);
            break;
         case LEFT: // if there is only one icon present
            this.setPadding(newLeft, newTop, 0, 0);
            break;
         case RIGHT:
            this.setPadding(0, newTop, newLeft, 0);
            break;
         default:
            this.setPadding(0, newTop*11/16, 0, 0);
      }
   }

   @Override
   @SuppressWarnings("deprecation")
   public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable
                                                                          top, Drawable right, Drawable bottom) {
      super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
      // Check for null drawable
      if ((left != null) && (right != null)) {
         // Both icons are summed into one width, which onLayout treats as a single block.
         iconWidth = left.getIntrinsicWidth() + right.getIntrinsicWidth();
         alignment = IconAlignment.LEFT_AND_RIGHT;
      } else if (left != null) {
         iconWidth = left.getIntrinsicWidth();
         alignment = IconAlignment.LEFT;
      } else if (right != null) {
         iconWidth = right.getIntrinsicWidth();
         alignment = IconAlignment.RIGHT;
      } else
         alignment = IconAlignment.NONE;

      requestLayout();
   }

   public void setIconPadding(int padding) {
      iconPadding = padding;
      requestLayout();
   }




   public AlignedButton(Context context) {
      super(context);
   }
}
