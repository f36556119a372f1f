/*
 * Draws each label as one TextView row. The row at selectedPosition gets the active colors and the
 * others get the plain ones. A tap reports the row's current position, its label and its view to
 * the listener.
 */
package com.quasarix.otoreport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.otoreport.apkakasapay.R;

import java.util.ArrayList;

// the repeat options of the schedule dialog; the marked one (100 = none) is drawn filled
public class RepeatOptionAdapter extends RecyclerView.Adapter<RepeatOptionAdapter.Holder> {
    public interface OnOptionClick {
        void onClick(int position, String label, View itemView);
    }

    private final ArrayList<String> labels;
    private final OnOptionClick listener;
    /**
     * 100 marks nothing, as long as there are no more than 100 labels.
     */
    private int selectedPosition = 100;

    public RepeatOptionAdapter(ArrayList<String> labels, OnOptionClick listener) {
        this.labels = labels;
        this.listener = listener;
    }

    /**
     * Doesn't redraw: rows that are already bound keep their colors until the caller notifies the
     * adapter.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pilihan, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The root of the item_pilihan layout must be a TextView for this cast to work.
        TextView option = (TextView) holder.itemView;
        boolean marked = position == selectedPosition;
        option.setText(labels.get(position));
        option.setBackgroundColor(ContextCompat.getColor(option.getContext(), marked ? R.color.pilihanaktif : R.color.pilihan));
        option.setTextColor(ContextCompat.getColor(option.getContext(), marked ? R.color.warnanamaaplikasi : R.color.warnatextinput));
        // Reads the position at click time rather than the bound one, so a row that has moved
        // since binding still reports where it is now.
        option.setOnClickListener(view -> listener.onClick(holder.getAdapterPosition(), labels.get(holder.getAdapterPosition()), view));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
