/*
 * Binds a list of RewardsModel entries to item_rewards rows for a RecyclerView. onCreateViewHolder
 * inflates a row, and RewardHolder looks up its four views once. onBindViewHolder then fills those
 * views from the list entry at the given position, and getItemCount reports the list size. The
 * adapter stores the caller's list reference rather than a copy, so changes to that list show only
 * after the caller notifies the adapter.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarex.R;
import com.model.RewardsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The rows of the rewards list: icon, title, amount and cost in coins of each reward.
 */
public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardHolder> {

    private final Context context;
    private final ArrayList<RewardsModel> rewards;

    public RewardsAdapter(Context context, ArrayList<RewardsModel> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    /**
     * Caches the row's views so that binding a recycled row doesn't repeat the findViewById
     * lookups.
     */
    static class RewardHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, amount, cost;

        RewardHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.reward_icon);
            title = (TextView) view.findViewById(R.id.txt_title);
            amount = (TextView) view.findViewById(R.id.txt_desc);
            cost = (TextView) view.findViewById(R.id.txt_cost);
        }
    }

    @Override
    public RewardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params be applied.
        return new RewardHolder(LayoutInflater.from(context).inflate(R.layout.item_rewards, parent, false));
    }

    @Override
    public void onBindViewHolder(RewardHolder holder, int position) {
        RewardsModel reward = rewards.get(position);
        holder.title.setText(reward.getTitle());
        // getAmount returns a String, so setText shows it as text and does not treat it as a
        // resource id.
        holder.amount.setText(reward.getAmount());
        // The int points and the currency_name string are joined with no separator, e.g. 500
        // followed directly by that string.
        holder.cost.setText(reward.getPoints() + context.getResources().getString(R.string.currency_name));
        // A null or empty icon URL shows the placeholder directly. Setting it here also replaces
        // any image a recycled row still shows.
        if (reward.getIcon() == null || reward.getIcon().isEmpty()) {
            holder.icon.setImageResource(R.drawable.placeholder);
        } else {
            // Picasso shows the placeholder while the image loads and again if the load fails.
            Picasso.with(context).load(reward.getIcon()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }
}
