/*
 * A RecyclerView adapter that shows the plain brush list from BrushTipData, with a lock badge on
 * locked rows and a purple highlight on the selected row. A tap asks the SelectionListener through
 * onPreSelectBrush whether the row may be chosen. Only if it answers true does the adapter store
 * the position, report it through onBrushTipSelected and rebind every row so the highlight moves.
 */
package com.mellarix.photo.photo_edit.Draw;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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

import java.util.List;

public class BrushTipsAdapter extends RecyclerView.Adapter<BrushTipsAdapter.ViewHolder> {

    /**
     * The row highlighted before any tap is taken from the ordinal of the BRUSH draw option.
     */
    private int selectedPosition = DrawFragment.DrawOption.BRUSH.ordinal();
    private final List<BrushTipItem> brushTipItems;
    private final DrawFragment drawFragment;

    public BrushTipsAdapter(DrawFragment drawFragment) {
        this.drawFragment = drawFragment;
        brushTipItems = BrushTipData.getBrushTipItems();
    }

    public List<BrushTipItem> getBrushTipItems() {
        return brushTipItems;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }
    
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImageView;
        TextView nameTextView;
        ImageView lockedIcon;

        ViewHolder(View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.icon_image);
            nameTextView = itemView.findViewById(R.id.name_text);
            lockedIcon = itemView.findViewById(R.id.locked_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = getAdapterPosition();
                    // The listener is consulted only for a different row and only if one is set,
                    // so tapping the selected row, or tapping with no listener, changes nothing.
                    // The row's current icon is passed along with the query.
                    if (selectedPosition != clickedPosition &&
                            selectionListener != null &&
                            selectionListener.onPreSelectBrush(clickedPosition, iconImageView.getDrawable())) {
                        selectedPosition = clickedPosition;
                        selectionListener.onBrushTipSelected(selectedPosition);
                        // Rebinding all rows lets the old selection lose its tint as the new one
                        // gains it.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public BrushTipsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.draw_option_item, parent, false);
        return new BrushTipsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BrushTipsAdapter.ViewHolder holder, int position) {
        BrushTipItem item = brushTipItems.get(position);
        holder.nameTextView.setText(item.getName());
        holder.iconImageView.setImageResource(item.getIconId());

        // Locked icon visibility
        if (drawFragment.isBrushItemLocked(item)) {
            holder.lockedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.lockedIcon.setVisibility(View.GONE);
        }

        // Highlight the selected item
        if (position == selectedPosition) {
            int selectedColor = ContextCompat.getColor(holder.iconImageView.getContext(), R.color.purple);
            ImageViewCompat.setImageTintList(holder.iconImageView, ColorStateList.valueOf(selectedColor));
            holder.nameTextView.setTextColor(holder.nameTextView.getContext().getResources().getColor(R.color.purple));

        } else {
            // The tint is cleared for the same reason, since a recycled row may still carry the
            // purple tint.
            ImageViewCompat.setImageTintList(holder.iconImageView, null);
            holder.nameTextView.setTextColor(holder.nameTextView.getContext().getResources().getColor(R.color.gray));
        }
    }

    @Override
    public int getItemCount() {
        return brushTipItems.size();
    }

    // SelectionListener
    public interface SelectionListener {
        /**
         * @return true if the new position is applicable.
         */
        boolean onPreSelectBrush(int position, Drawable icon);
        void onBrushTipSelected(int position);
    }
    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener listener){
        selectionListener = listener;
    }
}
