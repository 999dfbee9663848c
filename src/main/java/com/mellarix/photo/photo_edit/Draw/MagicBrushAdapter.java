/*
 * Shows the brush tip items from BrushTipData, asks the DrawFragment whether each item is locked,
 * and marks the selected row with an indicator and a purple name. A tap goes through the
 * SelectionListener in two steps: onPreSelectMagicBrush can refuse the tap, and only if it accepts
 * does the selection move, onMagicBrushSelected fire and every row rebind. When no listener is
 * set, taps do nothing.
 */
package com.mellarix.photo.photo_edit.Draw;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellarix.photo.photo_edit.R;

import java.util.List;

public class MagicBrushAdapter extends RecyclerView.Adapter<MagicBrushAdapter.ViewHolder> {

    private SelectionListener selectionListener;
    /**
     * Index into brushTipItems. Its starting value is the ordinal of DrawOption.BRUSH.
     */
    private int selectedPosition = DrawFragment.DrawOption.BRUSH.ordinal();

    /**
     * Fetched once in the constructor. getBrushTipItems returns this same list, so any change made
     * through it shows after the next rebind.
     */
    private final List<BrushTipItem> brushTipItems;
    private final DrawFragment drawFragment;

    public MagicBrushAdapter(DrawFragment drawFragment) {
        this.drawFragment = drawFragment;
        brushTipItems = BrushTipData.getMagicBrushTipItems();
    }

    public List<BrushTipItem> getBrushTipItems() {
        return brushTipItems;
    }

    public int getSelectedPosition() {
        return selectedPosition;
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
        BrushTipItem brushTipItem = brushTipItems.get(position);
        holder.nameTextView.setText(brushTipItem.getName());
        holder.iconImageView.setImageResource(brushTipItem.getIconId());

        // The locked state is asked of the fragment on every bind, so an item that has just been
        // unlocked loses its lock icon only when its row is bound again.
        if (drawFragment.isBrushItemLocked(brushTipItem))
            holder.lockedIcon.setVisibility(View.VISIBLE);
        else
            holder.lockedIcon.setVisibility(View.GONE);

        // Both branches set the indicator and the text colour, so a recycled holder never keeps
        // the look of the row it showed before.
        if (position == selectedPosition) {
            int color = ContextCompat.getColor(holder.iconImageView.getContext(), R.color.purple);

            holder.selectionIndicator.setVisibility(View.VISIBLE);
            holder.nameTextView.setTextColor(holder.nameTextView.getContext().getResources().getColor(R.color.purple));

        } else {
            holder.selectionIndicator.setVisibility(View.GONE);
            holder.nameTextView.setTextColor(holder.nameTextView.getContext().getResources().getColor(R.color.gray));

        }

    }

    @Override
    public int getItemCount() {
        return brushTipItems.size();
    }

    /**
     * Looks up the icon, name, lock badge and selection indicator once per inflated row. The click
     * handler reads the row's position when the tap happens.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImageView;
        ImageView lockedIcon;
        TextView nameTextView;
        View selectionIndicator;

        ViewHolder(View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.icon_image);
            nameTextView = itemView.findViewById(R.id.name_text);
            selectionIndicator = itemView.findViewById(R.id.selection_indicator);
            lockedIcon = itemView.findViewById(R.id.locked_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = getAdapterPosition();
                    // Tapping the row that is already selected does nothing. A tap with no
                    // listener set also does nothing.
                    if (selectedPosition != clickedPosition && selectionListener != null) {
                        // The listener may veto the selection, e.g. for a locked brush
                        if (selectionListener.onPreSelectMagicBrush(clickedPosition,
                                iconImageView.getDrawable())) {
                            // The selection changes only after the veto check passes. The listener
                            // then sees the new index, and the rebind moves the indicator from the
                            // old row to the new one.
                            selectedPosition = clickedPosition;
                            selectionListener.onMagicBrushSelected(selectedPosition);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        /**
         * Returning true accepts the tap. The drawable passed in is the image the tapped row is
         * showing at that moment.
         */
        boolean onPreSelectMagicBrush(int position, Drawable iconDrawable);
        void onMagicBrushSelected(int position);
    }
}
