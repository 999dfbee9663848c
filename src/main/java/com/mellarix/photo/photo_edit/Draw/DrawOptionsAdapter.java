/*
 * Lists every DrawFragment.DrawOption in enum order, so a row's position is the same as that
 * option's ordinal. On each bind, the selected row gets a purple icon and name, other rows get
 * gray text, and the COLOR row's icon is tinted with colorButtonColor. A tap on a row reports the
 * option to the ClickListener, moves the selection only for BRUSH or ERASE, and rebinds every row.
 */
package com.mellarix.photo.photo_edit.Draw;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.R;

public class DrawOptionsAdapter extends RecyclerView.Adapter<DrawOptionsAdapter.ViewHolder> {

    private ClickListener clickListener;
    /**
     * Holds a DrawOption ordinal, which is also a row position. Starts on BRUSH, and only BRUSH or
     * ERASE are ever stored here.
     */
    private int selectedPosition = DrawFragment.DrawOption.BRUSH.ordinal();

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * ARGB value used to tint the COLOR row's icon. The setter does not refresh any rows, so the
     * new tint shows only after the caller notifies the adapter.
     */
    private int colorButtonColor;

    public int getColorButtonColor() {
        return colorButtonColor;
    }

    public void setColorButtonColor(int colorButtonColor) {
        this.colorButtonColor = colorButtonColor;
    }

    private boolean eraseButtonEnabled;

    public boolean isEraseButtonEnabled() {
        return eraseButtonEnabled;
    }

    public void setEraseButtonEnabled(boolean eraseButtonEnabled) {
        this.eraseButtonEnabled = eraseButtonEnabled;
    }

    public DrawOptionsAdapter() {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.draw_option_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Indexing values() directly works because getItemCount returns the length of the same
        // array.
        DrawFragment.DrawOption drawOption = DrawFragment.DrawOption.values()[position];
        holder.nameTextView.setText(drawOption.getName());
        holder.iconImageView.setImageResource(drawOption.getIconId());

        // The else branch clears the tint to null, so a recycled holder that last showed the
        // selected row does not keep its purple icon.
        if (position == selectedPosition) {
            int purpleColor = ContextCompat.getColor(holder.iconImageView.getContext(), R.color.purple);
            ImageViewCompat.setImageTintList(holder.iconImageView, ColorStateList.valueOf(purpleColor));
            holder.nameTextView.setTextColor(holder.nameTextView.getContext().getResources().getColor(R.color.purple));
        } else {
            ImageViewCompat.setImageTintList(holder.iconImageView, null);
            holder.nameTextView.setTextColor(holder.nameTextView.getContext().getResources().getColor(R.color.gray));
        }

        // The color option's icon always shows the current brush color
        if (drawOption == DrawFragment.DrawOption.COLOR) {
            // Runs after the selection branch, so it overwrites whatever tint that branch set on
            // this row.
            ImageViewCompat.setImageTintList(holder.iconImageView, ColorStateList.valueOf(getColorButtonColor()));
        }
    }

    @Override
    public int getItemCount() {
        // One row per enum constant, so adding a DrawOption adds a row with no other change here.
        return DrawFragment.DrawOption.values().length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImageView;
        TextView nameTextView;

        ViewHolder(View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.icon_image);
            nameTextView = itemView.findViewById(R.id.name_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = getAdapterPosition();
                    // A tap between a full data change and the next layout has no position.
                    if (clickedPosition == RecyclerView.NO_POSITION) return;
                    // Tapping the row that is already selected does nothing, and the listener is
                    // not called. For example, with BRUSH selected, a tap on COLOR keeps BRUSH
                    // selected, sends COLOR to the listener and rebinds every row.
                    if (selectedPosition != clickedPosition) {
                        // Only brush and erase stay selected; other options act as buttons
                        if (clickedPosition == DrawFragment.DrawOption.BRUSH.ordinal() ||
                                clickedPosition == DrawFragment.DrawOption.ERASE.ordinal()) {
                            selectedPosition = clickedPosition;
                        }
                        if (clickListener != null) {
                            clickListener.onDrawOptionClicked(DrawFragment.DrawOption.values()[clickedPosition]);
                        }
                        // Every row is rebound because both the old and the new selected rows
                        // change colour, and the listener may have changed the color button's
                        // tint.
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Without a listener, taps still move the selection between BRUSH and ERASE, but nothing else
     * reacts.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives every tapped option, including the ones that never become selected.
     */
    public interface ClickListener {
        void onDrawOptionClicked(DrawFragment.DrawOption drawOption);
    }

}
